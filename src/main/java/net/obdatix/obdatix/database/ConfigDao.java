/*
 * greenDAO data access object mapping the Config model to the CONFIG table, one row per device.
 * bindValues fills statements at 1-based positions, and readEntity reads from a 0-based cursor
 * offset in the same five-column order as Properties and createTable. The key is a string the
 * caller supplies, so the rowid SQLite assigns on insert is not the key, and updateKeyAfterInsert
 * just hands back device_id.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.obdatix.obdatix.model.Config;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG", keyed by device_id.
*/
public class ConfigDao extends AbstractDao<Config, String> {

    public static final String TABLENAME = "CONFIG";

    /**
     * Properties of entity Config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a String, which is why this DAO is AbstractDao<Config, String> and why the
         * caller must set it before inserting.
         */
        public final static Property Device_id = new Property(0, String.class, "device_id", true, "DEVICE_ID");
        /**
         * delay_time is an int and delay_on a boolean, so both columns are NOT NULL and always
         * bound; delay_start and rename may be null.
         */
        public final static Property Delay_time = new Property(1, int.class, "delay_time", false, "DELAY_TIME");
        public final static Property Delay_on = new Property(2, boolean.class, "delay_on", false, "DELAY_ON");
        public final static Property Delay_start = new Property(3, String.class, "delay_start", false, "DELAY_START");
        public final static Property Rename = new Property(4, String.class, "rename", false, "RENAME");
    }

    public ConfigDao(DaoConfig config) {
        super(config);
    }
    
    public ConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is TEXT PRIMARY KEY NOT NULL. An insert with a null device_id fails, and a
        // second plain insert with the same id fails too, unless insertOrReplace is used.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG\" (" + //
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: device_id
                "\"DELAY_TIME\" INTEGER NOT NULL ," + // 1: delay_time
                "\"DELAY_ON\" INTEGER NOT NULL ," + // 2: delay_on
                "\"DELAY_START\" TEXT," + // 3: delay_start
                "\"RENAME\" TEXT);"); // 4: rename
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the drop does not fail when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Config entity) {
        // Cleared so that nullable columns left unbound become NULL instead of keeping the
        // previous entity's values.
        stmt.clearBindings();
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            // A null device_id stays unbound (NULL), which the NOT NULL key column rejects when
            // the statement runs.
            stmt.bindString(1, device_id);
        }
        // The int goes straight into bindLong; the boolean on the next line goes in as 1 or 0.
        stmt.bindLong(2, entity.getDelay_time());
        stmt.bindLong(3, entity.getDelay_on() ? 1L: 0L);
 
        String delay_start = entity.getDelay_start();
        if (delay_start != null) {
            stmt.bindString(4, delay_start);
        }
 
        String rename = entity.getRename();
        if (rename != null) {
            stmt.bindString(5, rename);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Config entity) {
        // Mirror of the DatabaseStatement overload for SQLiteStatement; the two must stay in step.
        stmt.clearBindings();
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(1, device_id);
        }
        stmt.bindLong(2, entity.getDelay_time());
        stmt.bindLong(3, entity.getDelay_on() ? 1L: 0L);
 
        String delay_start = entity.getDelay_start();
        if (delay_start != null) {
            stmt.bindString(4, delay_start);
        }
 
        String rename = entity.getRename();
        if (rename != null) {
            stmt.bindString(5, rename);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is at offset + 0 and is read as a string, matching the String key type.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Config readEntity(Cursor cursor, int offset) {
        // delay_time is read with getInt, and delay_on as getShort != 0, the reverse of how they
        // were bound. No null check is needed because both columns are NOT NULL.
        Config entity = new Config( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // device_id
            cursor.getInt(offset + 1), // delay_time
            cursor.getShort(offset + 2) != 0, // delay_on
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // delay_start
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // rename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        // Overwrites all five fields of an existing object in place, including the key.
        entity.setDevice_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDelay_time(cursor.getInt(offset + 1));
        entity.setDelay_on(cursor.getShort(offset + 2) != 0);
        entity.setDelay_start(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Config entity, long rowId) {
        // The key is device_id rather than the rowid, so rowId is ignored and nothing is written
        // back to the entity.
        return entity.getDevice_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Config entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getDevice_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Config entity) {
        // A Config without a device_id counts as having no key.
        return entity.getDevice_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO refresh existing Config objects through their setters.
        return true;
    }
    
}
