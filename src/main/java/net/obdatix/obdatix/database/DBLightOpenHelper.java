/*
 * Opens, and on first use creates, the LightState.db SQLite file holding the LIGHTSTATE table,
 * with one row per bulb keyed by BULB_ID. SQLiteOpenHelper calls onCreate only when the file is
 * first created, and compares the stored version with NUMBER to decide whether onUpgrade runs.
 */
package net.obdatix.obdatix.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBLightOpenHelper extends SQLiteOpenHelper {

    private static final String db_name = "LightState.db";
    private static final String table_name = "LIGHTSTATE";
    private static int NUMBER = 1;
    /**
     * BULB_NAME and CMD are NOT NULL, so SQLite rejects an insert or update that puts null in
     * either.
     */
    private static final String CREATE_LIGHTSTATE = "CREATE TABLE LIGHTSTATE ("
            +"BULB_ID        TEXT      PRIMARY KEY ,"
            +"BULB_NAME      TEXT      NOT NULL,"
            +"CMD            TEXT      NOT NULL" + ")";

    public DBLightOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Fixes the file name and version, while the other constructor leaves both to the caller.
     */
    public DBLightOpenHelper(Context context) {
        super(context, db_name, null, NUMBER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LIGHTSTATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
