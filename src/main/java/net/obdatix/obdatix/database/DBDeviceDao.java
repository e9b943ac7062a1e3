/*
 * Maps DBDevice objects to rows of the DBDEVICE SQLite table for greenDAO's AbstractDao, which
 * builds the SQL and calls back into these methods. Writing goes from entity to bindValues to
 * statement parameters 1 through 6. Reading goes from cursor to readEntity, with each field's
 * position fixed by the Properties ordinals and the column order in createTable. An insert with a
 * null id lets SQLite pick the row id, which updateKeyAfterInsert writes back into the entity, and
 * getKey and hasKey report that id as the primary key.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBDEVICE".
*/
public class DBDeviceDao extends AbstractDao<DBDevice, Long> {

    public static final String TABLENAME = "DBDEVICE";

    /**
     * Properties of entity DBDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and in the readEntity cursor
         * offsets, and is one less than its bindValues parameter index, so changing one means
         * changing all of them together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device_id = new Property(1, String.class, "device_id", false, "DEVICE_ID");
        public final static Property Device_name = new Property(2, String.class, "device_name", false, "DEVICE_NAME");
        public final static Property Device_key = new Property(3, String.class, "device_key", false, "DEVICE_KEY");
        /**
         * Stored as a primitive int, so the column is NOT NULL and is read back without a null
         * check.
         */
        public final static Property Device_stat = new Property(4, int.class, "device_stat", false, "DEVICE_STAT");
        public final static Property Remote_control = new Property(5, int.class, "remote_control", false, "REMOTE_CONTROL");
    }


    public DBDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id keeps SQLite from reusing the row id of a deleted row; the two int
        // fields are NOT NULL because a Java int cannot hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"DBDEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT," + // 1: device_id
                "\"DEVICE_NAME\" TEXT," + // 2: device_name
                "\"DEVICE_KEY\" TEXT," + // 3: device_key
                "\"DEVICE_STAT\" INTEGER NOT NULL ," + // 4: device_stat
                "\"REMOTE_CONTROL\" INTEGER NOT NULL );"); // 5: remote_control
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBDEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBDevice entity) {
        // Clearing first matters because statements are reused: without it a null field would keep
        // the value bound for the previous entity instead of becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert stores NULL into _id and SQLite
        // assigns the next row id, for example 7, which updateKeyAfterInsert then copies into the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(2, device_id);
        }
 
        String device_name = entity.getDevice_name();
        if (device_name != null) {
            stmt.bindString(3, device_name);
        }
 
        String device_key = entity.getDevice_key();
        if (device_key != null) {
            stmt.bindString(4, device_key);
        }
        // Primitive fields are bound on every call, so a zero is stored as 0 rather than NULL.
        stmt.bindLong(5, entity.getDevice_stat());
        stmt.bindLong(6, entity.getRemote_control());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBDevice entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(2, device_id);
        }
 
        String device_name = entity.getDevice_name();
        if (device_name != null) {
            stmt.bindString(3, device_name);
        }
 
        String device_key = entity.getDevice_key();
        if (device_key != null) {
            stmt.bindString(4, device_key);
        }
        stmt.bindLong(5, entity.getDevice_stat());
        stmt.bindLong(6, entity.getRemote_control());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // If a query places these columns after six others, offset is 6, so id comes from column 6
        // and remote_control from column 11.
        DBDevice entity = new DBDevice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // device_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // device_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // device_key
            cursor.getInt(offset + 4), // device_stat
            cursor.getInt(offset + 5) // remote_control
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column order as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevice_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevice_key(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice_stat(cursor.getInt(offset + 4));
        entity.setRemote_control(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBDevice entity, long rowId) {
        // rowId is the id SQLite assigned to the new row, which equals _id because _id is an
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBDevice entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBDevice entity) {
        // Unlike getKey, this expects a non-null entity; a null id means the entity has no key
        // yet, as before its first insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
