/*
 * Persists shown push notifications in a local SQLite table and reports how many are still unread.
 * A single instance, built on the application context, owns one NotificationOpenHelper. save
 * inserts a row with READ 0, and getCount counts the rows whose READ is 0. Each call opens the
 * database through the helper and closes it again before returning, so no connection is kept
 * between calls.
 */
package net.obdatix.obdatix.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.obdatix.obdatix.bean.XGNotification;

/**
 * Keeps the push notifications that were shown, with a read flag, so the unread ones can be
 * counted.
 */
public class NotificationService {

    private static final String tab_name = "NOTIFICATION";

    private static NotificationService instance;
    private NotificationOpenHelper openHelper;

    private NotificationService(Context context) {
        openHelper = new NotificationOpenHelper(context);
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot build two
     * helpers. The application context is kept rather than the caller's, so an activity passed in
     * is not held by the static instance.
     */
    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the notification as unread (READ = 0).
     */
    public void save(XGNotification notification) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("MSG_ID", notification.getMsg_id());
        contentValues.put("TITLE", notification.getTitle());
        contentValues.put("CONTENT", notification.getContent());
        contentValues.put("ACTIVITY", notification.getActivity());
        contentValues.put("NOTIFICATION_ACTION_TYPE", notification.getNotificationActionType());
        contentValues.put("UPDATE_TIME", notification.getUpdate_time());
        // Rows always start unread; nothing in this class sets READ to 1.
        contentValues.put("READ", 0);
        db.insert(tab_name, null, contentValues);
        db.close();
    }

    /**
     * Number of unread notifications.
     */
    public int getCount() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // READ is bound as the string "0"; the INTEGER affinity of the column makes SQLite compare
        // it numerically with the stored 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM NOTIFICATION WHERE READ=?", new String[]{"0"});
        int count = 0;
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
        // 0.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return count;
    }

    private static class NotificationOpenHelper extends SQLiteOpenHelper {

        private static final String db_name = "Notification.db";
        /**
         * Schema version passed to SQLiteOpenHelper; onCreate runs only when the database file
         * does not exist yet.
         */
        private static final int NUMBER = 1;
        private static final String CREATE_NOTIFICATION = "CREATE TABLE NOTIFICATION ("
                + "ID                       INTEGER   PRIMARY KEY AUTOINCREMENT,"
                + "MSG_ID                   INTEGER,"
                + "TITLE                    TEXT,"
                + "CONTENT                  TEXT,"
                + "ACTIVITY                 TEXT,"
                + "NOTIFICATION_ACTION_TYPE INTEGER,"
                + "UPDATE_TIME              TEXT,"
                + "READ                     INTEGER   NOT NULL DEFAULT 0" + ")";

        NotificationOpenHelper(Context context) {
            super(context, db_name, null, NUMBER);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_NOTIFICATION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
