package pro.mitaza.takemeout.common.utils.helper;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Allows resetting the view transformations.
 */
public final class ViewHelper {
    public static void resetViewTransforms(View view) {

        ViewCompat.c(view, 1.0f);
        ViewCompat.h(view, 1.0f);
        ViewCompat.g(view, 1.0f);
        ViewCompat.b(view, 0.0f);
        ViewCompat.a(view, 0.0f);
        ViewCompat.d(view, 0.0f);
        ViewCompat.f(view, 0.0f);
        ViewCompat.e(view, 0.0f);
        // The pivot comes from the measured size, so it is 0 before the first measure pass;
        // integer division gives 50 for a height of 101.
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.i(view, view.getMeasuredWidth() / 2);
        ViewCompat.p(view).a((Interpolator) null);
    }
}
