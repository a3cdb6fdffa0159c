/*
 * A picker Uri is resolved in a fixed order: the scheme is checked first, then the provider
 * authority for document Uris. External-storage ids are joined to the primary storage root.
 * Download and media ids become queries that getDataColumn runs for the _data column. Any other
 * content Uri queries that column on itself. Each branch that finds nothing returns null instead
 * of throwing.
 */
package com.torrivel.plus.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri a picker returns into a local file path: file Uris, document Uris of the external
 * storage, downloads and media providers, and plain content Uris that carry a _data column.
 * Returns null when no local path is known.
 */
public class UriUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris also use the content scheme, so this test must come before the generic
        // content branch; otherwise their ids would never be parsed.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // Only the primary volume maps to a known root; an id naming any other volume
                // gives null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For the id "primary:DCIM/a.jpg" the result is the storage root plus
                    // "/DCIM/a.jpg". For "primary:", split drops the trailing empty piece, so the
                    // length is 1 and the result is the root plus "/".
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // "raw:/storage/..." holds the path itself; otherwise the id is a download row.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:123"
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The path is null for an unknown media type (any prefix other than image, video
                // or audio) or for an id with no part after the colon.
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                // The numeric part is bound as a selection argument to _ID=? on the chosen media
                // table, so only that one row is read.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * getDataColumn reads the _data column of the first row only. A missing cursor, an empty
     * result or an absent column gives null. Any exception from the query is printed and also
     * gives null. The finally block closes the cursor on every path, including the early return
     * inside try.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
