/*
 * greenDAO data access object for Account rows in the ACCOUNT table. Properties gives each field
 * its column and ordinal. bindValues writes an entity into a statement at 1-based positions, while
 * readEntity reads a cursor row from a 0-based offset in the same column order, so all of them
 * must change together. The _id key is an autoincrement integer, and an entity inserted with a
 * null id gets the new rowid through updateKeyAfterInsert. createTable and dropTable are static
 * and work on a Database directly.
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
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that readEntity adds to its offset, and true marks the
         * primary key. Id maps to the _id column, not to ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Open_id = new Property(3, String.class, "open_id", false, "OPEN_ID");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property Logintime = new Property(5, String.class, "logintime", false, "LOGINTIME");
        /**
         * A boolean field held in an INTEGER column, so it has no null case.
         */
        public final static Property IsLogin = new Property(6, boolean.class, "isLogin", false, "IS_LOGIN");
    }

    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the same call can run again after the table exists without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals and the bind and read positions
        // below.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EMAIL\" TEXT," + // 1: email
                "\"PASSWORD\" TEXT," + // 2: password
                "\"OPEN_ID\" TEXT," + // 3: open_id
                "\"TOKEN\" TEXT," + // 4: token
                "\"LOGINTIME\" TEXT," + // 5: logintime
                "\"IS_LOGIN\" INTEGER NOT NULL );"); // 6: isLogin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the drop does not fail when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Cleared first because the statement is reused. A field skipped below then binds as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so ordinal 0 binds at 1. A null id is left unbound
            // (NULL), which lets AUTOINCREMENT assign one.
            stmt.bindLong(1, id);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String open_id = entity.getOpen_id();
        if (open_id != null) {
            stmt.bindString(4, open_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
 
        String logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindString(6, logintime);
        }
        // Always bound, as 1 or 0, because IS_LOGIN is NOT NULL.
        stmt.bindLong(7, entity.getIsLogin() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // Same binding as the DatabaseStatement overload, written for android's SQLiteStatement;
        // the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String open_id = entity.getOpen_id();
        if (open_id != null) {
            stmt.bindString(4, open_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
 
        String logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindString(6, logintime);
        }
        stmt.bindLong(7, entity.getIsLogin() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and offset + 0 is the _id
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which is the column order. IS_LOGIN is read with
        // getShort, and any non-zero value counts as true.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // open_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // logintime
            cursor.getShort(offset + 6) != 0 // isLogin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refills an existing object instead of creating one, overwriting every field including
        // id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOpen_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogintime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsLogin(cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // The rowid SQLite assigned becomes the id, so the entity can later be updated or deleted
        // by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity gives a null key rather than an exception; hasKey, by contrast, expects a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Account entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true tells greenDAO that the entity has setters, so existing objects may be refreshed in
        // place.
        return true;
    }
    
}
