/*
 * An ImageView that takes its height from the parent's measure spec and sets its width from the
 * drawable's aspect ratio; with no drawable it measures as a plain ImageView.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView subclass that sizes its width to keep the drawable's aspect ratio at the measured height.
 */
public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidth = 0;
        int calculatedHeight = 0;

        Drawable drawable = getDrawable();

        if (drawable != null) {
            calculatedHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Rounds up; e.g. height 100 with a 300x200 drawable gives ceil(100*300/200) = 150.
            // The width spec is not consulted, so the width can exceed the space the parent
            // offered.
            calculatedWidth = (int) Math.ceil((float) calculatedHeight * drawable.getIntrinsicWidth()
                    / drawable.getIntrinsicHeight());
            setMeasuredDimension(calculatedWidth, calculatedHeight);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
