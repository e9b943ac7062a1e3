/*
 * Maps DBScene objects to rows of the DBSCENE table for greenDAO. createTable and dropTable manage
 * the table, the bindValues overloads copy an entity into an insert or update statement, and the
 * readEntity methods copy a cursor row back. Bind positions run from 1 to 5 and cursor columns
 * from offset to offset+4, both in Properties order, so these places must change together.
 * devicelist crosses the boundary as text, encoded and decoded by the one GsonConverter the DAO
 * holds.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.obdatix.obdatix.database.util.GsonConverter;
import net.obdatix.obdatix.model.SceneBulb;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBSCENE". devicelist is stored as JSON text through GsonConverter.
*/
public class DBSceneDao extends AbstractDao<DBScene, Long> {

    public static final String TABLENAME = "DBSCENE";

    /**
     * Properties of entity DBScene.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key _id, the value readKey, getKey and updateKeyAfterInsert
         * work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Scene_id = new Property(2, String.class, "scene_id", false, "SCENE_ID");
        public final static Property Scene_name = new Property(3, String.class, "scene_name", false, "SCENE_NAME");
        /**
         * Typed String to match the TEXT column, although the entity field is a List<SceneBulb>;
         * queries on this property compare against the encoded text.
         */
        public final static Property Devicelist = new Property(4, String.class, "devicelist", false, "DEVICELIST");
    }

    private final GsonConverter devicelistConverter = new GsonConverter();

    public DBSceneDao(DaoConfig config) {
        super(config);
    }
    
    public DBSceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, execSQL fails if DBSCENE already exists;
        // DaoMaster.OpenHelper.onCreate passes false for a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBSCENE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER\" TEXT," + // 1: user
                "\"SCENE_ID\" TEXT," + // 2: scene_id
                "\"SCENE_NAME\" TEXT," + // 3: scene_name
                "\"DEVICELIST\" TEXT);"); // 4: devicelist
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBSCENE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBScene entity) {
        // Clearing matters when a statement is reused: a field skipped below because it is null
        // must reach SQLite as NULL, not as the value bound for the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT key gets a new row id, which
        // updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        String scene_id = entity.getScene_id();
        if (scene_id != null) {
            stmt.bindString(3, scene_id);
        }
 
        String scene_name = entity.getScene_name();
        if (scene_name != null) {
            stmt.bindString(4, scene_name);
        }
 
        // A null list stores NULL, and readEntity turns NULL back into a null list without calling
        // the converter.
        List<SceneBulb> devicelist = entity.getDevicelist();
        if (devicelist != null) {
            stmt.bindString(5, devicelistConverter.convertToDatabaseValue(devicelist));
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; an edit to one
     * must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBScene entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        String scene_id = entity.getScene_id();
        if (scene_id != null) {
            stmt.bindString(3, scene_id);
        }
 
        String scene_name = entity.getScene_name();
        if (scene_name != null) {
            stmt.bindString(4, scene_name);
        }
 
        List<SceneBulb> devicelist = entity.getDevicelist();
        if (devicelist != null) {
            stmt.bindString(5, devicelistConverter.convertToDatabaseValue(devicelist));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBScene readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 0, id is column 0
        // and devicelist column 4; with offset 5 they are columns 5 and 9. The argument order must
        // equal the column order.
        DBScene entity = new DBScene( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // scene_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // scene_name
            cursor.isNull(offset + 4) ? null : devicelistConverter.convertToEntityProperty(cursor.getString(offset + 4)) // devicelist
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBScene entity, int offset) {
        // Fills an existing instance from the same five columns instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScene_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScene_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevicelist(cursor.isNull(offset + 4) ? null : devicelistConverter.convertToEntityProperty(cursor.getString(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBScene entity, long rowId) {
        // Writing the new row id into the entity makes a later hasKey return true, so updates can
        // find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBScene entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBScene entity) {
        // Expects a non-null entity; an id that is set means the scene already has a row.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh and update DBScene instances in place.
        return true;
    }
    
}
