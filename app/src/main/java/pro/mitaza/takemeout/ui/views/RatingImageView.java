/*
 * Draws a CircleImageView with a round rating badge at its lower right. The badge is a white disc,
 * a smaller disc in the configured colour, and the rating text in white. Colour, rating text and
 * ring width come from XML attributes in the constructor and can be changed later through setters
 * that redraw. The same colour is also used as the border of the main circle.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.mitaza.takemeout.R;

public class RatingImageView extends CircleImageView
{
    private Paint paint;
    private int color;
    private String rating;
    private float ratingBorderWidth;

    public RatingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        readAttributes(attrs);
    }

    public RatingImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatingImageView, 0, 0);

        try
        {
            // Attribute defaults apply when the XML leaves them out; the border width falls back
            // to 3 px.
            color = a.getColor(R.styleable.RatingImageView_color, 0xFFB98B30);
            rating = a.getString(R.styleable.RatingImageView_ratingNum);
            ratingBorderWidth = a.getDimension(R.styleable.RatingImageView_borderRatingWidth, 3);
        }
        finally
        {
            a.recycle();
        }

        initPaint();
    }

    private void initPaint()
    {
        setBorderColor(color);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Badge geometry on a 120 px wide canvas: radius 30, centre x = 120 - 40 + 30 = 110,
        // centre y = height - 30.
        float radius = canvas.getWidth() / 4f;
        float xPos = (canvas.getWidth() - canvas.getWidth() / 3) + radius;
        float yPos = (canvas.getHeight() - radius);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        canvas.drawCircle(xPos, yPos, radius, paint);
        paint.setColor(color);
        // Drawing the coloured disc smaller by ratingBorderWidth leaves a white ring of that
        // width.
        canvas.drawCircle(xPos, yPos, radius - ratingBorderWidth, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        // Text size is 1.5 times the radius, and the baseline sits half a radius below the centre,
        // so the glyphs roughly centre in the disc.
        paint.setTextSize(radius * 1.5f);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(2131558406));
        paint.setTypeface(font);
        // The rating must be set, by attribute or setRating, before the view draws, since it is
        // measured and drawn directly.
        float textWidth = paint.measureText(rating);
        canvas.drawText(rating, xPos - textWidth / 2f, yPos + radius / 2, paint);
    }

    public void setColor(int color)
    {
        this.color = color;

        // Keeps the main circle's border in the same colour as the badge.
        setBorderColor(color);
        invalidate();
    }

    public int getColor()
    {
        return color;
    }

    public void setRating(String rating)
    {
        this.rating = rating;

        invalidate();
    }

    public String getRating()
    {
        return rating;
    }

    public void setRatingBorderWidth(int width)
    {
        ratingBorderWidth = width;

        invalidate();
    }

    public float getRatingBorderWidth()
    {
        return ratingBorderWidth;
    }
}
