/*
 * Creates the COLORPICKER table (id key plus name and red, green, blue, white values) in
 * ColorPicker.db. SQLiteOpenHelper runs onCreate only when the file is first created, so the table
 * starts with no rows.
 */
package net.obdatix.obdatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ColorPicker.db, which holds the COLORPICKER preset slots. The colour fragments seed their
 * own rows, so the table starts empty.
 */
public class MyColorSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String db_name = "ColorPicker.db";
    private static int NUMBER = 1;
    private static final String CREATE_COLORPICKER = "CREATE TABLE COLORPICKER ("
            +"id             INTEGER   PRIMARY KEY ,"
            +"name           TEXT ,"
            +"red            INTEGER ,"
            +"green          INTEGER ,"
            +"blue           INTEGER ,"
            +"white          INTEGER" + ")";

    public MyColorSQLiteOpenHelper(Context context) {
        super(context, db_name, null, NUMBER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_COLORPICKER);
    }

    /**
     * SQLiteOpenHelper calls this only when NUMBER is higher than the version stored in the file.
     * The body is empty, so an existing COLORPICKER table keeps its schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
