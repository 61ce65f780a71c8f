/*
 * Shows one digit image split into a top half and a bottom half, held in two equal-weight
 * ImageViews so a flip can animate each half on its own. A digit resource is decoded once and
 * downsampled toward digitHeight in ALPHA_8. The decoded image and both halves are kept in
 * CacheMemory under keys ending in the digit number. setDigitResource shows both halves, while
 * setTopDigit and setBottomDigit replace only one, so a caller can pair halves of different digits
 * during a flip. The tag setters record which digit each half shows.
 */
package com.mitaza.flipclock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DigitView extends LinearLayout {
	/**
	 * Prefixes for CacheMemory keys with the digit number appended, e.g. DIGITVIEW_TOP3 for the
	 * top half of 3.
	 */
	public static String cachePrefix = "DIGITVIEW";
	String bottomKey = "DIGITVIEW_BOTTOM";
	String topKey = "DIGITVIEW_TOP";
	private int digitHeight;
	private Bitmap digitBitmap;
	private ImageView topView;
	private ImageView bottomView;
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;

	public DigitView(Context context) {
		super(context);
		initViews();
	}

	public DigitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Target pixel height is 6% of the screen height less the status bar, e.g. (1920 - 60) *
		// 0.06 = 111.6, truncated to 111.
		digitHeight = (int) ((this.getContext().getResources()
				.getDisplayMetrics().heightPixels - WidgetFlipClock.getStatusBarHeight(getContext())) * 0.06);
		loadAttributes(attrs);
	}

	public DigitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}

	private void loadAttributes(AttributeSet attrs) {
		TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.DigitView, 0, 0);
		try {
			// Falls back to digit_0 when the src attribute is missing, and passes digit number 0,
			// so the result is cached under the keys for 0.
			setDigitResource(a.getResourceId(R.styleable.DigitView_src,
					R.drawable.digit_0), 0);
		} finally {
			a.recycle();
		}
		// setDigitResource above ran before the ImageViews existed, so showDigit returned early
		// and nothing is displayed until a later set call.
		initViews();
	}

	private void initViews() {
		topView = new ImageView(getContext());
		topView.setAdjustViewBounds(true);
		topView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Both halves get weight 1, so the LinearLayout shares its space between them equally
		// along its orientation.
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 0);
		topParams.weight = 1.0f;
		topView.setLayoutParams(topParams);

		bottomView = new ImageView(getContext());
		bottomView.setAdjustViewBounds(true);
		bottomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 0);
		bottomParams.weight = 1.0f;
		bottomView.setLayoutParams(bottomParams);

		Bitmap b = digitBitmap;

		addView(topView);
		addView(bottomView);
	}

	/**
	 * Each half is looked up in the cache by digit number first and cut from src only on a miss.
	 * Integer halving means an odd height such as 101 gives a top of rows 0-49 and a bottom of
	 * rows 50-99, dropping row 100.
	 */
	private void loadBitmaps(Bitmap src, int i) {
		topBitmap = CacheMemory.getInstance().getBitmap(topKey + i);
		if (topBitmap == null) {
			topBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight() / 2);
			CacheMemory.getInstance().cacheBitmap(topKey + i, topBitmap);
		}

		bottomBitmap = CacheMemory.getInstance().getBitmap(bottomKey + i);
		if (bottomBitmap == null) {
			bottomBitmap = Bitmap.createBitmap(src, 0, src.getHeight() / 2,
					src.getWidth(), src.getHeight() / 2);
			CacheMemory.getInstance().cacheBitmap(bottomKey + i, bottomBitmap);
		}
	}

	private void showDigit(int i) {
		// Guards calls made before initViews has run or before any bitmap was decoded.
		if (topView == null || bottomView == null || digitBitmap == null)
			return;
		loadBitmaps(digitBitmap, i);
		topView.setImageBitmap(topBitmap);
		bottomView.setImageBitmap(bottomBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.isInEditMode()) {
			topView.draw(canvas);
			bottomView.draw(canvas);
		}
	}

	public ImageView getTopDigitView() {
		return topView;
	}

	public ImageView getBottomDigitView() {
		return bottomView;
	}

	public int getTopTag() {
		// Unboxes the tag, so this throws if no tag has been set.
		return (Integer) topView.getTag();
	}

	public void setTopTag(int i) {
		topView.setTag(i);
	}

	public int getBottomTag() {
		return (Integer) bottomView.getTag();
	}

	public void setBottomTag(int i) {
		bottomView.setTag(i);
	}

	public void setDigitResource(int resId, int i) {
		digitBitmap = decodeDigit(getResources(), resId, digitHeight, i);
		showDigit(i);
	}

	/**
	 * Replaces only the top image and leaves the bottom one as it was, though loadBitmaps
	 * refreshes both bitmap fields.
	 */
	public void setTopDigit(int resId, int i) {
		digitBitmap = decodeDigit(getResources(), resId, digitHeight, i);
		loadBitmaps(digitBitmap, i);
		topView.setImageBitmap(topBitmap);
	}

	public void setBottomDigit(int resId, int i) {
		digitBitmap = decodeDigit(getResources(), resId, digitHeight, i);
		loadBitmaps(digitBitmap, i);
		bottomView.setImageBitmap(bottomBitmap);
	}

	public static Bitmap decodeDigit(Resources res, int resId, int reqHeight,
			int i) {
		// The key depends only on i, so once a digit is cached, later calls for it return that
		// bitmap whatever resId or reqHeight they pass.
		Bitmap bitmap = CacheMemory.getInstance().getBitmap(cachePrefix + i);
		if (bitmap == null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;

			// The first pass only fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			// reqHeight is passed as both the required width and the required height.
			options.inSampleSize = calculateInSampleSize(options, reqHeight,
					reqHeight);

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(res, resId, options);
			CacheMemory.getInstance().cacheBitmap(cachePrefix + i, bitmap);
		}
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles the factor while both scaled sides still exceed the request. For a 320x480 image
		// with 100 requested, factor 2 gives 160x240 and factor 4 gives 80x120, where the width no
		// longer exceeds 100, so 4 is returned. Every result is a power of two.
		if (height > reqHeight || width > reqWidth) {
			while ((height / inSampleSize) > reqHeight
					&& (width / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
