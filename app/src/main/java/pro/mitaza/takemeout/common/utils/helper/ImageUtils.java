package pro.mitaza.takemeout.common.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;

/**
 * Static helper class for complicated image operations.
 */
public class ImageUtils {

    /**
     * Returns null when every attempt fails. decodeFile reports an unreadable file by returning
     * null rather than throwing.
     */
    public static Bitmap loadBitmap(String filePath, Context context) {
        Bitmap bitmap = null;
        try {
            // Load the bitmap on full scale
            bitmap = BitmapFactory.decodeFile(filePath);
            // If that fails, load on half of original size
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // inSampleSize 2 halves each side, a quarter of the pixels; 4 below gives a
                // sixteenth, so 4000x3000 becomes 1000x750.
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        } catch (OutOfMemoryError outOfMem) {
            // If we're out of memory, try to load on a quarter of original size
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Exception | OutOfMemoryError e) {
                UtilityClass.trackUserAction(context, Constant.ERROR_DECODING_BITMAP + " " + filePath);
                e.printStackTrace();
                System.gc();
                InternalStorageOperations.getInstance().trimCache();
            }
        } catch (Exception e) {
            // If loading fails, report it
            UtilityClass.trackUserAction(context, Constant.ERROR_DECODING_BITMAP + " " + filePath);
            e.printStackTrace();
            // Try to collect some junk
            System.gc();
            // Clear the cache directory
            InternalStorageOperations.getInstance().trimCache();
        }

        return bitmap;
    }

    /**
     * getPath and getAbsolutePath differ only for relative paths, so the retry only changes
     * anything for those. file must not be null.
     */
    public static Bitmap loadBitmapWithFallback(File file, Context context) {
        Bitmap bitmap = loadBitmap(file.getPath(), context);
        // If still fails, try full path
        if (bitmap == null) {
            UtilityClass.trackUserAction(context, Constant.ERROR_LOADING_BITMAP + " " + file.getPath());
            bitmap = loadBitmap(file.getAbsolutePath(), context);
            // If that also fails, do nothing, but check the file existence
            if (bitmap == null) {
                UtilityClass.trackUserAction(context, Constant.ERROR_LOADING_BITMAP + " " + file.getAbsolutePath());
                if (file.exists()) {
                    UtilityClass.trackUserAction(context, Constant.BITMAP_FILE_EXISTS);
                } else {
                    UtilityClass.trackUserAction(context, Constant.BITMAP_FILE_NOT_EXISTS);
                }
            }
        }

        return bitmap;
    }

    /**
     * Load a bitmap from a file and get its orientation.
     *
     * @param file Original file that holds the image.
     * @param fallbackFile Optional, this file will be used instead of the original file if loading the original fails.
     * @return A rotated bitmap if the Exif data was available, and the original bitmap otherwise.
     */
    public static Bitmap loadBitmapWithOrientation(File file, File fallbackFile, Context context) {
        Bitmap bitmap = loadBitmapWithFallback(file, context);
        // Use the fallback picture file only if the original is damaged
        if (bitmap == null && fallbackFile != null) {
            bitmap = loadBitmapWithFallback(fallbackFile, context);
            // Reassigned so the EXIF data is read from the file that was actually decoded.
            file = fallbackFile;
        }

        // Rotate the image if the exif information is available.
        ExifInterface exifInfo = null;
        try {
            exifInfo = new ExifInterface(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unreadable EXIF leaves 0, which matches no rotation case and returns the bitmap
        // unchanged.
        int exif = 0;

        if (exifInfo != null) {
            exif = exifInfo.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        Matrix matrix = new Matrix();
        // default shares the NORMAL branch: unknown orientations return the bitmap as loaded,
        // possibly null.
        switch (exif) {

            // Default Rotations
            default:
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // -90 is the same turn as 270.
                matrix.setRotate(-90);
                break;

            // Mirrored Rotations
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Flip vertical is built as a 180 turn followed by a horizontal mirror.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        }

        // Nothing to rotate if no bitmap could be loaded
        if (bitmap == null) {
            return null;
        }

        // filter=true smooths the transformed pixels. The source is recycled only after the copy
        // succeeds, so the caller gets a new bitmap.
        try {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            UtilityClass.trackUserAction(context, Constant.ERROR_ROTATING_BITMAP);
            return null;
        }
    }
}
