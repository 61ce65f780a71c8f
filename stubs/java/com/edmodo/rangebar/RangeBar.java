/* Stand-in for the RangeBar fork's RangeBar (the published RangeBar lacks these members; not served). */
package com.edmodo.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of ticks, evenly spaced, each labelled with its value, and one or two thumbs. The values a
 * thumb can take run from each tick to the next in that segment's step (or are the ticks alone).
 * Values above maxValue can't be picked: dragging a thumb against that limit notifies
 * ThumbIncreaseBudgetObservable. A touch takes the nearest thumb, which follows the finger from
 * value to value; the left thumb never passes the right one. Before setup both readings are 0.
 */
public class RangeBar extends View {

    private static final int LIMITED_BAR_COLOR = Color.rgb(200, 200, 200);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float thumbRadius;
    private float extremityRadius;
    private float strokeWeight;
    private int startColor;
    private int endColor;
    private boolean twoThumbs;
    private Typeface typeface;
    private int[] ticks = new int[0];
    private boolean useShader;
    private int userType;

    /** Every value a thumb can take, ascending. */
    private final List<Integer> values = new ArrayList<>();
    /** Index in values of the highest value that may be picked. */
    private int limitIndex;
    private int leftIndex;
    private int rightIndex;

    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int draggedThumb = 0;
    private boolean limitReported = false;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * tickValues ascending; steps[i] the step from tick i to tick i + 1 (ignored when ticksOnly);
     * thumbs start at the first value and at maxValue. Without twoThumbs only the right thumb is
     * shown and the left one stays at the first value.
     */
    public void setup(float thumbRadius, float extremityRadius, float strokeWeight, int startColor, int endColor,
                      boolean twoThumbs, Typeface typeface, int[] tickValues, int[] steps, int maxValue,
                      boolean useShader, boolean ticksOnly, int userType) {
        this.thumbRadius = thumbRadius;
        this.extremityRadius = extremityRadius;
        this.strokeWeight = strokeWeight;
        this.startColor = startColor;
        this.endColor = endColor;
        this.twoThumbs = twoThumbs;
        this.typeface = typeface;
        this.ticks = tickValues.clone();
        this.useShader = useShader;
        this.userType = userType;

        values.clear();
        for (int i = 0; i < ticks.length; i++) {
            values.add(ticks[i]);
            if (!ticksOnly && i + 1 < ticks.length && i < steps.length && steps[i] > 0) {
                for (int v = ticks[i] + steps[i]; v < ticks[i + 1]; v += steps[i]) {
                    values.add(v);
                }
            }
        }
        leftIndex = 0;
        setMaxAllowedValue(maxValue);
        rightIndex = limitIndex;
        invalidate();
    }

    /**
     * Lets the thumbs go up to maxValue (at least the first value); a thumb above it comes down.
     */
    public void setMaxAllowedValue(int maxValue) {
        if (values.isEmpty()) {
            return;
        }
        limitIndex = 0;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) <= maxValue) {
                limitIndex = i;
            }
        }
        rightIndex = Math.min(rightIndex, limitIndex);
        leftIndex = Math.min(leftIndex, rightIndex);
        invalidate();
    }

    public int getMinValueSelectedByUser() {
        return values.isEmpty() ? 0 : values.get(leftIndex);
    }

    public int getMaxValueSelectedByUser() {
        return values.isEmpty() ? 0 : values.get(rightIndex);
    }

    /**
     * Puts the left thumb on the pickable value nearest to value; the right thumb moves up with
     * it if needed. Ignored on a single-thumb bar.
     */
    public void setMinValueSelectedByUser(int value) {
        if (values.isEmpty() || !twoThumbs) {
            return;
        }
        leftIndex = nearestIndex(value);
        rightIndex = Math.max(rightIndex, leftIndex);
        invalidate();
    }

    /**
     * Puts the right thumb on the pickable value nearest to value; the left thumb moves down with
     * it if needed.
     */
    public void setMaxValueSelectedByUser(int value) {
        if (values.isEmpty()) {
            return;
        }
        rightIndex = nearestIndex(value);
        leftIndex = Math.min(leftIndex, rightIndex);
        invalidate();
    }

    private int nearestIndex(int value) {
        int best = 0;
        for (int i = 1; i <= limitIndex; i++) {
            if (Math.abs(values.get(i) - value) < Math.abs(values.get(best) - value)) {
                best = i;
            }
        }
        return best;
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float barY() {
        return getPaddingTop() + thumbRadius;
    }

    /** The x of a value: ticks are evenly spaced, values in between proportionally. */
    private float xOf(int value) {
        if (ticks.length < 2) {
            return barLeft();
        }
        float spacing = (barRight() - barLeft()) / (ticks.length - 1);
        for (int i = 0; i + 1 < ticks.length; i++) {
            if (value <= ticks[i + 1]) {
                float fraction = (value - ticks[i]) / (float) (ticks[i + 1] - ticks[i]);
                return barLeft() + (i + Math.max(0f, fraction)) * spacing;
            }
        }
        return barRight();
    }

    /** The index of the value whose x is nearest to x, among all values. */
    private int indexAt(float x) {
        int best = 0;
        for (int i = 1; i < values.size(); i++) {
            if (Math.abs(xOf(values.get(i)) - x) < Math.abs(xOf(values.get(best)) - x)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values.isEmpty()) {
            return;
        }
        float y = barY();
        float limitX = xOf(values.get(limitIndex));
        float leftX = xOf(values.get(leftIndex));
        float rightX = xOf(values.get(rightIndex));
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWeight);
        paint.setColor(LIMITED_BAR_COLOR);
        canvas.drawLine(barLeft(), y, barRight(), y, paint);
        paint.setColor(startColor);
        canvas.drawLine(barLeft(), y, limitX, y, paint);
        if (useShader) {
            paint.setShader(new LinearGradient(barLeft(), y, barRight(), y, startColor, endColor, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(endColor);
        }
        canvas.drawLine(twoThumbs ? leftX : barLeft(), y, rightX, y, paint);
        paint.setShader(null);

        paint.setTypeface(typeface);
        paint.setTextSize(Math.max(thumbRadius * 0.6f, 1f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int tick : ticks) {
            float x = xOf(tick);
            paint.setColor(tick <= values.get(limitIndex) ? startColor : LIMITED_BAR_COLOR);
            canvas.drawCircle(x, y, extremityRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(tick), x, y + thumbRadius + paint.getTextSize(), paint);
        }

        if (twoThumbs) {
            drawThumb(canvas, leftX, y, draggedThumb == 1);
        }
        drawThumb(canvas, rightX, y, draggedThumb == 2);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        float radius = pressed ? thumbRadius : thumbRadius * 0.85f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWeight);
        paint.setColor(endColor);
        canvas.drawCircle(x, y, radius - strokeWeight / 2f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (values.isEmpty() || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedThumb = nearestThumb(x);
                limitReported = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private int nearestThumb(float x) {
        if (!twoThumbs) {
            return 2;
        }
        float leftX = xOf(values.get(leftIndex));
        float rightX = xOf(values.get(rightIndex));
        if (leftIndex == rightIndex) {
            return x < leftX ? 1 : 2;
        }
        return Math.abs(x - leftX) < Math.abs(x - rightX) ? 1 : 2;
    }

    private void moveThumb(float x) {
        int index = indexAt(x);
        if (index > limitIndex) {
            index = limitIndex;
            if (!limitReported && limitIndex < values.size() - 1) {
                limitReported = true;
                ThumbIncreaseBudgetObservable.getInstance().thumbPushedPastLimit(userType);
            }
        }
        if (draggedThumb == 1) {
            leftIndex = Math.min(index, rightIndex);
        } else {
            rightIndex = Math.max(index, twoThumbs ? leftIndex : 0);
        }
        invalidate();
    }
}
