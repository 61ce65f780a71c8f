/*
 * Loads a chat image into an ImageView off the main thread while coping with view reuse. A load
 * method first cancels any other task bound to the view, then sets an AsyncDrawable that holds a
 * placeholder bitmap and a weak link to the new task. The task reads the picture from
 * InternalStorageOperations in the background. Back on the main thread it shows the picture only
 * if the view still points at this task and its tag still equals tagId; when storage returns
 * nothing, Picasso downloads imageUrl into the supplied target.
 */
package pro.mitaza.takemeout.common.utils.asyncloading;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.ui.user.chat.adapter.AllChatsAdapter;
import pro.mitaza.takemeout.ui.user.chat.adapter.UserChatAdapter;

public class BitmapWorkerTask extends AsyncTask<Integer, Integer, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    private final WeakReference<Activity> activityRef;
    private final String cacheKey;
    private final String imageUrl;
    /**
     * Each constructor sets just one of these two targets, and showBitmap chooses the Picasso
     * target from whichever is non-null.
     */
    protected AllChatsAdapter.ViewHolder.CircleImageViewTarget circleTarget;
    protected UserChatAdapter.RetrieveUserProfilePicture profileTarget;
    /**
     * Must match the view's tag when the load finishes; if the view has since been given a
     * different tag, this result is dropped.
     */
    protected long tagId;

    /**
     * Does nothing when the same cacheKey is already loading into the view. Otherwise the drawable
     * is set before execute so getBitmapWorkerTask can find this task if the view is reused.
     * execute uses the serial executor, so these loads run one at a time.
     */
    public static void loadCircleImage(String cacheKey, String imageUrl, final AllChatsAdapter.ViewHolder.CircleImageViewTarget target,
                                       final ImageView mImageView, Bitmap bitmap, Activity activity, long tagId) {

        if (cancelPotentialWork(cacheKey, mImageView)) {

            final BitmapWorkerTask task = new BitmapWorkerTask(mImageView, cacheKey, target, imageUrl, activity, tagId);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(activity.getResources(), bitmap, task);
            mImageView.setImageDrawable(asyncDrawable);
            task.execute(0);
        }
    }

    /**
     * Same as loadCircleImage, except the download goes into a UserChatAdapter profile target.
     */
    public static void loadProfileImage(String cacheKey, String imageUrl, final UserChatAdapter.RetrieveUserProfilePicture target,
                                        final ImageView mImageView, Bitmap bitmap, Activity activity, long tagId) {

        if (cancelPotentialWork(cacheKey, mImageView)) {

            final BitmapWorkerTask task = new BitmapWorkerTask(mImageView, cacheKey, target, imageUrl, activity, tagId);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(activity.getResources(), bitmap, task);
            mImageView.setImageDrawable(asyncDrawable);
            task.execute(0);
        }
    }

    public BitmapWorkerTask(ImageView imageView, String cacheKey, AllChatsAdapter.ViewHolder.CircleImageViewTarget target, String imageUrl, Activity activityRef, long tagId) {

        imageViewRef = new WeakReference<ImageView>(imageView);
        this.cacheKey = cacheKey;
        this.imageUrl = imageUrl;
        this.tagId = tagId;
        this.activityRef = new WeakReference<Activity>(activityRef);
        this.circleTarget = target;
    }

    public BitmapWorkerTask(ImageView imageView, String cacheKey, UserChatAdapter.RetrieveUserProfilePicture target, String imageUrl, Activity activityRef, long tagId) {

        imageViewRef = new WeakReference<ImageView>(imageView);
        this.cacheKey = cacheKey;
        this.imageUrl = imageUrl;
        this.tagId = tagId;
        this.activityRef = new WeakReference<Activity>(activityRef);
        this.profileTarget = target;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {

        return loadBitmap(params);
    }

    /**
     * Runs on a worker thread; the params are ignored.
     */
    protected Bitmap loadBitmap(Integer... params) {

        Bitmap bitmap = InternalStorageOperations.getInstance().loadMatchedUserPicture(cacheKey, imageUrl);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        showBitmap(bitmap);
    }

    protected void showBitmap(Bitmap bitmap) {

        // Drops the result if the task was cancelled, for example by cancelPotentialWork for a
        // different key.
        if (isCancelled()) {

            return;
        }

        if (imageViewRef != null) {

            final ImageView mImageView = imageViewRef.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(mImageView);

            // The view may have been collected or given to another task; only the task currently
            // attached to the view may draw into it.
            if (this != bitmapWorkerTask || mImageView == null) {

                return;
            }

            try {

                // A tag that is null or not a Long throws here and is caught, so nothing is shown.
                // Example: tagId 7 against a view tag of 9 means the view now shows another item,
                // and the result is dropped.
                long tagIdFromView = (long) mImageView.getTag();

                if (tagIdFromView == this.tagId) {

                    if (bitmap != null) {

                        mImageView.setImageBitmap(bitmap);

                    } else {

                        // The length must exceed 1, so an empty or one-character URL falls through
                        // and the placeholder stays.
                        if (imageUrl != null && imageUrl.length() > 1) {

                            if (circleTarget != null) {

                                // The download goes into the supplied target rather than directly
                                // into the view.
                                Picasso.with(activityRef.get()).load(imageUrl).into(circleTarget);

                            } else if (profileTarget != null) {

                                Picasso.with(activityRef.get()).load(imageUrl).into(profileTarget);
                            }
                        }
                    }
                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the view's current task already loads the same cacheKey, so the caller
     * starts no duplicate. Otherwise it cancels, with interruption, any task for a different key
     * and returns true. Example: while key A loads, a request for A gives false; a request for B
     * cancels A and gives true.
     */
    public static boolean cancelPotentialWork(String cacheKey, ImageView imageView) {

        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {

            final String bitmapData = bitmapWorkerTask.cacheKey;

            if (bitmapData != null && cacheKey.equals(bitmapData)) {

                // The same work is already in progress.
                return false;
            }

            bitmapWorkerTask.cancel(true);
        }

        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable (setImageBitmap
     * replaces it after a load), or for a task already collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {

        if (imageView != null) {

            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {

                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Placeholder drawable that links a view to its task. It holds the task only weakly, and the
     * task holds the view weakly, so neither keeps the other alive.
     */
    static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapWorkerTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {

            super(res, bitmap);
            taskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getTask() {

            return taskRef.get();
        }
    }
}
