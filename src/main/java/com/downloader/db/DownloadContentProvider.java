/*
 * A content provider over an SQLite database holding one downloads table. Every operation first
 * checks the uri with the matcher and throws on any other uri. The helper creates the table from
 * DownloadTableInfo's columns. Query cursors watch the queried uri, and inserts, plus deletes and
 * updates that change at least one row, notify it, so observers requery.
 */
package com.downloader.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.downloader.db.DownloadContract.DownloadTableInfo;

/**
 * Serves the Download table at DownloadTableInfo.CONTENT_URI. Query cursors watch that uri and
 * every write notifies it, so CursorLoaders reload.
 */
public class DownloadContentProvider extends ContentProvider {

    private static final int DOWNLOAD = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Matches only the exact table path, so a uri with a row id appended fails checkUri.
        sUriMatcher.addURI(DownloadContract.AUTHORITIES, DownloadTableInfo.TABLE_NAME, DOWNLOAD);
    }

    private DownloadDBHelper mDBHelper;

    @Override
    public boolean onCreate() {
        mDBHelper = new DownloadDBHelper(getContext());
        return true;
    }

    private static void checkUri(Uri uri) {
        if (sUriMatcher.match(uri) != DOWNLOAD) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query(DownloadTableInfo.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this uri so notifyChange from the write methods marks it for reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return "vnd.android.cursor.dir/vnd." + DownloadContract.AUTHORITIES + "." + DownloadTableInfo.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row cannot be added, which gives a null uri
        // and no notification.
        long rowId = db.insert(DownloadTableInfo.TABLE_NAME, null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For rowId 5 this is the table uri followed by "/5".
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = db.delete(DownloadTableInfo.TABLE_NAME, selection, selectionArgs);
        // Skipped when no row matched, so observers are not woken without a change.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = db.update(DownloadTableInfo.TABLE_NAME, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Opens DownloadContract.DB_NAME and creates the Download table from its TableInfo.
     */
    static class DownloadDBHelper extends SQLiteOpenHelper {

        DownloadDBHelper(Context context) {
            super(context, DownloadContract.DB_NAME, null, DownloadContract.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; the statement puts an
            // autoincrement _id before the DownloadTableInfo columns.
            db.execSQL(new DownloadTableInfo().getCreateTableSql());
        }

        /**
         * An empty upgrade leaves existing tables and rows as they are when DB_VERSION rises.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far.
        }
    }
}
