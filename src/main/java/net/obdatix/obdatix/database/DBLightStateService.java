/*
 * Reads and writes LIGHTSTATE rows through DBLightOpenHelper. Each of insert, delete, update and
 * query opens the database, runs one statement and closes it again. The open handle sits in a
 * static field, so every instance of the service shares and overwrites the same reference.
 */
package net.obdatix.obdatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBLightStateService {
    private DBLightOpenHelper dbLightOpenHelper = null;
    private static SQLiteDatabase db;
    private static final String tab_name = "LIGHTSTATE";

    public DBLightStateService(Context context) {
        dbLightOpenHelper = new DBLightOpenHelper(context);
    }

    public void insert(DBLightState dbLightState) {
        db = dbLightOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("BULB_ID", dbLightState.getBULB_ID());
        contentValues.put("BULB_NAME", dbLightState.getBULB_NAME());
        contentValues.put("CMD", dbLightState.getCMD());
        // A second insert with an existing BULB_ID breaks the primary key; SQLiteDatabase.insert
        // returns -1 for that instead of throwing, and the result is ignored, so the old row
        // stays.
        db.insert(tab_name, null, contentValues);
        db.close();
    }

    public void delete(Integer ID) {
        db = dbLightOpenHelper.getWritableDatabase();
        // Matches on the decimal text of ID, so 12 deletes the row whose BULB_ID is "12".
        db.delete(tab_name, "BULB_ID=?", new String[]{ID.toString()});
        db.close();
    }

    public void update(DBLightState dbLightState) {
        db = dbLightOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("BULB_ID", dbLightState.getBULB_ID());
        contentValues.put("BULB_NAME", dbLightState.getBULB_NAME());
        contentValues.put("CMD", dbLightState.getCMD());
        // BULB_ID is both written and used to pick the row, so the key itself stays the same; when
        // no row matches, nothing is written.
        db.update(tab_name, contentValues, "BULB_ID=?", new String[]{dbLightState.getBULB_ID().toString()});
        db.close();
    }

    public DBLightState query(String BULB_ID) {
        db = dbLightOpenHelper.getReadableDatabase();
        //定义游标,执行查询
        Cursor cursor = db.query(tab_name, new String[]{"BULB_NAME", "CMD"},
                "BULB_ID=?", new String[]{BULB_ID.toString()}, null, null, null);
        //如果查询结果存在
        if (cursor.moveToFirst()) {
            // Only the first row is read, and BULB_ID is the primary key, so at most one row can
            // match.
            String BULB_NAME = cursor.getString(cursor.getColumnIndex("BULB_NAME"));
            String CMD = cursor.getString(cursor.getColumnIndex("CMD"));
            DBLightState dbLightState = new DBLightState(BULB_ID, BULB_NAME, CMD);
            cursor.close();
            db.close();
            return dbLightState;
        }
        // With no match, the method still closes the cursor and the database before returning
        // null.
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Returns true when tableName holds a row whose BULB_ID equals columnName, and false on no
     * match or when the query throws, for example when the table lacks those columns. The database
     * passed in is left open for the caller.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"BULB_NAME", "CMD"},
                    "BULB_ID=?", new String[]{columnName.toString()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // a failed query counts as not found
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
