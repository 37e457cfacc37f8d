/*
 * Stand-in for the system's telephony APN provider (Telephony.Carriers.CONTENT_URI, authority
 * "telephony"; stubs/, see README): one SQLite table of APN rows that runs the projection,
 * selection and arguments it is given.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

public final class TelephonyProvider extends ContentProvider {
    private static final String TABLE = "carriers";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Telephony.Carriers._ID + " INTEGER PRIMARY KEY, "
                + Telephony.Carriers.NAME + " TEXT, " + Telephony.Carriers.NUMERIC + " TEXT, "
                + Telephony.Carriers.APN + " TEXT, " + Telephony.Carriers.TYPE + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every URI reads this one table, unlike the system provider, which
        // matches paths such as the current or preferred APN.
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
