package pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

/**
 * Shows a picture with a square frame the user drags over it. "Use photo" cuts the framed square
 * out, leaves it in UserProfileManager.profileBitmap and finishes with result 1; cancel or back
 * finishes with RESULT_CANCELED and leaves profileBitmap alone.
 */
public class PhotoCropActivity extends Activity {

    /**
     * Result code the caller reads the cropped picture with.
     */
    public static final int RESULT_CROPPED = 1;

    private static final int REQUEST_CROP = 7;

    /**
     * The picture handed over by start. A bitmap is too large for an Intent extra, so it waits
     * here until onCreate takes it.
     */
    private static Bitmap pendingBitmap;

    private Bitmap sourceBitmap;
    private CropView cropView;

    /**
     * Opens the crop screen for the given picture; the result comes back to the activity's
     * onActivityResult.
     */
    public static void start(Activity activity, Bitmap bitmap) {
        pendingBitmap = bitmap;
        activity.startActivityForResult(new Intent(activity, PhotoCropActivity.class), REQUEST_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBitmap = (Bitmap) getLastNonConfigurationInstance();
        if (sourceBitmap == null) {
            sourceBitmap = pendingBitmap;
        }
        pendingBitmap = null;
        // Recreated after the process was lost, or started without a picture: nothing to crop.
        if (sourceBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_photo_crop);

        cropView = new CropView(this, sourceBitmap);
        ((FrameLayout) findViewById(R.id.photo_crop_container)).addView(cropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.photo_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect crop = cropView.getCropRect();
                UserProfileManager.getInstance().profileBitmap = Bitmap.createBitmap(sourceBitmap,
                        crop.left, crop.top, crop.width(), crop.height());
                setResult(RESULT_CROPPED);
                finish();
            }
        });
        findViewById(R.id.photo_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return sourceBitmap;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Draws the picture fitted into the view with the frame over it. The frame is kept in picture
     * pixels (a square as large as the picture's shorter side, centred at first), so the crop does
     * not depend on the view's size.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final int side;
        private int cropLeft;
        private int cropTop;
        private float lastX;
        private float lastY;
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF imageBounds = new RectF();

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            cropLeft = (bitmap.getWidth() - side) / 2;
            cropTop = (bitmap.getHeight() - side) / 2;
            shadePaint.setColor(Color.argb(150, 0, 0, 0));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        Rect getCropRect() {
            return new Rect(cropLeft, cropTop, cropLeft + side, cropTop + side);
        }

        /**
         * Screen pixels per picture pixel when the picture is fitted into the view.
         */
        private float scale() {
            return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            imageBounds.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            canvas.drawBitmap(bitmap, null, imageBounds, null);

            RectF frame = new RectF(left + cropLeft * scale, top + cropTop * scale,
                    left + (cropLeft + side) * scale, top + (cropTop + side) * scale);
            // Everything outside the frame is shaded.
            canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, frame.top, shadePaint);
            canvas.drawRect(imageBounds.left, frame.bottom, imageBounds.right, imageBounds.bottom, shadePaint);
            canvas.drawRect(imageBounds.left, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, imageBounds.right, frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float scale = scale();
                    if (scale > 0) {
                        moveFrame((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Moves the frame by the given picture pixels, stopping at the picture's edges.
         */
        void moveFrame(float dx, float dy) {
            cropLeft = Math.max(0, Math.min(bitmap.getWidth() - side, Math.round(cropLeft + dx)));
            cropTop = Math.max(0, Math.min(bitmap.getHeight() - side, Math.round(cropTop + dy)));
            invalidate();
        }
    }
}
