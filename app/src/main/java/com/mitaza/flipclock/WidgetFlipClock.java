/*
 * Counts down to an end date on four two-digit FlipClockViews for days, hours, minutes and
 * seconds. withEndDate must be given a future date before start runs. start shows the remaining
 * time at once without animation, then posts a ticker that redraws with flips every second on the
 * handler's thread. When the remaining time first goes negative while running, updateDisplay marks
 * the clock finished, notifies FlipClockOverObservable and stops the ticker. stop ends it early
 * and pauses the digit views. running, finished and ticker are the state that start, stop and the
 * ticker share.
 */
package com.mitaza.flipclock;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * Flip clock view.
 * 
 */
public class WidgetFlipClock extends FrameLayout {
	private FlipClockView daysView;
	private FlipClockView hoursView;
	private FlipClockView minutesView;
	private FlipClockView secondsView;
	/**
	 * Public, and assigned only when start runs, so they are null before that.
	 */
	public TextView separatorFirst;
	public TextView separatorSecond;

	private View clockLayout;

	/**
	 * true from start until stop or the end of the countdown; start refuses to run again while it
	 * is set.
	 */
	private boolean running;
	private Handler handler;
	private StoppableRun ticker;

	/**
	 * Set once the end date has passed; withEndDate with a future date clears it.
	 */
	public boolean finished = false;
	private Date endDate = null;

	public WidgetFlipClock(Context context) {
		super(context);
		// Handler() binds to the looper of the constructing thread, so the view must be built on a
		// thread that has one, normally the main thread.
		handler = new Handler();
		initViews();
	}

	public WidgetFlipClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		initViews();
	}

	public WidgetFlipClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
		initViews();
	}

	private void initViews() {
		clockLayout = inflate(getContext(), R.layout.widget_flip_clock, null);
		addView(clockLayout);

		daysView = (FlipClockView) clockLayout.findViewById(R.id.fcv_days);
		hoursView = (FlipClockView) clockLayout.findViewById(R.id.fcv_hours);
		minutesView = (FlipClockView) clockLayout.findViewById(R.id.fcv_minutes);
		secondsView = (FlipClockView) clockLayout.findViewById(R.id.fcv_seconds);
		ImageView dayindic = (ImageView) clockLayout.findViewById(R.id.fcv_dayindic);

		// Uses the same formula as DigitView, 6% of screen height less the status bar, e.g. (1920
		// - 60) * 0.06 = 111.
		int digHeight = (int) ((this.getContext().getResources()
				.getDisplayMetrics().heightPixels - getStatusBarHeight(getContext())) * 0.06);
		daysView.getLayoutParams().height = digHeight;
		hoursView.getLayoutParams().height = digHeight;
		minutesView.getLayoutParams().height = digHeight;
		secondsView.getLayoutParams().height = digHeight;
		dayindic.getLayoutParams().height = digHeight;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name, and returns 0 when it isn't
		// found.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.isInEditMode()) {
			clockLayout.draw(canvas);
		}
	}

	/**
	 * @param date
	 *            with values of end time.
	 * @return the same {@linkplain WidgetFlipClock} as a chain.
	 */
	public WidgetFlipClock withEndDate(Date date) {
		// A past date clears endDate, so start then logs and returns. finished is left unchanged.
		if (date.getTime() < System.currentTimeMillis()) {
			Log.e(WidgetFlipClock.class.getSimpleName(),
					"The end date has expired. Choose another end date.");
			endDate = null;
		} else {
			finished = false;
			endDate = date;
		}
		return this;
	}

	/**
	 * Start animations and update views.
	 */
	public void start() {
		// Looked up on every start, even when start then returns early.
		separatorFirst = (TextView) clockLayout.findViewById(R.id.fcv_separator1);
		separatorSecond = (TextView) clockLayout.findViewById(R.id.fcv_separator2);

		if (endDate == null) {
			Log.e(WidgetFlipClock.class.getSimpleName(),
					"End time is undefined. Please, call 'withEndValues(long timeInMillis)' before 'start()'.");
			return;
		}

		if (running) {
			Log.e(WidgetFlipClock.class.getSimpleName(),
					"Clock is in progress.");
			return;
		}

		running = true;
		if (daysView != null)
			daysView.resume();
		if (hoursView != null)
			hoursView.resume();
		if (minutesView != null)
			minutesView.resume();
		if (secondsView != null)
			secondsView.resume();

		// The first paint sets every digit directly, without flips, so the clock starts at the
		// right time.
		updateDisplay(new Date(System.currentTimeMillis()), false);
		
		// The old ticker is stopped so it can't repost itself beside the new one.
		if (ticker != null) {
			ticker.stop();
			ticker = null;
		}
		handler = new Handler();
		ticker = new StoppableRun() {
			@Override
			public void run() {
				updateDisplay(new Date(System.currentTimeMillis()), true);
				// Reposts every 1000 ms, and stops reposting once the clock is finished, after
				// stop, or after this ticker has been replaced.
				if (!finished && running && !isStopped()) {
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.post(ticker);
	}

	/**
	 * Stop refreshing display.
	 */
	public void stop() {
		running = false;
		if (ticker != null)
			ticker.stop();
		if (handler != null) {
			// Passing null removes every pending callback and message on this handler, including
			// the queued ticker.
			handler.removeCallbacksAndMessages(null);
		}
		if (daysView != null)
			daysView.pause();
		if (hoursView != null)
			hoursView.pause();
		if (minutesView != null)
			minutesView.pause();
		if (secondsView != null)
			secondsView.pause();
	}

	private void updateDisplay(Date now, boolean flip) {
		// Remaining time in ms, negative once endDate has passed.
		long milliUntilFinished = endDate.getTime() - now.getTime();
		// Fires once per countdown: finished blocks a second notification, and running must still
		// be set, so a stopped clock never reports completion.
		if (milliUntilFinished < 0 && !finished && running) {
			finished = true;
			FlipClockOverObservable.getInstance().notifyChanged();
			running = false;
			handler.removeCallbacksAndMessages(null);
		}

		// Splits the remainder one unit at a time. 90,061,000 ms gives 1 day with 3,661,000 left,
		// then 1 hour with 61,000 left, then 1 minute and 1 second.
		int days = (int) (milliUntilFinished / (24 * 60 * 60 * 1000));
		milliUntilFinished = milliUntilFinished % (24 * 60 * 60 * 1000);
		int hours = (int) (milliUntilFinished / (60 * 60 * 1000));
		milliUntilFinished = milliUntilFinished % (60 * 60 * 1000);
		int minutes = (int) (milliUntilFinished / (60 * 1000));
		milliUntilFinished = milliUntilFinished % (60 * 1000);
		int seconds = (int) (milliUntilFinished / 1000);

		// A remainder from -999 to -1 ms still gives all zeros. Further past the end, the negative
		// parts fail FlipClockView's range check and are logged, leaving the digits as they were.
		daysView.setTimeValue(days, 0, flip);
		hoursView.setTimeValue(hours, 1, flip);
		minutesView.setTimeValue(minutes, 2, flip);
		secondsView.setTimeValue(seconds, 3, flip);
	}

}
