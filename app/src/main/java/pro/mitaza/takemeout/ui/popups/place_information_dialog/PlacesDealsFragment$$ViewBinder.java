/*
 * Binds PlacesDealsFragment's tv_CannotSeeTv from the inflated view through ButterKnife, and
 * clears that field on unbind.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.view.View;

import butterknife.ButterKnife;

import pro.mitaza.takemeout.R;

public class PlacesDealsFragment$$ViewBinder<T extends PlacesDealsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.tv_CannotSeeTv, "field 'tv_CannotSeeTv'");
    target.tv_CannotSeeTv = finder.castView(view, R.id.tv_CannotSeeTv, "field 'tv_CannotSeeTv'");
  }

  @Override public void unbind(T target) {
    target.tv_CannotSeeTv = null;
  }
}
