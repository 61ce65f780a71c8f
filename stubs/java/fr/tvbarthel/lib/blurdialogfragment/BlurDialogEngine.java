/* Stand-in for BlurDialogFragment's BlurDialogEngine (not served). */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Blurs the activity behind a dialog: on resume it takes a picture of the activity's window,
 * scales it down by the down-scale factor, box-blurs it with the blur radius and lays it over the
 * window; on dismiss the picture fades out. The picture covers the window from the status bar
 * down (from below the action bar unless the action bar is blurred too), at most a px wide and
 * b px tall counted from the top of the screen (0: the window's own size).
 */
public class BlurDialogEngine {

    private static final String TAG = "BlurDialogEngine";
    private static final int FADE_DURATION = 300;

    /** Width in px of the blurred area; 0 for the window's width. */
    public int a;
    /** Height in px, from the top of the screen, of the blurred area; 0 for the window's height. */
    public int b;

    private Activity holdingActivity;
    private ImageView blurredBackgroundView;
    private int blurRadius = 4;
    private float downScaleFactor = 4.0f;
    private boolean debugEnabled = false;
    private boolean blurredActionBar = false;

    public BlurDialogEngine(Activity holdingActivity) {
        this.holdingActivity = holdingActivity;
    }

    public void debug(boolean enabled) {
        debugEnabled = enabled;
    }

    public void setBlurActionBar(boolean blurActionBar) {
        blurredActionBar = blurActionBar;
    }

    /**
     * 0 (or less): no blur.
     */
    public void setBlurRadius(int radius) {
        blurRadius = Math.max(radius, 0);
    }

    /**
     * Below 1: no down-scaling.
     */
    public void setDownScaleFactor(float factor) {
        downScaleFactor = Math.max(factor, 1.0f);
    }

    /**
     * Blurs when there is no picture yet, or again for a retained dialog, whose activity may be a
     * new one.
     */
    public void onResume(boolean retainedInstance) {
        if (blurredBackgroundView == null || retainedInstance) {
            removeBlurredView();
            blur();
        }
    }

    public void onDismiss() {
        final ImageView view = blurredBackgroundView;
        blurredBackgroundView = null;
        if (view != null) {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            }).start();
        }
    }

    public void onDestroy() {
        removeBlurredView();
        holdingActivity = null;
    }

    private void removeBlurredView() {
        if (blurredBackgroundView != null && blurredBackgroundView.getParent() instanceof ViewGroup) {
            ((ViewGroup) blurredBackgroundView.getParent()).removeView(blurredBackgroundView);
        }
        blurredBackgroundView = null;
    }

    private void blur() {
        if (holdingActivity == null || holdingActivity.getWindow() == null) {
            return;
        }
        View decor = holdingActivity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int top = Math.max(visible.top, 0);
        View content = holdingActivity.findViewById(android.R.id.content);
        if (!blurredActionBar && content != null) {
            int[] location = new int[2];
            content.getLocationInWindow(location);
            top = Math.max(top, location[1]);
        }
        int width = a > 0 ? Math.min(a, decor.getWidth()) : decor.getWidth();
        int bottom = b > 0 ? Math.min(b, decor.getHeight()) : decor.getHeight();
        if (width <= 0 || bottom - top <= 0) {
            return;
        }
        int smallWidth = Math.max(1, (int) (width / downScaleFactor));
        int smallHeight = Math.max(1, (int) ((bottom - top) / downScaleFactor));
        Bitmap picture = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.scale(1f / downScaleFactor, 1f / downScaleFactor);
        canvas.translate(0, -top);
        decor.draw(canvas);
        boxBlur(picture, blurRadius);

        blurredBackgroundView = new ImageView(holdingActivity);
        blurredBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredBackgroundView.setImageBitmap(picture);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, bottom - top);
        params.topMargin = top;
        blurredBackgroundView.setAlpha(0f);
        ((ViewGroup) decor).addView(blurredBackgroundView, params);
        blurredBackgroundView.animate().alpha(1f).setDuration(FADE_DURATION).start();
        if (debugEnabled) {
            Log.d(TAG, "Blurred " + width + "x" + (bottom - top) + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /**
     * A horizontal then a vertical running-average pass over each colour channel.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurPass(pixels, temp, w, h, radius, 1, w);
        blurPass(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each pixel with its radius neighbours along lines of length n (step apart),
     * for count lines (lineStep apart), edges clamped.
     */
    private static void blurPass(int[] in, int[] out, int n, int count, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(Math.max(i, 0), n - 1) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < n; i++) {
                out[base + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                int leaving = in[base + Math.max(i - radius, 0) * step];
                int entering = in[base + Math.min(i + radius + 1, n - 1) * step];
                sa += (entering >>> 24) - (leaving >>> 24);
                sr += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sg += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sb += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
