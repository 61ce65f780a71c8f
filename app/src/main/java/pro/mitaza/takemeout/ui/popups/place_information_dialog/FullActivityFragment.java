/*
 * Shows a bitmap in a dialog with pinch zoom and closes it on a tap. newInstance keeps the bitmap
 * weakly and stores the tap flag in plain fields, and onCreateView reads both once. When the
 * bitmap is still reachable, onCreateView puts it in the ImageView, sizes the view to nine tenths
 * of the screen width and content height, and wraps it in a PhotoViewAttacher that handles the
 * tap. When the reference is missing or cleared, the inflated layout is returned empty and no tap
 * handler is set.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullActivityFragment extends DialogFragment {

    /**
     * Held weakly, so this fragment does not keep the bitmap alive; once it is collected,
     * onCreateView skips all image setup.
     */
    WeakReference<Bitmap> bitmapRef;
    /**
     * Only decides whether the bitmap is recycled before a tap dismisses the dialog; the tap
     * dismisses either way.
     */
    boolean closeOnTap;

    public static FullActivityFragment newInstance(Bitmap bitmap, boolean closeOnTap) {

        FullActivityFragment f = new FullActivityFragment();

        f.bitmapRef = new WeakReference<>(bitmap);
        f.closeOnTap = closeOnTap;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_full_activity, container, false);

        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

        // Both checks are needed: the reference is null when the instance did not come from
        // newInstance, and get() is null once the bitmap has been collected.
        if (bitmapRef != null && bitmapRef.get() != null) {
            imageView.setImageBitmap(bitmapRef.get());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int width = UtilityClass.getScreenWidth(getContext());
            int height = UtilityClass.getContentHeight(getContext());

            // Divides before multiplying, so the remainder is dropped first: a width of 1085 gives
            // 108 * 9 = 972.
            UtilityClass.setLayoutSize(imageView, width / 10 * 9, height / 10 * 9);
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Skips both the recycle and the dismiss when the fragment is no longer
                    // attached to an activity.
                    if (FullActivityFragment.this.getActivity() != null) {
                        if (closeOnTap) {
                            UtilityClass.recycleImageBitmap(imageView);
                        }
                        FullActivityFragment.this.dismiss();
                    }
                }
            });
        }

        return v;
    }
}
