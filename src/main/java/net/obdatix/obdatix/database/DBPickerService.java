/*
 * Raw SQLite access to the COLORPICKER table through MyColorSQLiteOpenHelper; each row keeps a
 * name plus red, green, blue and white values under an id. insert, update, delete and query each
 * open the database, do one operation and close it, so no handle is held between calls. The two
 * check methods work on a database passed in by the caller and leave it open.
 */
package net.obdatix.obdatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBPickerService {
    private MyColorSQLiteOpenHelper colorSQLiteOpenHelper = null;

    private final static String tab_name = "COLORPICKER";

    /**
     * Static, so all instances share it; each method reassigns it before use.
     */
    private static SQLiteDatabase db;

    public DBPickerService(Context context) {
        colorSQLiteOpenHelper = new MyColorSQLiteOpenHelper(context);
    }


    /**
     * 写入DB
     */
    public void insert(DBPicker picker) {
        db = colorSQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id is written explicitly, so the caller picks the key that update, delete and query
        // later match on.
        values.put("id", picker.getId());
        values.put("name", picker.getName());
        values.put("red", picker.getRed());
        values.put("green", picker.getGreen());
        values.put("blue", picker.getBlue());
        values.put("white", picker.getWhite());
        db.insert(tab_name, null, values);
        db.close();

    }



    /**
     * 从DB中删除数据
     */
    public void delete( Integer id) {
        db = colorSQLiteOpenHelper.getWritableDatabase();
        // id must be non-null; its toString gives the single selection argument.
        db.delete(tab_name, "id=?", new String[]{id.toString()});
        db.close();

    }

    /**
     * 从DB中更新数据
     */
    public void update(DBPicker picker) {
        db = colorSQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", picker.getName());
        values.put("red", picker.getRed());
        values.put("green", picker.getGreen());
        values.put("blue", picker.getBlue());
        values.put("white", picker.getWhite());
        // Only the name and the color channels are rewritten; the row is found by the picker's id,
        // which must be non-null.
        db.update(tab_name, values, "id=?", new String[]{picker.getId().toString()});
        db.close();

    }


    /**
     * 从DB中取出一条数据
     */
    public DBPicker query( Integer id) {
        db = colorSQLiteOpenHelper.getReadableDatabase();
        Cursor c = db.query(tab_name, new String[]{"name", "red", "green", "blue", "white"}, "id=?", new String[]{id.toString()}, null, null, null);
        DBPicker picker = null;
        // Returns null when no row matches; otherwise only the first row is read.
        if (c.moveToFirst()) {
            String name = c.getString(c.getColumnIndex("name"));
            // Each value is read as a string and parsed, so a stored value that is not a number
            // throws NumberFormatException.
            Integer red = Integer.valueOf(c.getString(c.getColumnIndex("red")));
            Integer green = Integer.valueOf(c.getString(c.getColumnIndex("green")));
            Integer blue = Integer.valueOf(c.getString(c.getColumnIndex("blue")));
            Integer white = Integer.valueOf(c.getString(c.getColumnIndex("white")));
            // The result takes its id from the argument, because the id column is not among the
            // selected columns.
            picker = new DBPicker(id, name, red, green, blue, white);
        }
        c.close();
        db.close();
        return picker;
    }

    /**
     * 查询id主键的记录是否存在
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tabName, Integer id) {
        // Any exception from the query is caught and leaves the result false.
        boolean result = false;
        Cursor cursor = null;

        try {
            //cursor存储查询出来的数据
            cursor = db.query(tabName, new String[]{"name", "red", "green", "blue", "white"}, "id=?", new String[]{id.toString()}, null, null, null);
            if (cursor == null) {
                //不存在
                result = false;
            }else{
                if(cursor.moveToFirst()){
                    //存在
                    result = true;
                }else{
                    //不存在
                    result = false;
                }

            }
        } catch (Exception e) {

        } finally {
            // Only the cursor is closed here; db belongs to the caller and stays open.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * 查询white值在0到100之间的记录是否存在
     */
    public boolean checkColumnExists2(SQLiteDatabase db, String tabName, String whiteColumnName) {

        boolean result = false;
        Cursor cursor = null;
        try {

            // Returns true when the raw query yields at least one row; any exception is swallowed
            // and gives false.
            cursor = db.rawQuery("select * from tableName where white between 0 and 100",
                    new String[]{tabName});
            if (cursor == null) {
                //不存在
                result = false;
            }else{
                if(cursor.moveToFirst()){
                    //存在
                    result = true;
                }else{
                    //不存在
                    result = false;
                }
            }
            Log.i("--result--",""+result);
        } catch (Exception e) {

        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }





}
