/*
 * Stand-in for the Gservices provider (GservicesConstants.CONTENT_URI; stubs/, see README): holds
 * key/value rows. A query with keys as selection arguments returns a (key, value) row for each key
 * it holds; insert with "key" and "value" sets one.
 */
package com.google.android.gsf.gservices;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GservicesProvider extends ContentProvider {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        for (String key : selectionArgs) {
            if (values.containsKey(key)) {
                cursor.addRow(new Object[] {key, values.get(key)});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues row) {
        values.put(row.getAsString("key"), row.getAsString("value"));
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
