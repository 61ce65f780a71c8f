/*
 * Wraps a RecyclerView (child 0) and a footer view (child 1). Once the list is scrolled to its
 * last item, dragging upward moves both children up by the drag distance to reveal the footer. On
 * release or cancel, the pulled distance goes to the listener and both children animate back. A
 * scroll listener keeps atBottom current, and the children are rebound after every layout. Short
 * taps and the back key call hideKeyboard on the listener, so a listener must be set before either
 * can reach this view.
 */
package pro.mitaza.takemeout.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;

public class PullToRefresh extends FrameLayout implements View.OnTouchListener {
    /**
     * These flags stop a new return animation from starting while one is still running on the same
     * view.
     */
    boolean bottomAnimating = false, topAnimating = false;
    public boolean touching;
    /**
     * Starts true, so a pull is allowed before the first scroll callback updates it.
     */
    private boolean atBottom = true;
    private RecyclerView recyclerView;
    private OnPullToRefreshListener refreshListener;
    private int pullThreshold;
    private float touchStartY;
    private View bottomView;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // When no item is fully visible, for example a single item taller than the list, the
            // last partly visible position is used instead.
            int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

            if (lastVisible == -1) {
                lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

            // A positive direction asks whether the list can still scroll down; if it can, the
            // position is lowered so atBottom stays false, e.g. 8 instead of 9 with 10 items.
            if (PullToRefresh.this.recyclerView.canScrollVertically(2)) {
                lastVisible--;
            }

            int adapterCount = recyclerView.getAdapter().getItemCount();

            atBottom = lastVisible == adapterCount - 1;
        }
    };
    private long touchDownTime;
    /**
     * Extra distance allowed past the footer height before setPullOffset stops following the
     * finger.
     */
    private int extraSlack = 0;
    private float pullDistance = 0;

    public PullToRefresh(Context context) {
        super(context);
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after each layout; removing the scroll listener before adding it keeps a single
        // registration, and the zero-delta onScrolled call refreshes atBottom at once.
        bindChildViews();
    }

    private void bindChildViews() {
        recyclerView = (RecyclerView) getChildAt(0);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.onScrolled(recyclerView, 0, 0);
        recyclerView.setOnTouchListener(this);

        bottomView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            // Raw screen Y is used because the list is moved with setY during a pull, which would
            // shift view-relative coordinates.
            touchStartY = event.getRawY();
            touchDownTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - touchDownTime < UserChatActivity.TAP_WINDOW_MS) {
            // a short tap is passed on to the listener
            refreshListener.hideKeyboard();
            touching = false;
        }

        // This never intercepts; it only records the touch start and taps, so the children still
        // receive every event.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Positive when the finger moved up: a start of 800 and a current 700 give a pull of 100.
        float pullOffset = touchStartY - motionEvent.getRawY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchStartY = motionEvent.getRawY();
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                resetPosition(false);
                touchStartY = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                // At the bottom, an upward drag is consumed and moves the views; a downward drag
                // resets the start point, so a later upward pull is measured from there.
                if (atBottom) {
                    if (pullOffset > 0) {
                        touching = true;
                        setPullOffset(pullOffset);

                        return true;
                    } else {
                        touching = false;
                        touchStartY = motionEvent.getRawY();

                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                touching = false;
                resetPosition(false);
                touchStartY = 0;
                break;
        }
        Log.d("ee", "ee");
        // Unconsumed events go on to the RecyclerView's normal scrolling.
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            refreshListener.hideKeyboard();
            // The back key is reported as unhandled, so normal processing continues after the
            // keyboard is hidden.
            return false;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setPullOffset(float offset) {
        // Offsets beyond the footer height plus slack are ignored and the last position stays;
        // with a 120 px footer and no slack, 130 does nothing.
        if (offset <= bottomView.getHeight() + extraSlack) {
            // The footer's top sits offset pixels above the list's bottom edge, while the list
            // moves up by the same amount.
            bottomView.setY(recyclerView.getHeight() - offset);
            recyclerView.setY(-offset);

            pullDistance = offset;
        }
    }

    public void resetPosition(boolean fast) {
        if (refreshListener != null) {
            // The listener receives the distance before it is cleared, on every reset, including
            // cancel and a distance of 0.
            refreshListener.onPulled((int) pullDistance);
        }

        if (bottomView != null && recyclerView != null) {
            // A fast reset snaps into place, unless an animation already owns the view.
            if (fast && !bottomAnimating) {
                bottomView.setY(recyclerView.getHeight());
            } else if (!bottomAnimating) {
                bottomAnimating = true;
                bottomView
                        .animate()
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .y(recyclerView.getHeight())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The listener is removed because a view's animator keeps it, and
                                // later animate() calls would fire it again.
                                bottomView.animate().setListener(null);
                                bottomAnimating = false;
                            }
                        });
            }
        }

        if (recyclerView != null) {
            if (fast && !topAnimating) {
                recyclerView.setY(0);
            } else if (!topAnimating) {
                topAnimating = true;

                recyclerView
                        .animate()
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .y(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                recyclerView.animate().setListener(null);
                                topAnimating = false;
                            }
                        });
            }
        }

        pullDistance = 0;
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener, int threshold) {
        refreshListener = listener;
        // The threshold is only stored.
        pullThreshold = threshold;
    }

    public interface OnPullToRefreshListener {
        public void hideKeyboard();

        public void onPulled(int amount);
    }
}
