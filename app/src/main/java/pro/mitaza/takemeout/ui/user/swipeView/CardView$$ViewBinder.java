/*
 * Connects a CardView to the views of its inflated layout and sends their taps to the card's
 * handler methods. bind looks up each required view id in source, casts it to the field's type and
 * stores it on the target. It also attaches a debouncing click listener to six of those views.
 * unbind only nulls the fields it set and leaves those click listeners on the views. The card must
 * be bound before any of its view fields are read, which the CardView constructor does through
 * ButterKnife.bind right after inflating.
 */
package pro.mitaza.takemeout.ui.user.swipeView;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

public class CardView$$ViewBinder<T extends CardView> implements ButterKnife.ViewBinder<T> {

	/**
	 * Each lookup goes through the Finder, which reports the quoted description when a required id
	 * is absent or the view has the wrong type. So a layout missing any of these ids fails here,
	 * not later as a null field. The steps run in a fixed order, and a later listener always
	 * attaches to the view found just before it.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup, so each setOnClickListener call below acts on the
		// view found on the line just above it.
		View view;
		view = (View) finder.findRequiredView(source, R.id.flPictureContainer, "field 'flPictureContainer'");
		target.flPictureContainer = (FrameLayout) finder.castView(view, R.id.flPictureContainer, "field 'flPictureContainer'");
		view = (View) finder.findRequiredView(source, R.id.llTextviewContainer, "field 'llTextviewContainer'");
		target.llTextviewContainer = (LinearLayout) finder.castView(view, R.id.llTextviewContainer, "field 'llTextviewContainer'");
		view = (View) finder.findRequiredView(source, R.id.ivUserPicture, "field 'ivUserPicture'");
		target.ivUserPicture = (ImageView) finder.castView(view, R.id.ivUserPicture, "field 'ivUserPicture'");
		view = (View) finder.findRequiredView(source, R.id.flBlurImage, "field 'flBlurImage'");
		target.flBlurImage = (FrameLayout) finder.castView(view, R.id.flBlurImage, "field 'flBlurImage'");
		view = (View) finder.findRequiredView(source, R.id.flUserVIP, "field 'flUserVIP'");
		target.flUserVIP = (FrameLayout) finder.castView(view, R.id.flUserVIP, "field 'flUserVIP'");
		view = (View) finder.findRequiredView(source, R.id.flUserAccountType, "field 'flUserAccountType'");
		target.flUserAccountType = (FrameLayout) finder.castView(view, R.id.flUserAccountType, "field 'flUserAccountType'");
		view = (View) finder.findRequiredView(source, R.id.ivUserAccountType, "field 'ivUserAccountType'");
		target.ivUserAccountType = (ImageView) finder.castView(view, R.id.ivUserAccountType, "field 'ivUserAccountType'");
		view = (View) finder.findRequiredView(source, R.id.ivShadow, "field 'ivShadow'");
		target.ivShadow = (ImageView) finder.castView(view, R.id.ivShadow, "field 'ivShadow'");
		view = (View) finder.findRequiredView(source, R.id.ivColorBand, "field 'ivColorBand'");
		target.ivColorBand = (ImageView) finder.castView(view, R.id.ivColorBand, "field 'ivColorBand'");
		view = (View) finder.findRequiredView(source, R.id.ivColorBandLike, "field 'ivColorBandLike'");
		target.ivColorBandLike = (ImageView) finder.castView(view, R.id.ivColorBandLike, "field 'ivColorBandLike'");
		// The description names both the field and the method because this view is stored and also
		// gets a click handler.
		view = (View) finder.findRequiredView(source, R.id.ivWarningSign, "field 'ivWarningSign' and method 'showMoreInformationAboutUserBudget'");
		target.ivWarningSign = (ImageView) finder.castView(view, R.id.ivWarningSign, "field 'ivWarningSign'");
		// ButterKnife's DebouncingOnClickListener drops clicks that arrive before the previous
		// click's re-enable step has run on the main thread, so a rapid double tap calls the
		// handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.showMoreInformationAboutUserBudget();
			}
		});
		// The warning text gets its own handler, and in CardView that handler simply forwards to
		// the warning icon's handler, so both views behave the same.
		view = (View) finder.findRequiredView(source, R.id.tvWarningSign, "field 'tvWarningSign' and method 'showMoreInformationAboutUserBudget2'");
		target.tvWarningSign = (TextView) finder.castView(view, R.id.tvWarningSign, "field 'tvWarningSign'");
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.showMoreInformationAboutUserBudget2();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.flWarningSign, "field 'flWarningSign'");
		target.flWarningSign = (FrameLayout) finder.castView(view, R.id.flWarningSign, "field 'flWarningSign'");
		// The dislike button's tap reaches the card's dislike flow, which still checks
		// isInteractive before acting.
		view = (View) finder.findRequiredView(source, R.id.ivDontLike, "field 'ivDontLike' and method 'userPressedDontLikeButton'");
		target.ivDontLike = (ImageView) finder.castView(view, R.id.ivDontLike, "field 'ivDontLike'");
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.userPressedDontLikeButton();
			}
		});
		// The like button's tap goes to the like flow, guarded the same way as the dislike button.
		view = (View) finder.findRequiredView(source, R.id.ivLike, "field 'ivLike' and method 'userPressedLikeButton'");
		target.ivLike = (ImageView) finder.castView(view, R.id.ivLike, "field 'ivLike'");
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.userPressedLikeButton();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.ivIndicatorLikeContainer, "field 'ivIndicatorLikeContainer'");
		target.ivIndicatorLikeContainer = (FrameLayout) finder.castView(view, R.id.ivIndicatorLikeContainer, "field 'ivIndicatorLikeContainer'");
		view = (View) finder.findRequiredView(source, R.id.ivIndicatorLike, "field 'ivIndicatorLike'");
		target.ivIndicatorLike = (TextView) finder.castView(view, R.id.ivIndicatorLike, "field 'ivIndicatorLike'");
		view = (View) finder.findRequiredView(source, R.id.ivIndicatorDontLikeContainer, "field 'ivIndicatorDontLikeContainer'");
		target.ivIndicatorDontLikeContainer = (FrameLayout) finder.castView(view, R.id.ivIndicatorDontLikeContainer, "field 'ivIndicatorDontLikeContainer'");
		view = (View) finder.findRequiredView(source, R.id.ivIndicatorDontLike, "field 'ivIndicatorDontLike'");
		target.ivIndicatorDontLike = (TextView) finder.castView(view, R.id.ivIndicatorDontLike, "field 'ivIndicatorDontLike'");
		// The name line and the profession line below both end in the same name/username toggle.
		view = (View) finder.findRequiredView(source, R.id.tvFirstname, "field 'tvFirstname' and method 'switchUserToTMOID'");
		target.tvFirstname = (TextView) finder.castView(view, R.id.tvFirstname, "field 'tvFirstname'");
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.switchUserToTMOID();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tvProfession, "field 'tvProfession' and method 'switchUserToTMOID2'");
		target.tvProfession = (TextView) finder.castView(view, R.id.tvProfession, "field 'tvProfession'");
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.switchUserToTMOID2();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.llVIPtextContainer, "field 'llVIPtextContainer'");
		target.llVIPtextContainer = (LinearLayout) finder.castView(view, R.id.llVIPtextContainer, "field 'llVIPtextContainer'");
		view = (View) finder.findRequiredView(source, R.id.ivVIPtext, "field 'ivVIPtext'");
		target.ivVIPtext = (ImageView) finder.castView(view, R.id.ivVIPtext, "field 'ivVIPtext'");
		view = (View) finder.findRequiredView(source, R.id.tvVIPtext, "field 'tvVIPtext'");
		target.tvVIPtext = (TextView) finder.castView(view, R.id.tvVIPtext, "field 'tvVIPtext'");
	}

	/**
	 * Clears exactly the 24 fields that bind assigned, in the same order. Click listeners stay
	 * attached to the views and still hold target.
	 */
	public void unbind(final T target) {
		target.flPictureContainer = null;
		target.llTextviewContainer = null;
		target.ivUserPicture = null;
		target.flBlurImage = null;
		target.flUserVIP = null;
		target.flUserAccountType = null;
		target.ivUserAccountType = null;
		target.ivShadow = null;
		target.ivColorBand = null;
		target.ivColorBandLike = null;
		target.ivWarningSign = null;
		target.tvWarningSign = null;
		target.flWarningSign = null;
		target.ivDontLike = null;
		target.ivLike = null;
		target.ivIndicatorLikeContainer = null;
		target.ivIndicatorLike = null;
		target.ivIndicatorDontLikeContainer = null;
		target.ivIndicatorDontLike = null;
		target.tvFirstname = null;
		target.tvProfession = null;
		target.llVIPtextContainer = null;
		target.ivVIPtext = null;
		target.tvVIPtext = null;
	}
}
