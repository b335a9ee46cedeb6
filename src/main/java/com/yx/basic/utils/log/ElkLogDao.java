package com.yx.basic.utils.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The local log store: one SQLite table of ElkLog entries, oldest first.
 */
public final class ElkLogDao {

    private static final String TABLE = "elk_log";

    private static Helper helper;

    private ElkLogDao() {
    }

    private static synchronized SQLiteDatabase db() {
        // A new Application (as each Robolectric test makes) opens its own store.
        if (helper == null || helper.context != BaseApplication.get()) {
            helper = new Helper(BaseApplication.get());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Stores the entry and returns its row id (-1 when the insert failed).
     */
    public static long insert(ElkLog log) {
        ContentValues values = new ContentValues();
        values.put("type", log.getType());
        values.put("code", log.getCode());
        values.put("description", log.getDesc());
        values.put("url", log.getUrl());
        values.put("time", log.getTime());
        return db().insert(TABLE, null, values);
    }

    public static List<ElkLog> queryAll() {
        List<ElkLog> logs = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE, new String[]{"id", "type", "code", "description", "url", "time"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ElkLog log = new ElkLog();
                log.setId(cursor.getLong(0));
                log.setType(cursor.getString(1));
                log.setCode(cursor.getString(2));
                log.setDesc(cursor.getString(3));
                log.setUrl(cursor.getString(4));
                log.setTime(cursor.getLong(5));
                logs.add(log);
            }
        }
        return logs;
    }

    private static class Helper extends SQLiteOpenHelper {

        final Context context;

        Helper(Context context) {
            super(context, "elk_log.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, code TEXT,"
                    + " description TEXT, url TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
