/*
 * Queries Android's MediaStore for images, videos, files of one MIME type, or caller-chosen
 * columns, and turns each cursor row into a React Native map pushed into an array that is returned
 * to JavaScript. The image and video entry points share getMediaCursor and handleResult. They pass
 * an isVideo flag that must agree between the two calls: on Android Q and later it selects the
 * video projection when querying and, under the same condition, makes handleVideoResult read the
 * extra duration and orientation columns. queryDocument and queryFile build their own queries and
 * read their own rows. Every cursor is closed after it has been read, also when reading a row
 * fails, and a null cursor yields an empty array.
 */
package com.valnoVel;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

import java.io.File;

public class FilePicker {
    /**
     * Returns images newest first (ID descending), or an empty array when the resolver returns no
     * cursor.
     */
    public static WritableArray queryImages(ReactContext context) {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        WritableArray files = Arguments.createArray();
        Cursor cursor = getMediaCursor(context, contentUri, false);

        if (cursor != null) {
            try {
                handleResult(cursor, files, false);
            } finally {
                cursor.close();
            }
        }

        return files;
    }

    /**
     * Works like queryImages for videos. The true flag must reach both getMediaCursor and
     * handleResult, so the columns queried match the columns handleVideoResult later reads.
     */
    public static WritableArray queryVideo(ReactContext context) {
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        WritableArray files = Arguments.createArray();
        Cursor cursor = getMediaCursor(context, contentUri, true);

        if (cursor != null) {
            try {
                handleResult(cursor, files, true);
            } finally {
                cursor.close();
            }
        }

        return files;
    }

    private static Cursor getMediaCursor(ReactContext context, Uri contentUri, boolean isVideo) {
        Cursor cursor;
        // Uses Images column names, and serves as the video projection too on versions before Q.
        // handleResult reads these same names for both media kinds.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
        };
        // Only on Q and later do videos get the projection that adds bitrate, orientation and
        // duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isVideo) {
            cursor = context.getContentResolver().query(contentUri, getVideoProjection(), null, null, MediaStore.Video.Media._ID + " DESC");
        } else {
            cursor = context.getContentResolver().query(contentUri, projection, null, null, MediaStore.Images.Media._ID + " DESC");
        }

        return cursor;
    }

    private static String[] getVideoProjection() {
        return new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BITRATE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.ORIENTATION,
            MediaStore.Video.Media.DURATION,
        };
    }

    /**
     * Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if a name is
     * absent from the projection, so every column read here must appear in both projections.
     */
    private static void handleResult(Cursor cursor, WritableArray files, boolean isVideo) {
        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int heightCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
        int widthCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
        int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
        int displayNameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

        while (cursor.moveToNext()) {
            long fileId = cursor.getLong(columnIndexID);
            // imgUri is a content URI formed by appending the row ID to the queried collection URI.
            Uri contentUri = ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId);
            String data = cursor.getString(dataCol);
            String fileName = cursor.getString(displayNameCol);

            WritableMap map = Arguments.createMap();
            map.putString("id", fileId + "");
            map.putString("imgUri", contentUri.toString());
            map.putString("path", data);
            // dir is the path up to, but not including, the last separator:
            // /storage/emulated/0/DCIM/a.jpg gives /storage/emulated/0/DCIM.
            map.putString("dir", data.substring(0, data.lastIndexOf(File.separator)));
            map.putString("name", fileName);
            map.putString("date", cursor.getString(dateModifiedCol));
            // Width and height are converted from pixels to density-independent pixels using the
            // screen density, e.g. 1080 px at density 3.0 becomes 360.
            map.putDouble("width", PixelUtil.toDIPFromPixel(cursor.getInt(widthCol)));
            map.putDouble("height", PixelUtil.toDIPFromPixel(cursor.getInt(heightCol)));
            // ID and size are sent as strings, not numbers.
            map.putString("size", cursor.getLong(sizeCol) + "");

            // This must use the same condition as getMediaCursor. Duration and orientation exist
            // only in the video projection, so handleVideoResult would throw on a cursor built
            // from the image projection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isVideo) {
                handleVideoResult(cursor, map);
            }

            files.pushMap(map);
        }
    }

    /**
     * Looks up the duration and orientation columns again for every row, and sends both values as
     * strings.
     */
    private static void handleVideoResult(Cursor cursor, WritableMap map) {
        int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ORIENTATION);

        long duration = cursor.getLong(durationColumn);
        int orientation = cursor.getInt(orientationColumn);

        map.putString("duration", duration + "");
        map.putString("orientation", orientation + "");
    }

    /**
     * Matches the MIME type exactly in the query, newest rows first. handleFileResult then keeps
     * only rows whose type contains pdf, so a non-PDF mimeType such as text/plain yields an empty
     * array.
     */
    public static WritableArray queryDocument(String mimeType, ReactContext context) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        WritableArray files = Arguments.createArray();

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
        };

        // The placeholder binds mimeType as a query argument instead of placing it in the SQL
        // text.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";

        String[] selectionArgs = {mimeType};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, MediaStore.Files.FileColumns._ID + " DESC");

        if (cursor != null) {
            try {
                handleFileResult(cursor, files);
            } finally {
                cursor.close();
            }
        }

        return files;
    }

    private static void handleFileResult(Cursor cursor, WritableArray files) {
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        // Only checks that the column exists; its value is not used
        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        int typeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
        int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
        int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);

        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            String data = cursor.getString(dataColumn);
            String fileName = cursor.getString(displayNameColumn);
            String mimeType = cursor.getString(typeColumn);


            // Rows without a display name or MIME type are skipped. The lowercase comparison means
            // application/PDF also passes.
            if (fileName != null && mimeType != null) {
                String type = mimeType.toLowerCase();
                if (type.contains("pdf")) {
                    WritableMap map = Arguments.createMap();

                    map.putString("id", id + "");
                    map.putString("date", cursor.getString(dateModifiedColumn));
                    map.putString("dir", data.substring(0, data.lastIndexOf(File.separator)));
                    map.putString("path", data);
                    map.putString("name", fileName);
                    map.putString("type", mimeType);
                    // Unlike the media maps, size is sent here as a number.
                    map.putDouble("size", cursor.getLong(sizeColumn));

                    files.pushMap(map);
                }
            }
        }
    }

    /**
     * mediaType 0 queries images, 1 queries videos, and any other value queries the whole external
     * files collection. The caller's columns, selection, arguments and sort order go to the
     * resolver unchanged.
     */
    public static WritableArray queryFile(int mediaType, String[] columnEntry, String selection, String[] selectionArgs, String order, ReactContext context) {
        WritableArray files = Arguments.createArray();
        Uri contentUri;
        switch (mediaType) {
            case 0:
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 1:
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                contentUri = MediaStore.Files.getContentUri("external");
        }

        Cursor cursor = context.getContentResolver().query(contentUri, columnEntry, selection, selectionArgs, order);

        Integer[] columnIndexes = new Integer[columnEntry.length];

        if (cursor != null) {
            for (int i = 0; i < columnEntry.length; i++) {
                // Each requested column must exist in the result, or getColumnIndexOrThrow throws
                // before any row is read.
                columnIndexes[i] = cursor.getColumnIndexOrThrow(columnEntry[i]);
            }

            while (cursor.moveToNext()) {
                WritableMap map = Arguments.createMap();
                for (int i = 0; i < columnIndexes.length; i++) {
                    // Every value is read as a string and keyed by its column name, so numeric
                    // columns arrive in string form.
                    map.putString(columnEntry[i], cursor.getString(columnIndexes[i]));
                }
                files.pushMap(map);
            }
            cursor.close();
        }
        return files;
    }
}
