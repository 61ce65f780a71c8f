/* Stand-in for AndroidSwipeLayout's SwipeLayout (not served). */
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The last child is the surface; the others are the bottom view, at the right edge. Dragging the
 * surface to the left shows the bottom view: released past half its width the layout opens, else
 * it closes. In PullOut mode the bottom view moves in with the surface, in LayDown mode it lies
 * still under it. Listeners hear onOpen and onClose when the layout comes to rest in the other
 * state.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    /**
     * Has only the two callbacks, while the library's listener also has onStartOpen, onStartClose,
     * onUpdate and onHandRelease.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int SETTLE_DURATION = 200;

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    /** The state the layout last came to rest in. */
    private boolean opened = false;
    /** The surface's left edge: 0 closed, minus the bottom view's width open. */
    private int surfaceOffset = 0;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private int downOffset;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        layoutChildren();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void open(boolean smooth, boolean notify) {
        settle(true, smooth, notify);
    }

    public void close(boolean smooth, boolean notify) {
        settle(false, smooth, notify);
    }

    private int bottomWidth() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!dragging && (settleAnimator == null || !settleAnimator.isRunning())) {
            surfaceOffset = opened ? -bottomWidth() : 0;
        }
        layoutChildren();
    }

    /**
     * Bottom views are only ever placed at the right edge. The library also lets them sit at the
     * left, top or bottom edge.
     */
    private void layoutChildren() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < count - 1; i++) {
            View bottomView = getChildAt(i);
            int bottomViewWidth = bottomView.getMeasuredWidth();
            int bottomLeft = showMode == ShowMode.PullOut ? width + surfaceOffset : width - bottomViewWidth;
            bottomView.layout(bottomLeft, 0, bottomLeft + bottomViewWidth, height);
        }
        getChildAt(count - 1).layout(surfaceOffset, 0, surfaceOffset + width, height);
    }

    private void moveSurfaceTo(int offset) {
        surfaceOffset = Math.max(-bottomWidth(), Math.min(0, offset));
        layoutChildren();
    }

    private void settle(final boolean toOpen, boolean smooth, final boolean notify) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        int target = toOpen ? -bottomWidth() : 0;
        if (!smooth || surfaceOffset == target) {
            moveSurfaceTo(target);
            rest(toOpen, notify);
            return;
        }
        settleAnimator = ValueAnimator.ofInt(surfaceOffset, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSurfaceTo((Integer) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    rest(toOpen, notify);
                }
            }
        });
        settleAnimator.start();
    }

    private void rest(boolean nowOpen, boolean notify) {
        boolean changed = nowOpen != opened;
        opened = nowOpen;
        if (notify && changed) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (nowOpen) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(event);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(event)) {
                    moveSurfaceTo(downOffset + (int) (event.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (surfaceOffset < -bottomWidth() / 2) {
                        open(true, true);
                    } else {
                        close(true, true);
                    }
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downOffset = surfaceOffset;
        dragging = false;
    }

    /**
     * A drag starts once the finger went further sideways than the touch slop and than it went
     * up or down.
     */
    private boolean checkDragStart(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (settleAnimator != null) {
                settleAnimator.cancel();
            }
            downX = event.getX();
            downOffset = surfaceOffset;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
