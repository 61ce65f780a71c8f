/*
 * Draws a filled circle and a stored drawable over the inherited CircleImageView rendering, but
 * only while an image resource is held. setImageResource keeps the drawable in a field instead of
 * passing it to the parent class, so the image appears only through this onDraw.
 * clearImageDrawable removes the overlay, and setBackgroundColor recolours the circle, which
 * starts out white.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleBackgroundImageView  extends CircleImageView {
    /**
     * Set only by setImageResource and cleared by clearImageDrawable; while null, onDraw adds
     * nothing to the parent drawing.
     */
    private Drawable imageDrawable;
    private Paint backgroundPaint;

    public CircleBackgroundImageView(Context context) {
        super(context);
        initPaint();
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the circle paint changes; the parent method is not called, so the view's own
        // background stays untouched.
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // The drawable is only stored here and shows on the next onDraw pass.
        imageDrawable = ContextCompat.getDrawable(getContext(), resId);
    }

    public void clearImageDrawable() {
        imageDrawable = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageDrawable != null) {
            // The circle is centred with a radius of half the canvas width, then the drawable is
            // stretched over the whole canvas on top of it.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, backgroundPaint);

            imageDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

            imageDrawable.draw(canvas);
        }
    }
}
