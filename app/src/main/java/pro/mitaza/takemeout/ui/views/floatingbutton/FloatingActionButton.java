package pro.mitaza.takemeout.ui.views.floatingbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button: a background drawable (a round badge) in the square of the circle, over a soft
 * round shadow, with an icon in its centre. The circle sits at the top of the view; shadowSize
 * pixels below it are the shadow.
 */
public class FloatingActionButton extends View {

    /**
     * Height of the shadow below the circle, in pixels. Callers shift content drawn over the
     * circle up by this amount to centre it on the circle.
     */
    public float shadowSize;

    /**
     * Diameter of the circle plus its shadow. 0 uses the smaller side of the view.
     */
    private int circleSize;

    /**
     * Size of the icon's square. 0 uses half the circle.
     */
    private int iconSize;

    private Drawable background;
    private Drawable icon;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadowSize = 2 * getResources().getDisplayMetrics().density;
        shadowPaint.setColor(Color.argb(64, 0, 0, 0));
    }

    /**
     * 0 removes the background.
     */
    public void setBackgroundRessource(int resId) {
        background = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * 0 removes the icon, leaving the bare circle.
     */
    public void setIcon(int resId) {
        icon = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setIconSize(int size) {
        iconSize = size;
        invalidate();
    }

    public void setCircleSize(int size) {
        circleSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = circleSize > 0 ? circleSize : Math.min(getWidth(), getHeight());
        int diameter = (int) (size - shadowSize);
        if (diameter <= 0) {
            return;
        }
        int left = (getWidth() - diameter) / 2;
        int top = (getHeight() - size) / 2;
        float radius = diameter / 2f;

        canvas.drawCircle(left + radius, top + radius + shadowSize, radius, shadowPaint);
        if (background != null) {
            background.setBounds(left, top, left + diameter, top + diameter);
            background.draw(canvas);
        }
        if (icon != null) {
            int side = Math.min(iconSize > 0 ? iconSize : diameter / 2, diameter);
            int iconLeft = left + (diameter - side) / 2;
            int iconTop = top + (diameter - side) / 2;
            icon.setBounds(iconLeft, iconTop, iconLeft + side, iconTop + side);
            icon.draw(canvas);
        }
    }
}
