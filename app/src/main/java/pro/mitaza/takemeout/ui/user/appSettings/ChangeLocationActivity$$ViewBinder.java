/*
 * Looks up each view of the change-location layout by id and stores it, cast to its declared type,
 * in the matching field of ChangeLocationActivity. unbind later sets those same fields back to
 * null. The ids and field types mirror the @Bind annotations on the activity, so changing a field
 * there means changing it here too. bind must run after the layout is inflated, because every
 * lookup here is required. The top-left container also gets a click listener that calls the
 * activity's onBackPressed.
 */
package pro.mitaza.takemeout.ui.user.appSettings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.mitaza.takemeout.R;

/**
 * ButterKnife binder for ChangeLocationActivity. bind assigns every view field from the layout,
 * and unbind clears them. The fields it writes must not be private, because they are assigned from
 * this separate class.
 */
public class ChangeLocationActivity$$ViewBinder<T extends pro.mitaza.takemeout.ui.user.appSettings.ChangeLocationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from ButterKnife.bind(this) in onCreate, right after setContentView. The activity is both
   * the target and the source, so the finder searches the activity's own content view.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This id serves both a field and the onBackPressed click handler, so the view is looked up
    // once and used for both.
    view = (View) finder.findRequiredView(source, R.id.topMenuLeftContainer, "field 'mtopMenuLeftContainer' and method 'onBackPressed'");
    // The cast uses the same view object that gets the listener below, so the field and the click
    // target are always one view.
    target.mtopMenuLeftContainer = (FrameLayout) finder.castView(view, R.id.topMenuLeftContainer, "field 'mtopMenuLeftContainer'");
    // The debouncing listener drops rapid repeat clicks, so a burst of taps on the top-left
    // container does not call onBackPressed more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        // The clicked view p0 is not used. The captured target is final, so every click is
        // forwarded to this same activity.
        target.onBackPressed();
      }
    });
    // The field text passed to castView names the field in the error raised when the view has a
    // different type.
    target.mtopMenuOpenMainMenu = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.topMenuOpenMainMenu, "field 'mtopMenuOpenMainMenu'"), R.id.topMenuOpenMainMenu, "field 'mtopMenuOpenMainMenu'");
    // The lookups are independent, but they run in this order. If a required id is missing or has
    // the wrong type, the lookup throws and binding stops there. Fields assigned before the
    // failing one stay set, and the later fields keep their previous values.
    target.mtopMenuTMObalance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topMenuTMObalance, "field 'mtopMenuTMObalance'"), R.id.topMenuTMObalance, "field 'mtopMenuTMObalance'");
    target.mtopMenuBackButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topMenuBackButton, "field 'mtopMenuBackButton'"), R.id.topMenuBackButton, "field 'mtopMenuBackButton'");
    target.mtopMenuShowProfiles = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.topMenuShowProfiles, "field 'mtopMenuShowProfiles'"), R.id.topMenuShowProfiles, "field 'mtopMenuShowProfiles'");
    target.mtopMenuShowChats = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.topMenuShowChats, "field 'mtopMenuShowChats'"), R.id.topMenuShowChats, "field 'mtopMenuShowChats'");
    target.mtopMenuMainContainer = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.topMenuMainContainer, "field 'mtopMenuMainContainer'"), R.id.topMenuMainContainer, "field 'mtopMenuMainContainer'");
    target.mtopMenuTMOLogo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.topMenuTMOLogo, "field 'mtopMenuTMOLogo'"), R.id.topMenuTMOLogo, "field 'mtopMenuTMOLogo'");
    target.mtopMenuShowChatsCounter = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topMenuShowChatsCounter, "field 'mtopMenuShowChatsCounter'"), R.id.topMenuShowChatsCounter, "field 'mtopMenuShowChatsCounter'");
    target.mtopMenuShowChatsIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.topMenuShowChatsIcon, "field 'mtopMenuShowChatsIcon'"), R.id.topMenuShowChatsIcon, "field 'mtopMenuShowChatsIcon'");
    // The fields from here on make up the location chooser. The activity's applyLayout sizes them,
    // and updateLocation switches the visibility of the icons and the search field.
    target.mScrollview = (ScrollView) finder.castView((View) finder.findRequiredView(source, R.id.scrollview, "field 'mScrollview'"), R.id.scrollview, "field 'mScrollview'");
    target.mLlMainContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.llMainContainer, "field 'mLlMainContainer'"), R.id.llMainContainer, "field 'mLlMainContainer'");
    target.mTvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvTitle, "field 'mTvTitle'"), R.id.tvTitle, "field 'mTvTitle'");
    target.mBtChangeLocation = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btChangeLocation, "field 'mBtChangeLocation'"), R.id.btChangeLocation, "field 'mBtChangeLocation'");
    target.mTvCurrentLocation = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvCurrentLocation, "field 'mTvCurrentLocation'"), R.id.tvCurrentLocation, "field 'mTvCurrentLocation'");
    target.mTvLondon = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvLondon, "field 'mTvLondon'"), R.id.tvLondon, "field 'mTvLondon'");
    target.mTvSearch = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvSearch, "field 'mTvSearch'"), R.id.tvSearch, "field 'mTvSearch'");
    // The layout must declare these three ids as CircleImageView, or castView raises an error that
    // names the field.
    target.mIvCurrentLocation = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivCurrentLocation, "field 'mIvCurrentLocation'"), R.id.ivCurrentLocation, "field 'mIvCurrentLocation'");
    target.mIvLondon = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivLondon, "field 'mIvLondon'"), R.id.ivLondon, "field 'mIvLondon'");
    target.mIvSearch = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivSearch, "field 'mIvSearch'"), R.id.ivSearch, "field 'mIvSearch'");
    target.mFlCurrentLocContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.flCurrentLocContainer, "field 'mFlCurrentLocContainer'"), R.id.flCurrentLocContainer, "field 'mFlCurrentLocContainer'");
    target.mFlLondonContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.flLondonContainer, "field 'mFlLondonContainer'"), R.id.flLondonContainer, "field 'mFlLondonContainer'");
    target.mFlOtherLocContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.flOtherLocContainer, "field 'mFlOtherLocContainer'"), R.id.flOtherLocContainer, "field 'mFlOtherLocContainer'");
    // The id that is looked up is autocomplete_places, while the message uses the field name
    // mAutocompleteView. A layout change must keep this id.
    target.mAutocompleteView = (AutoCompleteTextView) finder.castView((View) finder.findRequiredView(source, R.id.autocomplete_places, "field 'mAutocompleteView'"), R.id.autocomplete_places, "field 'mAutocompleteView'");
  }

  /**
   * Only the field references are cleared. The click listener set in bind stays on the view.
   */
  @Override
  public void unbind(T target) {
    // Once these references are cleared, activity methods that use the fields, such as
    // updateLocation and hideKeyboard, must not run, because they read them without checking for
    // null.
    target.mtopMenuLeftContainer = null;
    target.mtopMenuOpenMainMenu = null;
    target.mtopMenuTMObalance = null;
    target.mtopMenuBackButton = null;
    target.mtopMenuShowProfiles = null;
    target.mtopMenuShowChats = null;
    target.mtopMenuMainContainer = null;
    target.mtopMenuTMOLogo = null;
    target.mtopMenuShowChatsCounter = null;
    target.mtopMenuShowChatsIcon = null;
    target.mScrollview = null;
    target.mLlMainContainer = null;
    target.mTvTitle = null;
    target.mBtChangeLocation = null;
    target.mTvCurrentLocation = null;
    target.mTvLondon = null;
    target.mTvSearch = null;
    target.mIvCurrentLocation = null;
    target.mIvLondon = null;
    target.mIvSearch = null;
    target.mFlCurrentLocContainer = null;
    target.mFlLondonContainer = null;
    target.mFlOtherLocContainer = null;
    target.mAutocompleteView = null;
  }
}
