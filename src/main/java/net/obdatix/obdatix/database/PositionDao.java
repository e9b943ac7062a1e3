/*
 * Maps Position objects to rows of the POSITION table for greenDAO. The Properties give each
 * column's ordinal and name, and createTable and dropTable manage the schema. bindValues writes an
 * entity into an insert or update statement, and readEntity and readKey read a cursor row back.
 * The column order (0 id, 1 drawable, 2 text) is shared by the CREATE statement, the Property
 * ordinals, the bind indices and the cursor offsets, so these must change together. Bind indices
 * are one higher because SQL parameters count from 1.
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
 * DAO for table "POSITION". The id is not autoincremented: each row keeps the id it is
 * inserted with.
*/
public class PositionDao extends AbstractDao<Position, Long> {

    public static final String TABLENAME = "POSITION";

    /**
     * Properties of entity Position.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Drawable = new Property(1, String.class, "drawable", false, "DRAWABLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
    }

    public PositionDao(DaoConfig config) {
        super(config);
    }
    
    public PositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the CREATE becomes a no-op when POSITION is already there, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"POSITION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DRAWABLE\" TEXT," + // 1: drawable
                "\"TEXT\" TEXT);"); // 2: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Position entity) {
        // The statement is reused, so old values are cleared first. A null field is then left
        // unbound, and SQLite stores NULL for it. A null id on insert lets INTEGER PRIMARY KEY
        // pick a new rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String drawable = entity.getDrawable();
        if (drawable != null) {
            stmt.bindString(2, drawable);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement. The two
     * bodies must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Position entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String drawable = entity.getDrawable();
        if (drawable != null) {
            stmt.bindString(2, drawable);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the key can be read from a row whose entity
        // columns start partway in.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Position readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a NULL column as null. getLong would otherwise return 0 for it.
        Position entity = new Position( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // drawable
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Position entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDrawable(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Position entity, long rowId) {
        // Writes the row's rowid back into the entity. With id 3 bound, rowId is 3. With a null
        // id, the entity gets the rowid SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Position entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Position entity) {
        // A Position whose id is null counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to run update statements on existing POSITION rows.
        return true;
    }
    
}
