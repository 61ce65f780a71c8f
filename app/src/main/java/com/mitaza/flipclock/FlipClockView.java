/*
 * Shows a two-digit time component as a tens FlipDigitView and a units FlipDigitView inflated from
 * view_flip_clock. The timeType attribute, or a later setTimeType, gives each digit view its type
 * and position, which decide how it wraps while counting down. setTimeValue checks the value
 * against the type passed in, then splits it into the two digits and forwards the animate flag.
 * pause and resume are passed through to both digits.
 */
package com.mitaza.flipclock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class FlipClockView extends FrameLayout {
	private View clockLayout;
	/**
	 * Defaults to -1 when the attribute is missing, which matches none of the types 0-3.
	 */
	private int timeType = -1;

	private FlipDigitView firstDigitView;
	private FlipDigitView secondDigitView;

	public FlipClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FlipClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		clockLayout = inflate(getContext(), R.layout.view_flip_clock, null);
		addView(clockLayout);

		TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.FlipClockView, 0, 0);
		try {
			timeType = a.getInt(R.styleable.FlipClockView_timeType, -1);
		} finally {
			a.recycle();
		}

		firstDigitView = (FlipDigitView) clockLayout
				.findViewById(R.id.fdv_1);
		// true marks the tens position, whose wrap value depends on the type.
		firstDigitView.setDigitType(timeType, true);

		secondDigitView = (FlipDigitView) clockLayout
				.findViewById(R.id.fdv_2);
		secondDigitView.setDigitType(timeType, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.isInEditMode()) {
			clockLayout.draw(canvas);
		}
	}

	/**
	 * Sets type of clock.
	 * 
	 * @param type
	 *            0 - days, 1 - hours, 2 - minutes, 3 - seconds.
	 */
	public void setTimeType(int type) {
		this.timeType = type;
		firstDigitView.setDigitType(timeType, true);
		secondDigitView.setDigitType(timeType, false);
	}

	/**
	 * Pause animation.
	 */
	public void pause() {
		firstDigitView.pause();
		secondDigitView.pause();
	}

	/**
	 * Resume animation.
	 */
	public void resume() {
		firstDigitView.resume();
		secondDigitView.resume();
	}

	/**
	 * Set the new value.
	 * 
	 * @param value
	 *            new value.
	 * @param timeType
	 *            0 - days, 1 - hours, 2 - minutes, 3 - seconds.
	 * @param animate
	 *            true if need set new value with animation.
	 */
	public void setTimeValue(int value, int timeType, boolean animate) {
		if (isValidValue(timeType, value)) {
			// Splits e.g. 47 into 4 for the tens view and 7 for the units view.
			firstDigitView.setDigit(value / 10, animate);
			secondDigitView.setDigit(value % 10, animate);
		} else
			Log.e(FlipClockView.class.getSimpleName(), "Wrong value: " + value);
	}

	private boolean isValidValue(int timeType, int value) {
		// Checks against the timeType argument, not the field, so the caller's type decides the
		// range. Any type outside 0-3 is rejected without a log of its own.
		switch (timeType) {
		case 0:
			if (value >= 0 && value <= 365)
				return true;
			else {
				Log.e(FlipClockView.class.getSimpleName(), "Wrong value: "
						+ value
						+ ". Max value: 365");
				return false;
			}
		case 1:
			if (value >= 0 && value <= 23)
				return true;
			else {
				Log.e(FlipClockView.class.getSimpleName(), "Wrong value: "
						+ value
						+ ". Max value: 23");
				return false;
			}
		case 2:
			if (value >= 0 && value <= 59)
				return true;
			else {
				Log.e(FlipClockView.class.getSimpleName(), "Wrong value: "
						+ value
						+ ". Max value: 59");
				return false;
			}
		case 3:
			if (value >= 0 && value <= 59)
				return true;
			else {
				Log.e(FlipClockView.class.getSimpleName(), "Wrong value: "
						+ value
						+ ". Max value: 59");
				return false;
			}
		default:
			return false;
		}
	}

}
