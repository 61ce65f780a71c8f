/*
 * Shows progress as the width of one child view, split into maxValue equal segments of the
 * measured width. Each measure pass recomputes the segment width and snaps the child to progress
 * times segment without animation. setValue instead animates from the current width through
 * ResizeWidthAnimation. The listener is called once on the first draw and once when each animation
 * reaches its end. New values are dropped while an animation is still running.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import pro.mitaza.takemeout.R;

public class SmoothProgressBar extends FrameLayout {

    private View progressView;
    private int maxValue = 6;
    private int segmentWidth = 0;
    private int progress = 0;
    private int progressDrawableRes;
    private int animationDuration = 1500;
    private OnProgressAnimationListener animationListener;
    /**
     * Makes the first draw report the initial progress to the listener once.
     */
    private boolean notifyPending = true;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private void createProgressView() {
        progressView = new View(getContext());

        // The bar starts at width 0 and full height; onMeasure sets its real width.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(layoutParams);

        progressView.setBackgroundResource(progressDrawableRes);
        addView(progressView);

        progressView.requestLayout();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SmoothProgressBar, 0, 0);

        try {
            maxValue = a.getInt(R.styleable.SmoothProgressBar_maxValue, 6);
            progressDrawableRes = a.getInt(R.styleable.SmoothProgressBar_progressDrawable, R.drawable.bar1);
            animationDuration = a.getInt(R.styleable.SmoothProgressBar_animationDuration, 1500);
            progress = a.getInt(R.styleable.SmoothProgressBar_progress, 0);
        } finally {
            a.recycle();
        }

        // An out-of-range initial progress is logged and replaced by 0.
        if (this.progress > this.maxValue || this.progress < 0) {
            Log.e(SmoothProgressBar.class.getSimpleName(), "Wrong value. Max value: " + maxValue + ". Min value: 0");
            this.progress = 0;
        }

        createProgressView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor the child is drawn by hand so the bar shows in previews.
        if (isInEditMode()) {
            progressView.draw(canvas);
        }

        if (notifyPending && animationListener != null) {
            animationListener.onProgressAnimated(this, progress);
            notifyPending = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Integer division: 500 px and 6 segments give 83 px each, so a full bar is 498 px.
        segmentWidth = getMeasuredWidth() / maxValue;

        // During an animation this call returns early, so remeasuring does not cut the animation
        // short.
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean animate) {
        // A value that arrives mid-animation is dropped, not queued.
        if (!isAnimationFinished()) {
            return;
        }

        this.progress = progress;

        if (animate) {
            progressView.clearAnimation();

            // The target width is fixed when the animation is built, using the segment width of
            // that moment.
            ResizeWidthAnimation animation = new ResizeWidthAnimation(progressView, progress, segmentWidth);
            animation.setDuration(animationDuration);
            animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_quint));

            progressView.startAnimation(animation);
        } else {
            progressView.getLayoutParams().width = progress * segmentWidth;
            progressView.requestLayout();
        }
    }

    public void setValue(int value) {
        if (value > maxValue || value < 0) {
            Log.e(SmoothProgressBar.class.getSimpleName(), "Wrong value. Max value: " + maxValue + ". Min value: 0");
            return;
        }

        setProgress(value, true);
    }

    public void setProgressDrawable(int resourceId) {
        progressView.setBackgroundResource(resourceId);
        progressView.requestLayout();
    }

    public void setProgressDrawable(Drawable drawable) {
        progressView.setBackground(drawable);
        progressView.requestLayout();
    }

    public boolean isAnimationFinished() {
        // Finished means no animation is attached or the attached one has reached its end.
        return progressView.getAnimation() == null || ((ResizeWidthAnimation) progressView.getAnimation()).finished;
    }

    public void setOnProgressAnimationListener(OnProgressAnimationListener listener) {
        animationListener = listener;
    }

    public interface OnProgressAnimationListener {
        public void onProgressAnimated(SmoothProgressBar progressBar, int progress);
    }

    public class ResizeWidthAnimation extends Animation {
        private int startWidth;
        private int targetWidth;
        private int progress;
        private View targetView;
        private boolean finished;

        public ResizeWidthAnimation(View view, int progress, int segmentWidth) {
            this.targetView = view;
            this.progress = progress;
            this.targetWidth = progress * segmentWidth;
            this.startWidth = view.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear between start and target at the interpolated time; from 83 to 249 at 0.5 this
            // gives 83 + 83 = 166.
            targetView.getLayoutParams().width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
            targetView.requestLayout();

            // Completion is judged by the animation reaching its end. The listener fires once.
            if (interpolatedTime >= 1.0f && !finished) {
                if (animationListener != null) {
                    // Reports the bar's progress field, which setProgress updated before the
                    // animation began.
                    animationListener.onProgressAnimated(SmoothProgressBar.this, SmoothProgressBar.this.progress);
                }
                finished = true;
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // True because the layout width changes, so the framework handles the view's bounds
            // while it runs.
            return true;
        }
    }
}
