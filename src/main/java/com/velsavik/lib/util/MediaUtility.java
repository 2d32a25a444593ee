/*
 * Resolves a Uri to a file system path. Document Uris are routed by provider authority: external
 * storage turns a primary volume id into a path under the storage root, downloads either unwraps a
 * raw path or looks up a numeric id, and media ids query the matching MediaStore table. Other
 * content Uris are queried directly, and file Uris return their own path.
 */
package com.velsavik.lib.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class MediaUtility {

    /**
     * File system path of a picked file: a file Uri, a document of the external storage, downloads
     * or media providers, or any content Uri whose provider gives its "_data" column. Null when
     * none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // For the id "primary:Movies/a.mp4" the split gives "primary" and "Movies/a.mp4", and
            // the result is the external storage root plus "/Movies/a.mp4".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids on volumes other than primary fall through to the final return null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the path, so "raw:/storage/x.pdf" yields
                // "/storage/x.pdf".
                if (docId.startsWith("raw:")) return docId.substring(4);
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri = null;
                if ("image".equals(split[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Any type prefix other than image, video or audio gets no lookup.
                if (contentUri == null) return null;
                return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) return getDataColumn(context, uri, null, null);
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
            // Only the first row is read; a null cursor, an empty result or any thrown exception,
            // such as a missing _data column, yields null.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
