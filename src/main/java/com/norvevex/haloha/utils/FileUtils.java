/*
 * Turns a Uri into a file system path. getPath first handles document URIs from the system picker
 * by their authority, mapping each to a storage path or to a content URI, and passes every other
 * URI to getRealFilePath, which returns file paths as they are and queries content URIs. Every
 * content lookup ends in getDataColumn, which reads the DATA column of the first matching row and
 * closes its cursor.
 */
package com.norvevex.haloha.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves content and file URIs (gallery picks, crop results) to file system paths.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The path of a file or content URI, or null when the provider has none. A URI without a
     * scheme is taken as a path.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return getDataColumn(context, uri, null, null);
        }
        // Other schemes, such as http, have no local path.
        return null;
    }

    /**
     * Like getRealFilePath, and also resolves the document URIs of the system picker (external
     * storage, downloads and media documents).
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" -> <external storage>/DCIM/a.jpg
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    // With "primary:" alone the split has one element, so the result is the
                    // external storage root followed by "/".
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // A "raw:" id carries the absolute path after its four-character prefix, e.g.
                    // "raw:/x/a.pdf" gives "/x/a.pdf".
                    return docId.substring(4);
                }
                try {
                    // Other download ids are numeric row ids appended to the public downloads URI;
                    // a non-numeric id ends in null rather than an exception.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42" -> the row 42 of the images table
                String[] split = docId.split(":");
                Uri contentUri = null;
                // A type other than image, video or audio leaves contentUri null, which
                // getDataColumn turns into null.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // A document URI from any other authority, or from a storage volume other than
            // "primary", has no path here.
            return null;
        }
        return getRealFilePath(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Only the DATA column is requested; a null cursor means the provider gave no answer to
        // the query.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing column and an empty result both give null.
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index);
            }
            return null;
        } finally {
            // Closing in finally frees the cursor on every return path and on an exception from
            // the reads.
            cursor.close();
        }
    }
}
