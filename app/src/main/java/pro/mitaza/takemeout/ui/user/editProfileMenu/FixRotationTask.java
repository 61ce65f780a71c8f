/*
 * Loads an image file on a background thread, corrects its orientation through
 * ImageUtils.loadBitmapWithOrientation and passes the bitmap to an OnRotationFixedListener on the
 * main thread. The three-argument constructor leaves outputFile null, and ImageUtils decides what
 * that means.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

import pro.mitaza.takemeout.common.utils.helper.ImageUtils;

public class FixRotationTask extends AsyncTask<Void, Void, Bitmap> {

    private OnRotationFixedListener listener;
    private Context context;
    private File sourceFile;
    private File outputFile;

    public FixRotationTask(Context context, File sourceFile, File outputFile, OnRotationFixedListener listener) {
        this.sourceFile = sourceFile;
        this.outputFile = outputFile;
        this.context = context;
        this.listener = listener;
    }

    public FixRotationTask(Context context, File sourceFile, OnRotationFixedListener listener) {
        this.sourceFile = sourceFile;
        this.outputFile = null;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return rotateImage(params);
    }

    /**
     * params is unused. The result goes unchanged to onPostExecute.
     */
    protected Bitmap rotateImage(Void[] params) {
        Bitmap fixedImageBitmap = ImageUtils.loadBitmapWithOrientation(sourceFile, outputFile, context);

        return fixedImageBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap fixedImageBitmap) {
        deliverResult(fixedImageBitmap);
    }

    /**
     * listener must be non-null, since it is called without a check.
     */
    protected void deliverResult(Bitmap fixedImageBitmap) {
        super.onPostExecute(fixedImageBitmap);
        listener.onRotationFixed(fixedImageBitmap);
    }

    /**
     * AsyncTask calls this instead of onPostExecute for a cancelled task, so the listener gets
     * exactly one of its two callbacks.
     */
    @Override
    protected void onCancelled() {
        listener.onRotationCancelled();
    }
}
