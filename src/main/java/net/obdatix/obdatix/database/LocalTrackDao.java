/*
 * Maps LocalTrack objects to the LOCAL_TRACK table for greenDAO: one row per track, keyed by an
 * auto-incremented _id, with music_id and duration as required integers and title and path as
 * optional text. The bindValues overloads write an entity into statement positions 1 to 5, and the
 * readEntity methods read columns offset to offset+4 back in the same order. Properties,
 * createTable, binding and reading must therefore be edited together.
 */
package net.obdatix.obdatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.obdatix.obdatix.model.LocalTrack;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCAL_TRACK".
*/
public class LocalTrackDao extends AbstractDao<LocalTrack, Long> {

    public static final String TABLENAME = "LOCAL_TRACK";

    /**
     * Properties of entity LocalTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * long.class marks music_id as a primitive, matching the NOT NULL column and the unchecked
         * bind and read below.
         */
        public final static Property Music_id = new Property(1, long.class, "music_id", false, "MUSIC_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
    }

    public LocalTrackDao(DaoConfig config) {
        super(config);
    }
    
    public LocalTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on MUSIC_ID and DURATION matches the primitive fields, which always have a
        // value to bind.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_TRACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MUSIC_ID\" INTEGER NOT NULL ," + // 1: music_id
                "\"TITLE\" TEXT," + // 2: title
                "\"PATH\" TEXT," + // 3: path
                "\"DURATION\" INTEGER NOT NULL );"); // 4: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_TRACK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalTrack entity) {
        // Clears leftover values from a reused statement so that a null title or path is stored as
        // NULL rather than the previous track's text.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL and SQLite assigns the next row id, later copied back
        // by updateKeyAfterInsert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A primitive needs no null check; a track whose music_id is 0 stores 0.
        stmt.bindLong(2, entity.getMusic_id());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        // duration fills the last position, 5, matching Properties ordinal 4.
        stmt.bindLong(5, entity.getDuration());
    }

    /**
     * Same bindings for a raw SQLiteStatement; keep it identical to the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalTrack entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMusic_id());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        stmt.bindLong(5, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocalTrack readEntity(Cursor cursor, int offset) {
        // Columns start at offset: with offset 0, music_id is column 1 and duration column 4. The
        // two long columns are read without an isNull check because the schema keeps them NOT
        // NULL.
        LocalTrack entity = new LocalTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // music_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.getLong(offset + 4) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalTrack entity, int offset) {
        // Refills an existing instance from the same columns, in the same order as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusic_id(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LocalTrack entity, long rowId) {
        // Stores the generated row id in the track and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LocalTrack entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LocalTrack entity) {
        // Expects a non-null entity; a track counts as stored once its id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write refreshed values back into the same LocalTrack instance.
        return true;
    }
    
}
