/*
 * Returns a view to its untransformed state: full alpha, unit scale, no translation or rotation,
 * pivot at its centre, and no interpolator on its property animator.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Allows resetting the view transformations.
 */
public final class ViewHelper {
    public static void resetViewTransforms(View view) {

        ViewCompat.setAlpha(view, 1.0f);
        ViewCompat.setScaleY(view, 1.0f);
        ViewCompat.setScaleX(view, 1.0f);
        ViewCompat.setTranslationY(view, 0.0f);
        ViewCompat.setTranslationX(view, 0.0f);
        ViewCompat.setRotation(view, 0.0f);
        ViewCompat.setRotationY(view, 0.0f);
        ViewCompat.setRotationX(view, 0.0f);
        // Uses the measured size, so before the first measure both pivots become 0, the top-left
        // corner.
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator((Interpolator) null);
    }
}
