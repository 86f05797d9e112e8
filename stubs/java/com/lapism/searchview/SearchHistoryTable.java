// Stands in for lapism SearchView's SearchHistoryTable: a small replacement written from the app's callers.
package com.lapism.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history in its own SQLite database: newest first, no repeats, at most mHistorySize rows.
 */
public class SearchHistoryTable {

    private static final String DB_NAME = "searchHistory.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "search_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TEXT = "_text";

    private static SearchHistoryTable sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private int mHistorySize = 5;

    private SearchHistoryTable(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TEXT + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** One instance per application context (a new one when the application changes, e.g. between host runs). */
    public static synchronized SearchHistoryTable getSearchHistoryTable(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SearchHistoryTable(appContext);
        }
        return sInstance;
    }

    public synchronized void setHistorySize(int historySize) {
        mHistorySize = historySize;
    }

    /** Adds the query on top; a repeated query moves to the top, the oldest rows beyond the size go. */
    public synchronized void addItem(SearchItem item) {
        String text = item.getText().toString();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(TABLE, COLUMN_TEXT + " = ?", new String[]{text});
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEXT, text);
        db.insert(TABLE, null, values);
        db.execSQL("DELETE FROM " + TABLE + " WHERE " + COLUMN_ID + " NOT IN (SELECT " + COLUMN_ID + " FROM "
                + TABLE + " ORDER BY " + COLUMN_ID + " DESC LIMIT ?)", new Object[]{mHistorySize});
    }

    public synchronized List<SearchItem> getAllItems() {
        List<SearchItem> items = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{COLUMN_TEXT}, null, null,
                null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                items.add(new SearchItem(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
