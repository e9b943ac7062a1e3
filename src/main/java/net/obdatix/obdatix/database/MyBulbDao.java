/*
 * Maps model.MyBulb objects to the MY_BULB table for greenDAO. Each row has nineteen columns: the
 * auto-incremented _id, text fields that may be NULL, int fields kept NOT NULL, and two booleans,
 * lan and wan, stored as 0 or 1 integers. The two bindValues overloads write an entity into
 * statement positions 1 to 19, and the readEntity methods read columns offset to offset+18 in the
 * same order. Properties, createTable and both bind and both read methods must therefore change
 * together.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.obdatix.obdatix.model.MyBulb;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MY_BULB". The entity is model.MyBulb; readEntity uses its 19-argument
 * constructor, whose order is the column order.
*/
public class MyBulbDao extends AbstractDao<MyBulb, Long> {

    public static final String TABLENAME = "MY_BULB";

    /**
     * Properties of entity MyBulb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key _id; every ordinal n is bound at statement position n+1 and
         * read from cursor column offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Device_id = new Property(2, String.class, "device_id", false, "DEVICE_ID");
        public final static Property Device_name = new Property(3, String.class, "device_name", false, "DEVICE_NAME");
        public final static Property Host_ip = new Property(4, String.class, "host_ip", false, "HOST_IP");
        public final static Property Sta_ip = new Property(5, String.class, "sta_ip", false, "STA_IP");
        public final static Property Stat = new Property(6, String.class, "stat", false, "STAT");
        /**
         * int.class properties are primitives, so their columns are NOT NULL and they are bound
         * and read without null checks.
         */
        public final static Property Power = new Property(7, int.class, "power", false, "POWER");
        public final static Property Motor = new Property(8, int.class, "motor", false, "MOTOR");
        public final static Property Shake = new Property(9, int.class, "shake", false, "SHAKE");
        public final static Property Spray = new Property(10, int.class, "spray", false, "SPRAY");
        public final static Property Heat = new Property(11, int.class, "heat", false, "HEAT");
        public final static Property Temp = new Property(12, int.class, "temp", false, "TEMP");
        /**
         * boolean.class maps to an INTEGER column; bindValues writes true as 1 and false as 0.
         */
        public final static Property Lan = new Property(13, boolean.class, "lan", false, "LAN");
        public final static Property Wan = new Property(14, boolean.class, "wan", false, "WAN");
        public final static Property Device_key = new Property(15, String.class, "device_key", false, "DEVICE_KEY");
        public final static Property Device_stat = new Property(16, int.class, "device_stat", false, "DEVICE_STAT");
        public final static Property Remote_control = new Property(17, int.class, "remote_control", false, "REMOTE_CONTROL");
        /**
         * Version is the last property, ordinal 18, bound at position 19.
         */
        public final static Property Version = new Property(18, String.class, "version", false, "VERSION");
    }

    public MyBulbDao(DaoConfig config) {
        super(config);
    }
    
    public MyBulbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if MY_BULB already exists;
        // DaoMaster.OpenHelper.onCreate passes false for a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the cursor positions readEntity relies on: POWER through TEMP
        // are columns 7 to 12, LAN and WAN 13 and 14, and VERSION 18.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_BULB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER\" TEXT," + // 1: user
                "\"DEVICE_ID\" TEXT," + // 2: device_id
                "\"DEVICE_NAME\" TEXT," + // 3: device_name
                "\"HOST_IP\" TEXT," + // 4: host_ip
                "\"STA_IP\" TEXT," + // 5: sta_ip
                "\"STAT\" TEXT," + // 6: stat
                "\"POWER\" INTEGER NOT NULL ," + // 7: power
                "\"MOTOR\" INTEGER NOT NULL ," + // 8: motor
                "\"SHAKE\" INTEGER NOT NULL ," + // 9: shake
                "\"SPRAY\" INTEGER NOT NULL ," + // 10: spray
                "\"HEAT\" INTEGER NOT NULL ," + // 11: heat
                "\"TEMP\" INTEGER NOT NULL ," + // 12: temp
                "\"LAN\" INTEGER NOT NULL ," + // 13: lan
                "\"WAN\" INTEGER NOT NULL ," + // 14: wan
                "\"DEVICE_KEY\" TEXT," + // 15: device_key
                "\"DEVICE_STAT\" INTEGER NOT NULL ," + // 16: device_stat
                "\"REMOTE_CONTROL\" INTEGER NOT NULL ," + // 17: remote_control
                "\"VERSION\" TEXT);"); // 18: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_BULB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyBulb entity) {
        // Clearing first keeps a skipped null text field from inheriting the value bound for the
        // previous bulb when the statement is reused.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, so SQLite allocates the row id, which
        // updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each text field is bound only when non-null; a null user, for instance, is stored as
        // NULL and read back as null.
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(3, device_id);
        }
 
        String device_name = entity.getDevice_name();
        if (device_name != null) {
            stmt.bindString(4, device_name);
        }
 
        String host_ip = entity.getHost_ip();
        if (host_ip != null) {
            stmt.bindString(5, host_ip);
        }
 
        String sta_ip = entity.getSta_ip();
        if (sta_ip != null) {
            stmt.bindString(6, sta_ip);
        }
 
        String stat = entity.getStat();
        if (stat != null) {
            stmt.bindString(7, stat);
        }
        // Primitive ints are bound unconditionally, so a bulb with power 0 stores 0, not NULL;
        // positions 8 to 13 carry power, motor, shake, spray, heat and temp.
        stmt.bindLong(8, entity.getPower());
        stmt.bindLong(9, entity.getMotor());
        stmt.bindLong(10, entity.getShake());
        stmt.bindLong(11, entity.getSpray());
        stmt.bindLong(12, entity.getHeat());
        stmt.bindLong(13, entity.getTemp());
        // Booleans become 1L or 0L; lan true and wan false store 1 at position 14 and 0 at
        // position 15.
        stmt.bindLong(14, entity.getLan() ? 1L: 0L);
        stmt.bindLong(15, entity.getWan() ? 1L: 0L);
 
        String device_key = entity.getDevice_key();
        if (device_key != null) {
            stmt.bindString(16, device_key);
        }
        // device_stat and remote_control go to positions 17 and 18, after device_key at 16.
        stmt.bindLong(17, entity.getDevice_stat());
        stmt.bindLong(18, entity.getRemote_control());
 
        // version is the final parameter, position 19, which is Properties ordinal 18 plus one.
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(19, version);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyBulb entity) {
        // Identical to the DatabaseStatement overload but for a raw SQLiteStatement; any column
        // change must be repeated in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(3, device_id);
        }
 
        String device_name = entity.getDevice_name();
        if (device_name != null) {
            stmt.bindString(4, device_name);
        }
 
        String host_ip = entity.getHost_ip();
        if (host_ip != null) {
            stmt.bindString(5, host_ip);
        }
 
        String sta_ip = entity.getSta_ip();
        if (sta_ip != null) {
            stmt.bindString(6, sta_ip);
        }
 
        String stat = entity.getStat();
        if (stat != null) {
            stmt.bindString(7, stat);
        }
        stmt.bindLong(8, entity.getPower());
        stmt.bindLong(9, entity.getMotor());
        stmt.bindLong(10, entity.getShake());
        stmt.bindLong(11, entity.getSpray());
        stmt.bindLong(12, entity.getHeat());
        stmt.bindLong(13, entity.getTemp());
        stmt.bindLong(14, entity.getLan() ? 1L: 0L);
        stmt.bindLong(15, entity.getWan() ? 1L: 0L);
 
        String device_key = entity.getDevice_key();
        if (device_key != null) {
            stmt.bindString(16, device_key);
        }
        stmt.bindLong(17, entity.getDevice_stat());
        stmt.bindLong(18, entity.getRemote_control());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(19, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyBulb readEntity(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor: with offset 0, id is column 0 and
        // version column 18; with offset 3 they are columns 3 and 21. Nullable text columns are
        // checked with isNull, while int columns use getInt directly because they are NOT NULL.
        MyBulb entity = new MyBulb( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // device_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // device_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // host_ip
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sta_ip
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // stat
            cursor.getInt(offset + 7), // power
            cursor.getInt(offset + 8), // motor
            cursor.getInt(offset + 9), // shake
            cursor.getInt(offset + 10), // spray
            cursor.getInt(offset + 11), // heat
            cursor.getInt(offset + 12), // temp
            cursor.getShort(offset + 13) != 0, // lan
            cursor.getShort(offset + 14) != 0, // wan
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // device_key
            cursor.getInt(offset + 16), // device_stat
            cursor.getInt(offset + 17), // remote_control
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyBulb entity, int offset) {
        // Same nineteen columns in the same order as the constructor form, applied through setters
        // to an existing MyBulb.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevice_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevice_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHost_ip(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSta_ip(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStat(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // No isNull check on the int columns, matching their NOT NULL constraint.
        entity.setPower(cursor.getInt(offset + 7));
        entity.setMotor(cursor.getInt(offset + 8));
        entity.setShake(cursor.getInt(offset + 9));
        entity.setSpray(cursor.getInt(offset + 10));
        entity.setHeat(cursor.getInt(offset + 11));
        entity.setTemp(cursor.getInt(offset + 12));
        // Any nonzero stored value reads as true: 1 gives true and 0 gives false, undoing the 1L
        // or 0L written in bindValues.
        entity.setLan(cursor.getShort(offset + 13) != 0);
        entity.setWan(cursor.getShort(offset + 14) != 0);
        entity.setDevice_key(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDevice_stat(cursor.getInt(offset + 16));
        entity.setRemote_control(cursor.getInt(offset + 17));
        // version comes from the last column, offset + 18.
        entity.setVersion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MyBulb entity, long rowId) {
        // Storing the new row id in the bulb makes hasKey true, so later updates and deletes
        // target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyBulb entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MyBulb entity) {
        // Expects a non-null entity; true means the bulb already has a row id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO refresh and update MyBulb instances in place.
        return true;
    }
    
}
