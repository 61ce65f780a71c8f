package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shrinks its width to its widest line once the text wraps, so a wrapped message
 * leaves no empty strip on the right of its bubble.
 */
public class TightTextView extends TextView {

    public TightTextView(Context context) {
        super(context);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        // A single line already measures to its text, so only wrapped text is tightened.
        if (layout != null && layout.getLineCount() > 1) {
            float widestLine = 0;
            for (int line = 0; line < layout.getLineCount(); line++) {
                widestLine = Math.max(widestLine, layout.getLineWidth(line));
            }
            int width = (int) Math.ceil(widestLine) + getCompoundPaddingLeft() + getCompoundPaddingRight();
            if (width < getMeasuredWidth()) {
                setMeasuredDimension(width, getMeasuredHeight());
            }
        }
    }
}
