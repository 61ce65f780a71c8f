/*
 * Draws a black right triangle in the top-left corner, with both legs half the view width; the
 * height is not used. A new Path and Paint are made on every draw.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleShapeView extends View
{
    public TriangleShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A 100 px wide view gives legs of 50 px, along the top edge and down the left edge.
        int triangleSide = getWidth() / 2;
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(triangleSide, 0);
        path.lineTo(0, triangleSide);
        path.lineTo(0, 0);
        path.close();

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);
    }
}
