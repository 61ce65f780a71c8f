/*
 * Keeps an ImageView in matrix mode and, on every frame change, scales its drawable uniformly so
 * it covers a target size given by setTargetSize rather than the view's own bounds. The scale is
 * anchored at the top-left origin, so whatever overflows is cut off at the right or bottom edge.
 * Until a target size is set, the computed scale is not positive and the matrix is left as it was.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomCropView extends ImageView {
    public boolean scaleEnabled = false;
    /**
     * Target size from setTargetSize; both stay 0 until it is called, which keeps setFrame from
     * scaling.
     */
    int viewWidth;
    int viewHeight;

    public BottomCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewWidth = 0;
        viewHeight = 0;
        initScaleType();
    }

    public BottomCropView(Context context) {
        super(context);
        viewWidth = 0;
        viewHeight = 0;
        initScaleType();
    }

    public BottomCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewWidth = 0;
        viewHeight = 0;
        initScaleType();
    }

    private void initScaleType() {
        // MATRIX mode is required for setImageMatrix in setFrame to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setTargetSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final Matrix matrix = getImageMatrix();
        final float scale;

        final int viewWidth = this.viewWidth - getPaddingLeft() - getPaddingRight();
        final int viewHeight = this.viewHeight - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = getDrawable().getIntrinsicWidth();
        final int drawableHeight = getDrawable().getIntrinsicHeight();

        // Cross-multiplied aspect comparison; a 400x200 drawable against a 100x100 target gives
        // 40000 > 20000, so it is scaled by height to 200x100 and the extra width is cropped on
        // the right.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        // A zero or negative scale, from an unset target or padding larger than the target, leaves
        // the matrix unchanged.
        if (scale > 0) {
            matrix.setScale(scale, scale, 0, 0);
        }

        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
