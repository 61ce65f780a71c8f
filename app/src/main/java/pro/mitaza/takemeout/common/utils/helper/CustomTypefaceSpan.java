/*
 * A span that applies a given Typeface both when drawing and when measuring text. When the text's
 * previous style asks for bold or italic that the new typeface lacks, it imitates them with paint
 * flags.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A style span to change the font style of a portion of text.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the styles the old paint had that the new typeface does not supply; e.g. old
        // BOLD_ITALIC (3) with a BOLD typeface (1) gives 3 & ~1 = 2, so only italic is imitated.
        int fakeStyle = oldStyle & ~tf.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        // Set last so that the old style above is read before it is replaced.
        paint.setTypeface(tf);
    }
}
