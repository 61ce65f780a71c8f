/*
 * Fills the public view fields of a ReviewUserDialog.ReviewLayout from its inflated layout and
 * clears them again. bind runs the same two steps for each of the 16 fields: findRequiredView
 * looks the id up under source, then castView casts the result to the field's declared type. The
 * quoted field name goes into the error text when a view is missing or has the wrong type. unbind
 * sets each of those 16 fields back to null. The fields hold views only between a bind and the
 * next unbind, and ReviewLayout's setupViews reads them right after binding.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type bound T lets this binder serve ReviewLayout or any subclass of it, and the class
 * implements both methods of ButterKnife.ViewBinder.
 */
public class ReviewUserDialog$ReviewLayout$$ViewBinder<T extends ReviewUserDialog.ReviewLayout> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each pair of lines assigns it and then casts it
    // straight into a field, so nothing held in it outlives the method.
    View view;
    // llContainerQ2 is required even though setupViews hides it when the date user type is not
    // GOLD, so the layout must always contain it.
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.llContainerQ2, "field 'llContainerQ2'");
    target.llContainerQ2 = (LinearLayout) finder.castView(view, pro.mitaza.takemeout.R.id.llContainerQ2, "field 'llContainerQ2'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvQuestion1, "field 'tvQuestion1'");
    target.tvQuestion1 = (TextView) finder.castView(view, pro.mitaza.takemeout.R.id.tvQuestion1, "field 'tvQuestion1'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvQuestion2, "field 'tvQuestion2'");
    target.tvQuestion2 = (TextView) finder.castView(view, pro.mitaza.takemeout.R.id.tvQuestion2, "field 'tvQuestion2'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvQuestion3, "field 'tvQuestion3'");
    target.tvQuestion3 = (TextView) finder.castView(view, pro.mitaza.takemeout.R.id.tvQuestion3, "field 'tvQuestion3'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvQuestion4, "field 'tvQuestion4'");
    target.tvQuestion4 = (TextView) finder.castView(view, pro.mitaza.takemeout.R.id.tvQuestion4, "field 'tvQuestion4'");
    // The six yes/no answers are cast to Button, so a view with one of these ids that is not a
    // Button fails in castView rather than leaving the field null.
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion1_YES, "field 'btnQuestion1_YES'");
    target.btnQuestion1_YES = (Button) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion1_YES, "field 'btnQuestion1_YES'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion2_YES, "field 'btnQuestion2_YES'");
    target.btnQuestion2_YES = (Button) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion2_YES, "field 'btnQuestion2_YES'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion3_YES, "field 'btnQuestion3_YES'");
    target.btnQuestion3_YES = (Button) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion3_YES, "field 'btnQuestion3_YES'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion1_NO, "field 'btnQuestion1_NO'");
    target.btnQuestion1_NO = (Button) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion1_NO, "field 'btnQuestion1_NO'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion2_NO, "field 'btnQuestion2_NO'");
    target.btnQuestion2_NO = (Button) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion2_NO, "field 'btnQuestion2_NO'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion3_NO, "field 'btnQuestion3_NO'");
    target.btnQuestion3_NO = (Button) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion3_NO, "field 'btnQuestion3_NO'");
    // The five rating stars are cast to ImageView, not Button, which is why ReviewLayout styles
    // them with bitmaps and alpha instead of backgrounds.
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion4_Star1, "field 'btnQuestion4_Star1'");
    target.btnQuestion4_Star1 = (ImageView) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion4_Star1, "field 'btnQuestion4_Star1'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion4_Star2, "field 'btnQuestion4_Star2'");
    target.btnQuestion4_Star2 = (ImageView) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion4_Star2, "field 'btnQuestion4_Star2'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion4_Star3, "field 'btnQuestion4_Star3'");
    target.btnQuestion4_Star3 = (ImageView) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion4_Star3, "field 'btnQuestion4_Star3'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion4_Star4, "field 'btnQuestion4_Star4'");
    target.btnQuestion4_Star4 = (ImageView) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion4_Star4, "field 'btnQuestion4_Star4'");
    view = (View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.btnQuestion4_Star5, "field 'btnQuestion4_Star5'");
    target.btnQuestion4_Star5 = (ImageView) finder.castView(view, pro.mitaza.takemeout.R.id.btnQuestion4_Star5, "field 'btnQuestion4_Star5'");
  }

  /**
   * Clears the same fields that bind set, in the same order, so the layout object no longer keeps
   * references to the views.
   */
  @Override
  public void unbind(T target) {
    target.llContainerQ2 = null;
    target.tvQuestion1 = null;
    target.tvQuestion2 = null;
    target.tvQuestion3 = null;
    target.tvQuestion4 = null;
    target.btnQuestion1_YES = null;
    target.btnQuestion2_YES = null;
    target.btnQuestion3_YES = null;
    target.btnQuestion1_NO = null;
    target.btnQuestion2_NO = null;
    target.btnQuestion3_NO = null;
    target.btnQuestion4_Star1 = null;
    target.btnQuestion4_Star2 = null;
    target.btnQuestion4_Star3 = null;
    target.btnQuestion4_Star4 = null;
    target.btnQuestion4_Star5 = null;
  }
}
