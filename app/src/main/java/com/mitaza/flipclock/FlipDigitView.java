/*
 * Animates one digit as a flip card made of a front DigitView, whose halves are animated, and a
 * back DigitView holding the next digit. setDigit either paints a digit onto all four halves at
 * once or starts a chain of flips. Each flip counts the displayed digit down by one, and the chain
 * ends when the digit read from the front tags equals the target. A flip runs toMiddleAnimation on
 * the front top half and then fromMiddleAnimation on the front bottom half, and the animation
 * callbacks swap images and visibility and start the next step. The view tags record the digit
 * each half shows.
 */
package com.mitaza.flipclock;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class FlipDigitView extends RelativeLayout implements
		Animation.AnimationListener {

	/**
	 * Called with digitTag once the shown digit reaches the target, including when setDigit asks
	 * for the digit already shown.
	 */
	public interface OnAnimationCompleteListener {
		void onDigitComplete(String digit);
	}

	private DigitView frontDigit;
	private DigitView backDigit;
	private View digitLayout;

	private Animation toMiddleAnimation;
	private Animation fromMiddleAnimation;

	/**
	 * Handed to the completion listener so a shared listener can tell digits apart; setDigitTag
	 * replaces it.
	 */
	private String digitTag = FlipDigitView.class.getSimpleName();

	// Target digit which we are animating to
	private int targetDigit = 0;
	// Digit currently displayed, advanced by one after each flip
	private int currentDigit = 0;

	private OnAnimationCompleteListener completeListener;
	private int digitType;
	/**
	 * true for the tens position, which wraps to the type's maximum instead of 9.
	 */
	private boolean isFirstDigit;

	/**
	 * While set, animateHalf clears the animation but starts none, so a flip chain halts at its
	 * next half.
	 */
	private boolean paused = false;

	public FlipDigitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public FlipDigitView(Context context) {
		super(context);
		initViews();
	}

	public FlipDigitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		digitLayout = inflate(getContext(), R.layout.view_flip_digit, null);
		addView(digitLayout);

		frontDigit = (DigitView) digitLayout
				.findViewById(R.id.dv_front);
		backDigit = (DigitView) digitLayout.findViewById(R.id.dv_back);

		// Initially use zeros for all
		frontDigit.setTopTag(0);
		frontDigit.setBottomTag(0);
		backDigit.setTopTag(0);
		backDigit.setBottomTag(0);

		toMiddleAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.flip_point_to_middle);
		// This view listens to both animations and tells them apart by identity in the callbacks.
		toMiddleAnimation.setAnimationListener(this);

		fromMiddleAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.flip_point_from_middle);
		fromMiddleAnimation.setAnimationListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.isInEditMode()) {
			digitLayout.draw(canvas);
		}
	}

	public void setDigitType(int type, boolean isFirstDigit) {
		this.digitType = type;
		this.isFirstDigit = isFirstDigit;
	}

	public void setDigit(int newDigit, boolean animate) {
		// Clamped to one decimal digit, e.g. 12 becomes 9 and -3 becomes 0.
		if (newDigit < 0)
			newDigit = 0;
		if (newDigit > 9)
			newDigit = 9;

		this.targetDigit = newDigit;

		if (animate) {
			startFlip(true);
		} else {
			// Without animation the digit is drawn on both halves of both cards and all tags are
			// updated, so a later flip starts from it.
			setDigitImageToAll(newDigit);
		}
	}

	private void startFlip(boolean toMiddle) {
		// true reads the front top tag when a new target arrives. false reads the front bottom
		// tag, which onAnimationStart set to the digit just flipped to.
		this.currentDigit = readDisplayedDigit(toMiddle);

		flipIfNeeded();
	}

	private void flipIfNeeded() {
		if (this.targetDigit == this.currentDigit) {
			if (completeListener != null) {
				completeListener.onDigitComplete(digitTag);
			}
		} else {
			animateHalf(true);
		}
	}

	public void setOnAnimationCompleteListener(
			OnAnimationCompleteListener completeListener
			) {
		this.completeListener = completeListener;
	}

	/**
	 * Pause animation
	 */
	public void pause() {
		paused = true;
		// Only the front halves are ever animated, so only they are cleared.
		frontDigit.getTopDigitView().clearAnimation();
		frontDigit.getBottomDigitView().clearAnimation();
	}

	/**
	 * Resume animation
	 */
	public void resume() {
		// Only clears the flag; no flip restarts here, so the next setDigit call begins one.
		paused = false;
	}

	public void setDigitTag(String tag) {
		this.digitTag = tag;
	}

	private void animateHalf(boolean toMiddle) {
		if (toMiddle) {
			// Clearing first drops any unfinished animation on that half before the next one is
			// attached.
			frontDigit.getTopDigitView().clearAnimation();
			if (!paused) {
				frontDigit.getTopDigitView().setAnimation(toMiddleAnimation);
				frontDigit.getTopDigitView().startAnimation(toMiddleAnimation);
			}
		} else {
			frontDigit.getBottomDigitView().clearAnimation();
			if (!paused) {
				frontDigit.getBottomDigitView().setAnimation(
						fromMiddleAnimation
						);
				frontDigit.getBottomDigitView().startAnimation(
						fromMiddleAnimation
						);
			}
		}
	}

	/**
	 * Advances the current digit by one, clamped to 0..9
	 */
	private void advanceDigit() {
		this.currentDigit++;
		if (this.currentDigit < 0)
			this.currentDigit = 0;
		if (this.currentDigit > 9)
			this.currentDigit = 9;
	}

	/**
	 * Reads the currently displayed digit on top or bottom half
	 */
	private int readDisplayedDigit(boolean top) {
		int digit = 0;
		// A missing tag unboxes from null and throws, which is caught and read as 0. Any tag above
		// 9 is also read as 0.
		try {
			if (top)
				digit = (Integer) frontDigit.getTopDigitView().getTag();
			else
				digit = (Integer) frontDigit.getBottomDigitView().getTag();
		} catch (Exception ex) {
			ex.printStackTrace();
			digit = 0;
		}

		return (digit > 9) ? 0 : digit;
	}

	/**
	 * Gives the next digit of the countdown: one below currentDigit, with 0 wrapping to the
	 * position's top value.
	 */
	private int getDigitToShow() {
		if (isFirstDigit)
			return getFirstDigitToShow();
		else
			return getSecondDigitToShow();
	}

	/**
	 * For hours, currentDigit 0 gives getMaxValue 2, so the tens digit goes 0 to 2; otherwise 3
	 * gives 2.
	 */
	private int getFirstDigitToShow() {
		// The tens digit wraps from 0 to the type's top tens digit, e.g. 5 for minutes and 9 for
		// days.
		if (currentDigit - 1 < 0)
			return getMaxValue(); // when maxValue is 0, next value will be 0
									// too.
		else
			return currentDigit - 1;
	}

	private int getSecondDigitToShow() {
		// Units wrap from 0 to 9, e.g. 0 gives 9 and 7 gives 6.
		if (currentDigit - 1 < 0)
			return 9;
		else
			return currentDigit - 1;
	}

	/**
	 * Top tens digit per type: 9 for days, 2 for hours, 5 for minutes and seconds, and 0 for any
	 * other type.
	 */
	private int getMaxValue() {
		switch (digitType) {
		case 0:
			return 9;
		case 1:
			return 2;
		case 2:
			return 5;
		case 3:
			return 5;
		default:
			return 0;
		}
	}

	private void setDigitImageToAll(int digit) {
		// Back card first, then front, each top then bottom, and every call also updates that
		// half's tag.
		setDigitImage(digit, true, backDigit);
		setDigitImage(digit, false, backDigit);
		setDigitImage(digit, true, frontDigit);
		setDigitImage(digit, false, frontDigit);
	}

	private void setDigitImage(int digit, boolean top, DigitView digitView) {
		if (top) {
			digitView.setTopTag(digit);
			// The tag written here is what readDisplayedDigit later reads back.
			digitView.setTopDigit(getDrawableForDigit(digit), digit);
		} else {
			digitView.setBottomTag(digit);
			digitView.setBottomDigit(getDrawableForDigit(digit), digit);
		}
	}

	private int getDrawableForDigit(int digit) {
		switch (digit) {
		case 0:
			return R.drawable.digit_0;
		case 1:
			return R.drawable.digit_1;
		case 2:
			return R.drawable.digit_2;
		case 3:
			return R.drawable.digit_3;
		case 4:
			return R.drawable.digit_4;
		case 5:
			return R.drawable.digit_5;
		case 6:
			return R.drawable.digit_6;
		case 7:
			return R.drawable.digit_7;
		case 8:
			return R.drawable.digit_8;
		case 9:
			return R.drawable.digit_9;
		default:
			// Digits outside 0-9 fall back to digit_0.
			return R.drawable.digit_0;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// At the end of the first half, the front top is hidden and the bottom-half animation
		// starts.
		if (animation == toMiddleAnimation) {
			frontDigit.getTopDigitView().setVisibility(View.INVISIBLE);
			animateHalf(false);
		} else if (animation == fromMiddleAnimation) {
			// At the end of the second half, the front top is shown again with the new digit, and
			// the back bottom gets it as well.
			frontDigit.getTopDigitView().setVisibility(View.VISIBLE);

			setDigitImage(getDigitToShow(), true, frontDigit);
			setDigitImage(getDigitToShow(), false, backDigit);

			// advanceDigit changes currentDigit, but startFlip(false) then overwrites it with the
			// front bottom tag set in onAnimationStart. From 5 with target 3, the tag reads 4,
			// which differs, so another flip runs, and the chain stops once the tag reads 3.
			advanceDigit();
			startFlip(false);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == toMiddleAnimation) {
			// As the top half starts to fall, the front bottom is hidden and given the next digit,
			// and the back top gets it too, so the halves not being animated already show the new
			// digit.
			frontDigit.getBottomDigitView().setVisibility(View.INVISIBLE);
			frontDigit.getTopDigitView().setVisibility(View.VISIBLE);
			setDigitImage(getDigitToShow(), false, frontDigit);
			setDigitImage(getDigitToShow(), true, backDigit);
		} else if (animation == fromMiddleAnimation) {
			// The front bottom, already loaded with the new digit, reappears as its animation
			// begins.
			frontDigit.getBottomDigitView().setVisibility(View.VISIBLE);
		}
	}
}
