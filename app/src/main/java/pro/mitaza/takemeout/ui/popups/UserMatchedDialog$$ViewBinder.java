/*
 * Binds nine views of the matched-user layout into the public fields of a UserMatchedDialog, and
 * unbinds them by nulling the same fields. ButterKnife calls bind when the dialog runs
 * ButterKnife.bind in onCreateView, with the inflated view as source. That happens before
 * applyLayout and registerClickListeners, which dereference these fields, so binding has to finish
 * first. unbind is the reverse step and shares no state with bind beyond the target's fields.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Generic over T, so the same binder also fills these inherited public fields on any subclass of
 * UserMatchedDialog.
 */
@SuppressWarnings("unchecked")
public class UserMatchedDialog$$ViewBinder<T extends UserMatchedDialog> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each view is found by its R.id and cast to the field's type; the quoted field name is only
	 * used in the error message when the view is missing or of another type.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// findRequiredView throws when the id is absent from the source, so a layout lacking any
		// id stops binding there and leaves every later field unset.
		target.tvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvTitle, "field 'tvTitle'"), pro.mitaza.takemeout.R.id.tvTitle, "field 'tvTitle'");
		target.ivUserImage = (CircleImageView) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.ivUserImage, "field 'ivUserImage'"), pro.mitaza.takemeout.R.id.ivUserImage, "field 'ivUserImage'");
		target.llUserImageContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.llUserImageContainer, "field 'llUserImageContainer'"), pro.mitaza.takemeout.R.id.llUserImageContainer, "field 'llUserImageContainer'");
		target.tvSubtitle = (TextView) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvSubtitle, "field 'tvSubtitle'"), pro.mitaza.takemeout.R.id.tvSubtitle, "field 'tvSubtitle'");
		// Both date controls are bound as separate fields because the dialog registers the same
		// click listener on the button and on its label.
		target.ibAskForDate = (ImageButton) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.ibAskForDate, "field 'ibAskForDate'"), pro.mitaza.takemeout.R.id.ibAskForDate, "field 'ibAskForDate'");
		target.tvAskForDate = (TextView) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvAskForDate, "field 'tvAskForDate'"), pro.mitaza.takemeout.R.id.tvAskForDate, "field 'tvAskForDate'");
		target.ibSaveForLater = (ImageButton) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.ibSaveForLater, "field 'ibSaveForLater'"), pro.mitaza.takemeout.R.id.ibSaveForLater, "field 'ibSaveForLater'");
		target.tvSaveForLater = (TextView) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.tvSaveForLater, "field 'tvSaveForLater'"), pro.mitaza.takemeout.R.id.tvSaveForLater, "field 'tvSaveForLater'");
		target.llMainContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, pro.mitaza.takemeout.R.id.llMainContainer, "field 'llMainContainer'"), pro.mitaza.takemeout.R.id.llMainContainer, "field 'llMainContainer'");
	}

	/**
	 * Nulls every bound field, so after unbinding the dialog holds no references to the views of
	 * its layout.
	 */
	@Override public void unbind(T target) {
		target.tvTitle = null;
		target.ivUserImage = null;
		target.llUserImageContainer = null;
		target.tvSubtitle = null;
		target.ibAskForDate = null;
		target.tvAskForDate = null;
		target.ibSaveForLater = null;
		target.tvSaveForLater = null;
		target.llMainContainer = null;
	}
}
