package net.obdatix.obdatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * The helper DBManager reads and writes through. It creates every table of the schema; an upgrade
 * only adds the tables that are missing and keeps the stored rows.
 */
public class DownloadOpenHelper extends DaoMaster.OpenHelper {

    public DownloadOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
