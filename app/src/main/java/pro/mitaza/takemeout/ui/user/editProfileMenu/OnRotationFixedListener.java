/*
 * Called by FixRotationTask on the main thread with either the corrected bitmap or notice of
 * cancellation.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu;

import android.graphics.Bitmap;

public interface OnRotationFixedListener {

    void onRotationFixed(Bitmap fixedImageBitmap);

    void onRotationCancelled();

}
