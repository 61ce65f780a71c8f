/*
 * Wires the views of a GiveAppStoreReview popup to its fields and sends taps on the three buttons
 * and the five star images to the popup's handlers. bind looks up each view by id through the
 * Finder, casts it to the field's widget type and assigns it. Views that also have a handler get a
 * DebouncingOnClickListener that calls the matching method on the target. unbind clears every
 * field that bind set, so the fragment keeps no view references afterwards. bind has to run on an
 * inflated layout, because findRequiredView fails when an id is absent.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Typed on T, so the same binding also serves any subclass of GiveAppStoreReview.
 */
public class GiveAppStoreReview$$ViewBinder<T extends GiveAppStoreReview> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// Reused for each view that needs both a field and a listener, so the found instance is
		// both cast into the field and given the click handler.
		View view;
		// The quoted description only appears in the error raised when the id is missing or the
		// cast fails.
		target.tvMainTitle = (TextView) finder.castView((View) finder.findRequiredView(source, 2131231205, "field 'tvMainTitle'"), 2131231205, "field 'tvMainTitle'");
		target.tvMainPopUpContent = (TextView) finder.castView((View) finder.findRequiredView(source, 2131231195, "field 'tvMainPopUpContent'"), 2131231195, "field 'tvMainPopUpContent'");
		view = (View) finder.findRequiredView(source, 2131231191, "field 'tvButton1' and method 'rateOnPlayStore'");
		target.tvButton1 = (TextView) finder.castView(view, 2131231191, "field 'tvButton1'");
		// ButterKnife's debouncing listener drops further clicks on any bound view until the main
		// loop has handled the first, so a double tap cannot call rateOnPlayStore twice.
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				// target is final so the anonymous listener can capture it; unbind does not remove
				// listeners, so each listener keeps this reference for as long as its view lives.
				target.rateOnPlayStore();
				}
			});
		view = (View) finder.findRequiredView(source, 2131231192, "field 'tvButton2' and method 'sendStarFeedback'");
		target.tvButton2 = (TextView) finder.castView(view, 2131231192, "field 'tvButton2'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.sendStarFeedback();
				}
			});
		view = (View) finder.findRequiredView(source, 2131231193, "field 'tvButton3' and method 'remindLater'");
		target.tvButton3 = (TextView) finder.castView(view, 2131231193, "field 'tvButton3'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.remindLater();
				}
			});
		// The star counter label is only read and written by the dialog, so it gets no listener.
		target.tvNumberOfStar = (TextView) finder.castView((View) finder.findRequiredView(source, 2131231198, "field 'tvNumberOfStar'"), 2131231198, "field 'tvNumberOfStar'");
		// Each star image calls its own rateNstar method, and each of those passes the tapped
		// image to selectRating.
		view = (View) finder.findRequiredView(source, 2131231199, "field 'ivStar1' and method 'rate1star'");
		target.ivStar1 = (ImageView) finder.castView(view, 2131231199, "field 'ivStar1'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.rate1star();
				}
			});
		view = (View) finder.findRequiredView(source, 2131231200, "field 'ivStar2' and method 'rate2star'");
		target.ivStar2 = (ImageView) finder.castView(view, 2131231200, "field 'ivStar2'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.rate2star();
				}
			});
		view = (View) finder.findRequiredView(source, 2131231201, "field 'ivStar3' and method 'rate3star'");
		target.ivStar3 = (ImageView) finder.castView(view, 2131231201, "field 'ivStar3'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.rate3star();
				}
			});
		view = (View) finder.findRequiredView(source, 2131231202, "field 'ivStar4' and method 'rate4star'");
		target.ivStar4 = (ImageView) finder.castView(view, 2131231202, "field 'ivStar4'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.rate4star();
				}
			});
		view = (View) finder.findRequiredView(source, 2131231203, "field 'ivStar5' and method 'rate5star'");
		target.ivStar5 = (ImageView) finder.castView(view, 2131231203, "field 'ivStar5'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
				target.rate5star();
				}
			});
		// These containers are bound only so applyLayout can resize and reposition them.
		target.llStarContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, 2131231204, "field 'llStarContainer'"), 2131231204, "field 'llStarContainer'");
		target.etFeedbackContainer = (EditText) finder.castView((View) finder.findRequiredView(source, 2131231194, "field 'etFeedbackContainer'"), 2131231194, "field 'etFeedbackContainer'");
		target.llMainPartContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, 2131231197, "field 'llMainPartContainer'"), 2131231197, "field 'llMainPartContainer'");
		target.flMainContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, 2131231196, "field 'flMainContainer'"), 2131231196, "field 'flMainContainer'");
	}
	
	@Override
	public void unbind(final T target) {
		target.tvMainTitle = null;
		target.tvMainPopUpContent = null;
		target.tvButton1 = null;
		target.tvButton2 = null;
		target.tvButton3 = null;
		target.tvNumberOfStar = null;
		target.ivStar1 = null;
		target.ivStar2 = null;
		target.ivStar3 = null;
		target.ivStar4 = null;
		target.ivStar5 = null;
		target.llStarContainer = null;
		target.etFeedbackContainer = null;
		target.llMainPartContainer = null;
		target.flMainContainer = null;
	}
	
}
