/*
 * Maps DBGroup objects to rows of the DBGROUP SQLite table for greenDAO's AbstractDao, which
 * prepares statements and cursors and calls these methods to fill or read them. Five fields are
 * stored directly, while the device list is turned into one text value by devicelistConverter on
 * the way in and back into a list on the way out. Column positions are shared by Properties,
 * createTable, both bindValues overloads and both readEntity methods, so they must match
 * everywhere. After an insert with a null id, updateKeyAfterInsert puts the SQLite row id into the
 * entity, and getKey and hasKey read it back as the key.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.obdatix.obdatix.database.util.GsonStringConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBGROUP".
*/
public class DBGroupDao extends AbstractDao<DBGroup, Long> {

    public static final String TABLENAME = "DBGROUP";

    /**
     * Properties of entity DBGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset + n in readEntity and statement parameter n + 1 in
         * bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Group_id = new Property(2, String.class, "group_id", false, "GROUP_ID");
        public final static Property Group_name = new Property(3, String.class, "group_name", false, "GROUP_NAME");
        /**
         * Declared as String because that is the column type; the entity holds a List<String>, and
         * devicelistConverter converts between the two forms.
         */
        public final static Property Devicelist = new Property(4, String.class, "devicelist", false, "DEVICELIST");
        public final static Property Power = new Property(5, int.class, "power", false, "POWER");
        public final static Property Group_type = new Property(6, String.class, "group_type", false, "GROUP_TYPE");
    }

    /**
     * One converter instance serves every bind and read in this DAO, turning the device list into
     * a single text value and back.
     */
    private final GsonStringConverter devicelistConverter = new GsonStringConverter();

    public DBGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DBGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POWER is the only NOT NULL column besides the key; GROUP_TYPE is last, so it binds at
        // parameter 7 and reads at offset + 6.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER\" TEXT," + // 1: user
                "\"GROUP_ID\" TEXT," + // 2: group_id
                "\"GROUP_NAME\" TEXT," + // 3: group_name
                "\"DEVICELIST\" TEXT," + // 4: devicelist
                "\"POWER\" INTEGER NOT NULL ," + // 5: power
                "\"GROUP_TYPE\" TEXT);"); // 6: group_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGroup entity) {
        // Without clearing, a null field would keep the value bound for the previous entity on a
        // reused statement instead of becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(4, group_name);
        }
 
        // A null list leaves parameter 5 unbound and stores NULL, while any non-null list, even an
        // empty one, is converted and stored as text.
        List<String> devicelist = entity.getDevicelist();
        if (devicelist != null) {
            stmt.bindString(5, devicelistConverter.convertToDatabaseValue(devicelist));
        }
        // POWER is a primitive int, so it is bound on every call, and it comes before group_type
        // because parameter order follows column order.
        stmt.bindLong(6, entity.getPower());
 
        String group_type = entity.getGroup_type();
        if (group_type != null) {
            stmt.bindString(7, group_type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBGroup entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(4, group_name);
        }
 
        List<String> devicelist = entity.getDevicelist();
        if (devicelist != null) {
            stmt.bindString(5, devicelistConverter.convertToDatabaseValue(devicelist));
        }
        stmt.bindLong(6, entity.getPower());
 
        String group_type = entity.getGroup_type();
        if (group_type != null) {
            stmt.bindString(7, group_type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGroup readEntity(Cursor cursor, int offset) {
        // The DEVICELIST text goes through the converter only when it is not NULL, so the
        // converter never sees null and a stored NULL comes back as a null list.
        DBGroup entity = new DBGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // group_name
            cursor.isNull(offset + 4) ? null : devicelistConverter.convertToEntityProperty(cursor.getString(offset + 4)), // devicelist
            cursor.getInt(offset + 5), // power
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // group_type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGroup entity, int offset) {
        // Refreshes an existing entity in place, reading the columns in the same order and with
        // the same null handling as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroup_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevicelist(cursor.isNull(offset + 4) ? null : devicelistConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setPower(cursor.getInt(offset + 5));
        entity.setGroup_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBGroup entity, long rowId) {
        // The row id SQLite returned equals _id because _id is an INTEGER PRIMARY KEY, so it
        // becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGroup entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBGroup entity) {
        // Needs a non-null entity, unlike getKey; true once an id is set, for example after
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
