/* Stand-in for OverScroll decor's OverScrollDecoratorHelper (not served). */
package me.everything.android.ui.overscroll;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Pulling a pager past its first or last page drags the pager along by a third of the pull; on
 * release it springs back.
 */
public final class OverScrollDecoratorHelper {

    private static final float RESISTANCE = 3f;
    private static final int BOUNCE_BACK_DURATION = 300;

    private OverScrollDecoratorHelper() {
    }

    /**
     * Returns nothing here, whereas the library's method returns the decorator it attaches, which
     * callers can use to detach it or to listen for over-scroll state.
     */
    public static void setUpOverScroll(final ViewPager viewPager) {
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            private float lastX;
            private boolean dragging = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        dragging = true;
                        viewPager.animate().cancel();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            lastX = event.getX();
                            dragging = true;
                        }
                        float dx = event.getX() - lastX;
                        lastX = event.getX();
                        float translation = viewPager.getTranslationX();
                        boolean atStart = viewPager.getAdapter() == null || viewPager.getCurrentItem() == 0;
                        boolean atEnd = viewPager.getAdapter() == null
                                || viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;
                        boolean pullingPastStart = atStart && (translation > 0 || (translation == 0 && dx > 0));
                        boolean pullingPastEnd = atEnd && (translation < 0 || (translation == 0 && dx < 0));
                        if (pullingPastStart || pullingPastEnd) {
                            float next = translation + dx / RESISTANCE;
                            // The drag never crosses back over the resting place.
                            if ((pullingPastStart && next < 0) || (pullingPastEnd && next > 0)) {
                                next = 0;
                            }
                            viewPager.setTranslationX(next);
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        if (viewPager.getTranslationX() != 0) {
                            viewPager.animate().translationX(0).setDuration(BOUNCE_BACK_DURATION)
                                    .setInterpolator(new DecelerateInterpolator()).start();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
