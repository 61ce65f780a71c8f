/*
 * Each Uri kind gets its own lookup. Document Uris are sorted by provider authority and turned
 * into a path or a media or downloads row. Other content Uris are queried as they are, and file
 * Uris already carry the path. Every content lookup goes through getDataColumn, which reads the
 * DATA column of the first row and closes its cursor.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a content or file Uri from the gallery, the document picker or the camera into a file
 * path. Returns null when the Uri names no local file.
 */
public final class PathFinder {

    public static String getPath(Context context, Uri uri) {
        // isDocumentUri exists only from KitKat on, so the version test comes first and older
        // devices fall through to the scheme checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/photo.jpg" lies on the primary external storage.
                String[] split = documentId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    // A volume other than "primary" skips this return and ends at the final null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (documentId.startsWith("raw:")) {
                    // Drops the 4-character "raw:" prefix, so "raw:/sdcard/Download/a.pdf" gives
                    // "/sdcard/Download/a.pdf".
                    return documentId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42" is row 42 of the images table.
                String[] split = documentId.split(":");
                // Stays null for any type other than image, video or audio, and getDataColumn then
                // returns null.
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // Only the first row is read; a null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no such column, which is mapped to
                // null.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } finally {
            // Runs on both the return above and a thrown query error, so the cursor is closed
            // either way.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
