/*
 * Maps DeviceRecord entities to rows of the TEST_DB table, keyed by an auto-incremented _id.
 * createTable and dropTable run the schema SQL and are called from DaoMaster. bindValues writes an
 * entity's fields into statement parameters by position, while readEntity and readKey read them
 * back from a cursor starting at a given column offset. updateKeyAfterInsert, getKey and hasKey
 * let the base DAO track each entity by its id. Column positions in Properties, createTable,
 * bindValues and readEntity must stay aligned.
 */
package com.welsania.pglive.greendao.generate;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welsania.pglive.database.DeviceRecord;

import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

public class TestDbDao extends org.greenrobot.greendao.AbstractDao<DeviceRecord, Long> {

    public static final String TABLENAME = "TEST_DB";

    /**
     * Properties of entity DeviceRecord.
     */
    public static class Properties {
        /**
         * The first argument is the column index. Indexes 0 to 3 must match the column order in
         * createTable and the cursor offsets read in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Age = new Property(3, int.class, "age", false, "AGE");
    }


    public TestDbDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if TEST_DB already exists; DaoMaster's onCreate
        // passes false because it runs only for a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT UNIQUE ," + // 1: userId
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"AGE\" INTEGER NOT NULL );"); // 3: age
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceRecord entity) {
        // Clearing first means a parameter skipped below because its field is null is bound as
        // NULL, not left holding a value from an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The entity's title goes to USER_ID and its deviceId to USER_NAME; readEntity and the
        // setters use the same pairing, so values round-trip. USER_ID is UNIQUE, so a second row
        // with the same non-null title fails to insert, while many rows may have a null title.
        String userId = entity.getTitle();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getDeviceId();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
        // type is a primitive and is always bound, which matches the NOT NULL on AGE.
        stmt.bindLong(4, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceRecord entity) {
        stmt.clearBindings();
 
        // A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value. updateKeyAfterInsert then stores
        // that row id on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getTitle();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getDeviceId();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 past the offset is _id; null there means the row has no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 3, each read at offset plus its index;
        // with offset 2, id comes from cursor column 2 and age from column 5.
        DeviceRecord entity = new DeviceRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.getInt(offset + 3) // age
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // AGE alone is read without an isNull check, since the table declares it NOT NULL.
        entity.setType(cursor.getInt(offset + 3));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(DeviceRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceRecord entity) {
        // A null entity yields a null key rather than an exception, and so does an entity whose id
        // is not yet set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity counts as keyed only once its id is set, for example after updateKeyAfterInsert runs on insert.
     */
    @Override
    public boolean hasKey(DeviceRecord entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
