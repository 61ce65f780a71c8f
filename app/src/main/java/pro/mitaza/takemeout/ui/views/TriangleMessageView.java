/*
 * Fills a triangle across the whole view in a chosen colour, pointing left or right according to
 * an XML attribute. On the base side, the base corners sit inset pixels beyond the canvas edge, so
 * the fill and its 2 px stroke reach fully to that edge. setBackground(int) changes only the
 * triangle colour and redraws.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import pro.mitaza.takemeout.R;

public class TriangleMessageView extends View {

    private boolean pointsLeft;
    private int color;
    private Paint paint;
    public final int inset = 2;

    public TriangleMessageView(Context context) {
        super(context);

        // With null attributes the styled-attribute lookup yields the defaults: dark grey and
        // pointing right.
        readAttributes(null);
    }

    public TriangleMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public TriangleMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleMessageView, 0, 0);

        try {
            this.color = a.getColor(R.styleable.TriangleMessageView_color, 0xFF444444);
            this.pointsLeft = a.getBoolean(R.styleable.TriangleMessageView_pointsLeft, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Point a;
        Point b;
        Point c;

        if (this.pointsLeft) {
            // For a 20x40 canvas, a left-pointing triangle has its tip at (0, 20) and its base
            // corners at x = 22.
            a = new Point(0, canvas.getHeight() / 2);
            b = new Point(canvas.getWidth() + inset, 0);
            c = new Point(canvas.getWidth() + inset, canvas.getHeight());
        } else {
            a = new Point(-inset, 0);
            b = new Point(canvas.getWidth(), canvas.getHeight() / 2);
            c = new Point(-inset, canvas.getHeight());
        }

        paint.setStrokeWidth(2);
        paint.setColor(this.color);
        // FILL_AND_STROKE with a 2 px stroke widens the filled shape by about 1 px on each side.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.lineTo(a.x, a.y);
        path.close();

        canvas.drawPath(path, paint);
    }

    /**
     * This overloads View.setBackground(Drawable); it changes only the triangle colour, not the
     * view's background.
     */
    public void setBackground(int color) {
        this.color = color;

        invalidate();
    }
}
