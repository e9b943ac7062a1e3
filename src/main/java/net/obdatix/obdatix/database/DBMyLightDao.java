/*
 * Maps DBMyLight objects to rows of the DBMY_LIGHT table for greenDAO's AbstractDao, which calls
 * these hooks when it inserts, updates and loads. Writes go through bindValues, which binds fields
 * to 1-based statement parameters in column order. Reads go through readEntity, which takes
 * 0-based cursor columns starting at an offset. The data list has no column type of its own, so a
 * converter turns it into text on write and back into a list on read. The column order in
 * createTable, the Properties indexes, the bind indexes and the cursor offsets must all agree.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.obdatix.obdatix.database.util.GsonCustomLightConverter;
import net.obdatix.obdatix.model.CustomLight;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBMyLightDao extends AbstractDao<DBMyLight, Long> {

    public static final String TABLENAME = "DBMY_LIGHT";
    /**
     * One converter per DAO instance, used in both directions for the data column.
     */
    private final  GsonCustomLightConverter dataConverter = new GsonCustomLightConverter();
    public DBMyLightDao(DaoConfig config) {
        super(config);
    }
    
    public DBMyLightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets the call run against a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id gives each new row a larger id than any row inserted before it,
        // even after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"DBMY_LIGHT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LIGHT_ID\" TEXT," + // 1: light_id
                "\"LIGHT_NAME\" TEXT," + // 2: light_name
                "\"LIGHT_TYPE\" INTEGER NOT NULL ," + // 3: light_type
                "\"LOGO\" TEXT," + // 4: logo
                "\"REPEAT\" INTEGER NOT NULL ," + // 5: repeat
                "\"MODE\" INTEGER NOT NULL ," + // 6: mode
                "\"SPEED\" INTEGER NOT NULL ," + // 7: speed
                "\"DATA\" TEXT);"); // 8: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBMY_LIGHT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBMyLight entity) {
        // The statement is reused from one entity to the next; clearing it first means a null
        // field is bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which lets SQLite assign the next rowid on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String light_id = entity.getLight_id();
        if (light_id != null) {
            stmt.bindString(2, light_id);
        }
 
        String light_name = entity.getLight_name();
        if (light_name != null) {
            stmt.bindString(3, light_name);
        }
        // Primitive fields are always bound; the bind index is the property index plus one, so
        // light_type, property 3, goes to parameter 4.
        stmt.bindLong(4, entity.getLight_type());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }
        stmt.bindLong(6, entity.getRepeat());
        stmt.bindLong(7, entity.getMode());
        stmt.bindLong(8, entity.getSpeed());
 
        List<CustomLight> customLightList = entity.getData();
        if(customLightList != null){
            // An empty list is still converted and stored; only a null list leaves DATA NULL.
            stmt.bindString(9,dataConverter.convertToDatabaseValue(customLightList));
        }
    }

    /**
     * Same binding as the Database variant above, for the raw SQLiteStatement path; the two must
     * be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBMyLight entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String light_id = entity.getLight_id();
        if (light_id != null) {
            stmt.bindString(2, light_id);
        }
 
        String light_name = entity.getLight_name();
        if (light_name != null) {
            stmt.bindString(3, light_name);
        }
        stmt.bindLong(4, entity.getLight_type());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }
        stmt.bindLong(6, entity.getRepeat());
        stmt.bindLong(7, entity.getMode());
        stmt.bindLong(8, entity.getSpeed());
 
        List<CustomLight> customLightList = entity.getData();
        if(customLightList != null){
            stmt.bindString(9,dataConverter.convertToDatabaseValue(customLightList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, read at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DBMyLight readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column n is read at
        // offset + n; with offset 0, logo comes from column 4. A NULL DATA column gives a null
        // list without calling the converter.
        DBMyLight entity = new DBMyLight( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // light_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // light_name
            cursor.getInt(offset + 3), // light_type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logo
            cursor.getInt(offset + 5), // repeat
            cursor.getInt(offset + 6), // mode
            cursor.getInt(offset + 7), // speed
            cursor.isNull(offset + 8) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 8)) // data
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBMyLight entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLight_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLight_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLight_type(cursor.getInt(offset + 3));
        entity.setLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRepeat(cursor.getInt(offset + 5));
        entity.setMode(cursor.getInt(offset + 6));
        entity.setSpeed(cursor.getInt(offset + 7));
        entity.setData(cursor.isNull(offset + 8) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 8)));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(DBMyLight entity, long rowId) {
        // Copies SQLite's rowid into the entity so it can later be updated or deleted without
        // reloading.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBMyLight entity) {
        // Tolerates a null entity; an entity without an id also returns null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBMyLight entity) {
        // Requires a non-null entity; returns true only once an id has been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that entity objects may be modified, for example to have their key set
        // after insert.
        return true;
    }
    
    /** Properties of entity DBMyLight.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, matching createTable and readEntity; the true
         * flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Light_id = new Property(1, String.class, "light_id", false, "LIGHT_ID");
        public final static Property Light_name = new Property(2, String.class, "light_name", false, "LIGHT_NAME");
        public final static Property Light_type = new Property(3, int.class, "light_type", false, "LIGHT_TYPE");
        public final static Property Logo = new Property(4, String.class, "logo", false, "LOGO");
        public final static Property Repeat = new Property(5, int.class, "repeat", false, "REPEAT");
        public final static Property Mode = new Property(6, int.class, "mode", false, "MODE");
        public final static Property Speed = new Property(7, int.class, "speed", false, "SPEED");
        /**
         * Declared as String because the column holds the converted text, not the List held by the
         * entity.
         */
        public final static Property Data = new Property(8, String.class, "data", false, "DATA");
    };
}
