/*
 * Binds the settings screen's views onto the activity's public fields and routes a tap on the
 * top-left container to the activity's onBackPressed. bind looks up each required id in source
 * through the Finder, casts the view to the field's type and stores it on target. Any missing id
 * or wrong view type is reported with the field name passed alongside. unbind later sets the same
 * fields to null, so bind must run before any of them is used and they read null once unbind has
 * run.
 */
package pro.mitaza.takemeout.ui.user.appSettings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

/**
 * T is bounded by the activity class, so the binder can also serve a subclass of
 * AppSettingsActivity while keeping field access typed.
 */
public class AppSettingsActivity$$ViewBinder<T extends pro.mitaza.takemeout.ui.user.appSettings.AppSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The click listener below is attached before the next
    // lookup overwrites the local, so the back-container listener always lands on the right view.
    View view;
    // The description string names the field and method in the error shown when the id is missing
    // from the layout.
    view = (View) finder.findRequiredView(source, R.id.toolbar_user_cases_left_container, "field 'mtopMenuLeftContainer' and method 'onBackPressed'");
    // castView is given the same id and field name so a view of the wrong type is reported against
    // this field.
    target.mtopMenuLeftContainer = (FrameLayout) finder.castView(view, R.id.toolbar_user_cases_left_container, "field 'mtopMenuLeftContainer'");
    // The debouncing listener drops a second tap arriving before the first has been handled, so
    // one double tap cannot call onBackPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is final so the anonymous listener can capture it. onBackPressed finishes the
        // activity with a slide-out animation rather than running the platform default.
        target.onBackPressed();
      }
    });
    // Every lookup from here on only finds, casts and assigns the view. No other view gets a
    // listener here; the activity attaches its own in setClickListeners.
    view = (View) finder.findRequiredView(source, R.id.home_page_collapsed_topmenu_open_leftmenu_button, "field 'mtopMenuOpenMainMenu'");
    target.mtopMenuOpenMainMenu = (ImageView) finder.castView(view, R.id.home_page_collapsed_topmenu_open_leftmenu_button, "field 'mtopMenuOpenMainMenu'");
    view = (View) finder.findRequiredView(source, R.id.home_page_collapsed_topmenu_tmcoins_label, "field 'mtopMenuTMObalance'");
    target.mtopMenuTMObalance = (TextView) finder.castView(view, R.id.home_page_collapsed_topmenu_tmcoins_label, "field 'mtopMenuTMObalance'");
    view = (View) finder.findRequiredView(source, R.id.user_cases_back_button, "field 'mtopMenuBackButton'");
    target.mtopMenuBackButton = (TextView) finder.castView(view, R.id.user_cases_back_button, "field 'mtopMenuBackButton'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_user_cases_left_container_show_profiles_tab, "field 'mtopMenuShowProfiles'");
    target.mtopMenuShowProfiles = (ViewGroup) finder.castView(view, R.id.toolbar_user_cases_left_container_show_profiles_tab, "field 'mtopMenuShowProfiles'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_user_cases_left_container_show_mycases_tab, "field 'mtopMenuShowChats'");
    target.mtopMenuShowChats = (ViewGroup) finder.castView(view, R.id.toolbar_user_cases_left_container_show_mycases_tab, "field 'mtopMenuShowChats'");
    view = (View) finder.findRequiredView(source, R.id.user_cases_toolbar_container, "field 'mtopMenuMainContainer'");
    // The target field is the support-library Toolbar, so castView succeeds only if the layout's
    // view is that class or a subclass of it.
    target.mtopMenuMainContainer = (Toolbar) finder.castView(view, R.id.user_cases_toolbar_container, "field 'mtopMenuMainContainer'");
    view = (View) finder.findRequiredView(source, R.id.home_page_collapsed_topmenu_logo, "field 'mtopMenuTMOLogo'");
    target.mtopMenuTMOLogo = (ImageView) finder.castView(view, R.id.home_page_collapsed_topmenu_logo, "field 'mtopMenuTMOLogo'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_user_cases_left_container_show_mycases_number, "field 'mtopMenuShowChatsCounter'");
    target.mtopMenuShowChatsCounter = (TextView) finder.castView(view, R.id.toolbar_user_cases_left_container_show_mycases_number, "field 'mtopMenuShowChatsCounter'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_user_cases_left_container_show_profiles_tab_button, "field 'mtopMenuShowChatsIcon'");
    target.mtopMenuShowChatsIcon = (ImageView) finder.castView(view, R.id.toolbar_user_cases_left_container_show_profiles_tab_button, "field 'mtopMenuShowChatsIcon'");
    // The remaining five views belong to the change-location block. The activity sizes and spaces
    // them in applyLayout and makes fl_ChangeLocation clickable.
    view = (View) finder.findRequiredView(source, R.id.ll_ChangeLocationContainer, "field 'll_ChangeLocationContainer'");
    target.ll_ChangeLocationContainer = (LinearLayout) finder.castView(view, R.id.ll_ChangeLocationContainer, "field 'll_ChangeLocationContainer'");
    view = (View) finder.findRequiredView(source, R.id.tv_title_ChangeLocation, "field 'tv_title_ChangeLocation'");
    target.tv_title_ChangeLocation = (TextView) finder.castView(view, R.id.tv_title_ChangeLocation, "field 'tv_title_ChangeLocation'");
    view = (View) finder.findRequiredView(source, R.id.fl_ChangeLocation, "field 'fl_ChangeLocation'");
    target.fl_ChangeLocation = (FrameLayout) finder.castView(view, R.id.fl_ChangeLocation, "field 'fl_ChangeLocation'");
    view = (View) finder.findRequiredView(source, R.id.tv_title_LookForDates, "field 'tv_title_LookForDates'");
    target.tv_title_LookForDates = (TextView) finder.castView(view, R.id.tv_title_LookForDates, "field 'tv_title_LookForDates'");
    view = (View) finder.findRequiredView(source, R.id.tv_title_CurrentLoc, "field 'tv_title_CurrentLoc'");
    target.tv_title_CurrentLoc = (TextView) finder.castView(view, R.id.tv_title_CurrentLoc, "field 'tv_title_CurrentLoc'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The views themselves and the click listener set in
    // bind are left as they are, so the back container still holds its listener after unbind.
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
    target.ll_ChangeLocationContainer = null;
    target.tv_title_ChangeLocation = null;
    target.fl_ChangeLocation = null;
    target.tv_title_LookForDates = null;
    target.tv_title_CurrentLoc = null;
  }
}
