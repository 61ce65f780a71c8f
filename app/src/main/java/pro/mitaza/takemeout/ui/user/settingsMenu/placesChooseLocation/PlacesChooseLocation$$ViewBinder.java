/*
 * Binds each view in the PlacesChooseLocation layout to its field on the activity, and clears
 * those fields again. bind finds each view by id in source through the Finder and casts it to the
 * field's declared type. The quoted "field '...'" string names the target field, so a missing view
 * or wrong type reports which field failed. unbind sets the same fields to null, so the target
 * holds no view references after it runs.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pl.droidsonroids.gif.GifImageView;

import pro.mitaza.takemeout.R;

/**
 * The type bound accepts PlacesChooseLocation or a subclass. The binder assigns the fields
 * directly from the same package, so none of the bound fields may become private.
 */
public class PlacesChooseLocation$$ViewBinder<T extends PlacesChooseLocation> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from ButterKnife.bind(this) in onCreate, right after setContentView. Every id below must
   * exist in that layout with a compatible view type, or binding fails at startup instead of at
   * first use.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // root is declared as a plain View, so it skips castView.
    target.root = (View) finder.findRequiredView(source, R.id.rootView, "field 'root'");
    // Holds the search results. onCreate gives it a vertical LinearLayoutManager and the
    // PlacesViewAdapter, and applyLayoutSizes offsets its top margin by the logo cell height.
    target.suggestionList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.autocompleteSuggestionListView, "field 'suggestionList'"), R.id.autocompleteSuggestionListView, "field 'suggestionList'");
    // Shows autocomplete suggestions. Tapping an item sets ignoreTextChange and submits that
    // suggestion as the query.
    target.searchBoxSuggestions = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lvAutocompleteSuggestions, "field 'searchBoxSuggestions'"), R.id.lvAutocompleteSuggestions, "field 'searchBoxSuggestions'");
    // searchBox must be bound before applyLayoutSizes looks up its inner text field.
    target.searchBox = (SearchView) finder.castView((View) finder.findRequiredView(source, R.id.searchbox, "field 'searchBox'"), R.id.searchbox, "field 'searchBox'");
    // Hidden on first login. showResults makes it visible, and onBackPressed hides it again while
    // back cannot exit.
    target.backButtonTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.backButton, "field 'backButtonTv'"), R.id.backButton, "field 'backButtonTv'");
    // Shows the icon glyph plus the location name built by updateLocationLabel. A click opens the
    // change-location screen.
    target.locationTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.changeLocation, "field 'locationTv'"), R.id.changeLocation, "field 'locationTv'");
    // applyLayoutSizes sizes it to a third of the screen width by the cell height, e.g. 360x90 on
    // a 1080-wide screen.
    target.logoIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.logoIv, "field 'logoIv'"), R.id.logoIv, "field 'logoIv'");
    // Gets its background drawable from the user's type in applyLayoutSizes.
    target.searchboxContainerLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.searchboxContainerLl, "field 'searchboxContainerLl'"), R.id.searchboxContainerLl, "field 'searchboxContainerLl'");
    // Its visibility drives back navigation. showResults sets it to GONE, and onBackPressed then
    // shows it again instead of leaving the screen.
    target.placeholderScrollContainer = (ScrollView) finder.castView((View) finder.findRequiredView(source, R.id.placeholderScrollContainer, "field 'placeholderScrollContainer'"), R.id.placeholderScrollContainer, "field 'placeholderScrollContainer'");
    // Tile ids placeholder1 to placeholder8 and title ids placeholder1Title to placeholder8Title
    // go to fields with the same number. onClick and the index-aligned arrays in applyLayoutSizes
    // rely on that pairing.
    target.placeholderIv1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder1, "field 'placeholderIv1'"), R.id.placeholder1, "field 'placeholderIv1'");
    target.placeholderIv2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder2, "field 'placeholderIv2'"), R.id.placeholder2, "field 'placeholderIv2'");
    target.placeholderIv3 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder3, "field 'placeholderIv3'"), R.id.placeholder3, "field 'placeholderIv3'");
    target.placeholderIv4 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder4, "field 'placeholderIv4'"), R.id.placeholder4, "field 'placeholderIv4'");
    target.placeholderIv5 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder5, "field 'placeholderIv5'"), R.id.placeholder5, "field 'placeholderIv5'");
    target.placeholderIv6 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder6, "field 'placeholderIv6'"), R.id.placeholder6, "field 'placeholderIv6'");
    target.placeholderIv7 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder7, "field 'placeholderIv7'"), R.id.placeholder7, "field 'placeholderIv7'");
    target.placeholderIv8 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder8, "field 'placeholderIv8'"), R.id.placeholder8, "field 'placeholderIv8'");
    target.placeholderTv1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder1Title, "field 'placeholderTv1'"), R.id.placeholder1Title, "field 'placeholderTv1'");
    target.placeholderTv2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder2Title, "field 'placeholderTv2'"), R.id.placeholder2Title, "field 'placeholderTv2'");
    target.placeholderTv3 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder3Title, "field 'placeholderTv3'"), R.id.placeholder3Title, "field 'placeholderTv3'");
    target.placeholderTv4 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder4Title, "field 'placeholderTv4'"), R.id.placeholder4Title, "field 'placeholderTv4'");
    target.placeholderTv5 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder5Title, "field 'placeholderTv5'"), R.id.placeholder5Title, "field 'placeholderTv5'");
    target.placeholderTv6 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder6Title, "field 'placeholderTv6'"), R.id.placeholder6Title, "field 'placeholderTv6'");
    target.placeholderTv7 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder7Title, "field 'placeholderTv7'"), R.id.placeholder7Title, "field 'placeholderTv7'");
    target.placeholderTv8 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeholder8Title, "field 'placeholderTv8'"), R.id.placeholder8Title, "field 'placeholderTv8'");
    // The id uses the spelling placeHolderNoMatches while the field is placeholderNoMatch. The id
    // must match the layout exactly. showResults fills it with the no-match text when a search
    // returns zero businesses.
    target.placeholderNoMatch = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.placeHolderNoMatches, "field 'placeholderNoMatch'"), R.id.placeHolderNoMatches, "field 'placeholderNoMatch'");
    // flLoadingView and gifImageView are used by runnables posted from showLoading and
    // hideLoading. They are bound in onCreate, before any search can start.
    target.flLoadingView = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.flLoadingView, "field 'flLoadingView'"), R.id.flLoadingView, "field 'flLoadingView'");
    // showLoading sets its width to the screen width divided by 2.5.
    target.gifImageView = (GifImageView) finder.castView((View) finder.findRequiredView(source, R.id.gifImageView, "field 'gifImageView'"), R.id.gifImageView, "field 'gifImageView'");
  }

  /**
   * Clears every bound view reference. Code running afterwards, such as a posted loader runnable
   * or a late search result, must not touch these fields.
   */
  @Override
  public void unbind(T target) {
    // The fields are cleared in the order bind assigns them. Any field added to bind needs a
    // matching null assignment here.
    target.root = null;
    target.suggestionList = null;
    target.searchBoxSuggestions = null;
    target.searchBox = null;
    target.backButtonTv = null;
    target.locationTv = null;
    target.logoIv = null;
    target.searchboxContainerLl = null;
    target.placeholderScrollContainer = null;
    target.placeholderIv1 = null;
    target.placeholderIv2 = null;
    target.placeholderIv3 = null;
    target.placeholderIv4 = null;
    target.placeholderIv5 = null;
    target.placeholderIv6 = null;
    target.placeholderIv7 = null;
    target.placeholderIv8 = null;
    target.placeholderTv1 = null;
    target.placeholderTv2 = null;
    target.placeholderTv3 = null;
    target.placeholderTv4 = null;
    target.placeholderTv5 = null;
    target.placeholderTv6 = null;
    target.placeholderTv7 = null;
    target.placeholderTv8 = null;
    target.placeholderNoMatch = null;
    target.flLoadingView = null;
    target.gifImageView = null;
  }
}
