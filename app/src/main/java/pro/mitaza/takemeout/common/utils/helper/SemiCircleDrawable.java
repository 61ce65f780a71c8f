/*
 * Fills half of an oval inside its bounds, choosing the half by Direction. draw stretches the
 * canvas by two along one axis so that the full oval is twice the bounds' size on that axis. For
 * RIGHT and BOTTOM it shifts the oval back, then draws the 180-degree wedge that falls inside the
 * bounds. The paint is built once in the constructor, and setGradient swaps in a shader that later
 * draws use.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a half-height circle.
 */

public class SemiCircleDrawable extends Drawable {
    // Attributes -----------------------------------------------------------------------------------------------------
    private int color;
    private Direction direction;
    private Paint paint;
    private RectF arcBounds;

    // Constructors ---------------------------------------------------------------------------------------------------
    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public SemiCircleDrawable(int color, Direction direction) {
        super();
        this.color = color;
        this.direction = direction;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        arcBounds = new RectF();
    }

    // Public methods -------------------------------------------------------------------------------------------------
    public void setGradient(int height, int topColor, int bottomColor) {
        // The gradient is read in canvas coordinates at draw time, so the scaling and translation
        // in draw also apply to it.
        Shader shader = new LinearGradient(0, 0, 0, height, topColor, bottomColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        // Paired with restore at the end so the scale and translate do not leak into whatever
        // draws next on this canvas.
        canvas.save();

        Rect bounds = this.getBounds();

        // Scale the graphic so it looks a half circle
        if (direction == Direction.LEFT || direction == Direction.RIGHT) {
            // E.g. bounds 100 wide become a 200-pixel-wide oval, whose left half covers the
            // bounds.
            canvas.scale(2, 1);

            if (direction == Direction.RIGHT) {
                // The shift is in scaled units, so it moves the oval by bounds.right pixels: for
                // bounds 0..100 wide the oval spans -100..100 and its right half lands on 0..100.
                canvas.translate(-(bounds.right / 2), 0);
            }
        } else {
            canvas.scale(1, 2);

            if (direction == Direction.BOTTOM) {
                canvas.translate(0, -(bounds.bottom / 2));
            }
        }

        arcBounds.set(bounds);
        // Angles start at 3 o'clock and sweep clockwise: 90 to 270 is the left half, -180 to 0 the
        // top, 270 to 450 the right, and 0 to 180 the bottom.
        if (direction == Direction.LEFT) {
            canvas.drawArc(arcBounds, 90, 180, true, paint);
        } else if (direction == Direction.TOP) {
            canvas.drawArc(arcBounds, -180, 180, true, paint);
        } else if (direction == Direction.RIGHT) {
            canvas.drawArc(arcBounds, 270, 180, true, paint);
        } else if (direction == Direction.BOTTOM) {
            canvas.drawArc(arcBounds, 0, 180, true, paint);
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
