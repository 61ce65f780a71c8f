/* Stand-in for CWAC cam2's CameraActivity (not served; a camera is a device). */
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes a placeholder photo at once: a small JPEG written to the Uri it was given (the
 * IntentBuilder's to), optionally made known to the media store, then RESULT_OK with the Uri as
 * data. Without a Uri, or when it can't be written, it returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    private static final String EXTRA_FACING = "cwac_cam2_facing";
    private static final String EXTRA_UPDATE_MEDIA_STORE = "cwac_cam2_update_media_store";
    private static final String EXTRA_SKIP_CONFIRM = "cwac_cam2_skip_confirm";
    private static final String EXTRA_MIRROR_PREVIEW = "cwac_cam2_mirror_preview";
    private static final String EXTRA_DEBUG = "cwac_cam2_debug";
    private static final String EXTRA_ALLOW_SWITCH_FLASH_MODE = "cwac_cam2_allow_switch_flash_mode";
    private static final String EXTRA_DEBUG_SAVE_PREVIEW_FRAME = "cwac_cam2_debug_save_preview_frame";

    private static final int PHOTO_WIDTH = 480;
    private static final int PHOTO_HEIGHT = 640;

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder skipConfirm() {
            intent.putExtra(EXTRA_SKIP_CONFIRM, true);
            return this;
        }

        public IntentBuilder facing(Facing facing) {
            intent.putExtra(EXTRA_FACING, facing);
            return this;
        }

        public IntentBuilder mirrorPreview() {
            intent.putExtra(EXTRA_MIRROR_PREVIEW, true);
            return this;
        }

        public IntentBuilder to(Uri output) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public IntentBuilder updateMediaStore() {
            intent.putExtra(EXTRA_UPDATE_MEDIA_STORE, true);
            return this;
        }

        public IntentBuilder debug() {
            intent.putExtra(EXTRA_DEBUG, true);
            return this;
        }

        public IntentBuilder allowSwitchFlashMode() {
            intent.putExtra(EXTRA_ALLOW_SWITCH_FLASH_MODE, true);
            return this;
        }

        public IntentBuilder debugSavePreviewFrame() {
            intent.putExtra(EXTRA_DEBUG_SAVE_PREVIEW_FRAME, true);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /**
     * Finishes at once with a generated picture instead of opening a camera preview as the real
     * CameraActivity does. The facing, mirror, flash, confirm and debug extras are stored by the
     * builder but never read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null || !writePlaceholderPhoto(output)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_UPDATE_MEDIA_STORE, false) && "file".equals(output.getScheme())) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{output.getPath()},
                    new String[]{"image/jpeg"}, null);
        }
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }

    /**
     * A grey portrait with a lighter circle where a face would be.
     */
    private boolean writePlaceholderPhoto(Uri output) {
        // This is always a fixed 480 x 640 image, whatever camera or facing was asked for.
        Bitmap photo = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(96, 96, 96));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 200, 200));
        canvas.drawCircle(PHOTO_WIDTH / 2f, PHOTO_HEIGHT * 0.4f, PHOTO_WIDTH * 0.25f, paint);
        try {
            OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            if (out == null) {
                return false;
            }
            try {
                return photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            photo.recycle();
        }
    }
}
