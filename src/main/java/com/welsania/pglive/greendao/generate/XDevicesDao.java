/*
 * Maps XDevices entities to the XDEVICES table, keyed by an auto-incremented _id, with a unique
 * DEVICE_ID and a required TITLE. DaoMaster calls the static createTable and dropTable when the
 * schema is created or reset. For inserts and updates the base DAO calls bindValues, which fills
 * seven statement parameters in column order; for queries it calls readEntity with the cursor
 * offset where this entity's columns begin. After an insert, updateKeyAfterInsert stores the new
 * row id on the entity, so getKey and hasKey see it.
 */
package com.welsania.pglive.greendao.generate;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welsania.pglive.api.response.XDevices;

import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

public class XDevicesDao extends org.greenrobot.greendao.AbstractDao<XDevices, Long> {

    public static final String TABLENAME = "XDEVICES";

    /**
     * Properties of entity XDevices.
     */
    public static class Properties {
        /**
         * Indexes 0 to 6 follow the column order of createTable and the offsets read in readEntity.
         * Reordering only one side shifts every later column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Role = new Property(3, String.class, "role", false, "ROLE");
        public final static Property Wifi = new Property(4, String.class, "wifi", false, "WIFI");
        public final static Property BindDate = new Property(5, String.class, "bindDate", false, "BIND_DATE");
        public final static Property AvatarUrl = new Property(6, String.class, "avatarUrl", false, "AVATAR_URL");
    }


    public XDevicesDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The flag chooses between failing and doing nothing when XDEVICES already exists;
        // createAllTables passes its own flag straight through.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"XDEVICES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT UNIQUE ," + // 1: deviceId
                "\"TITLE\" TEXT NOT NULL ," + // 2: title
                "\"ROLE\" TEXT," + // 3: role
                "\"WIFI\" TEXT," + // 4: wifi
                "\"BIND_DATE\" TEXT," + // 5: bindDate
                "\"AVATAR_URL\" TEXT);"); // 6: avatarUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XDEVICES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, XDevices entity) {
        // Clearing first means every parameter skipped below for a null field is bound as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so _id receives NULL and SQLite assigns the next
        // AUTOINCREMENT value on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // DEVICE_ID is UNIQUE, so inserting a second entity with the same non-null deviceId fails,
        // while any number of entities may have a null deviceId.
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        // title is bound with no null check, matching the NOT NULL constraint on TITLE.
        stmt.bindString(3, entity.getTitle());
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(4, role);
        }
 
        // Parameter numbers are one above the column indexes in Properties: wifi, index 4, goes to
        // parameter 5, and avatarUrl, index 6, to parameter 7.
        String roomId = entity.getWifi();
        if (roomId != null) {
            stmt.bindString(5, roomId);
        }
 
        String lastActiveTime = entity.getBindDate();
        if (lastActiveTime != null) {
            stmt.bindString(6, lastActiveTime);
        }
 
        String suid = entity.getAvatarUrl();
        if (suid != null) {
            stmt.bindString(7, suid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, XDevices entity) {
        // Identical to the DatabaseStatement overload above, for the platform SQLiteStatement; a
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        stmt.bindString(3, entity.getTitle());
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(4, role);
        }
 
        String roomId = entity.getWifi();
        if (roomId != null) {
            stmt.bindString(5, roomId);
        }
 
        String lastActiveTime = entity.getBindDate();
        if (lastActiveTime != null) {
            stmt.bindString(6, lastActiveTime);
        }
 
        String suid = entity.getAvatarUrl();
        if (suid != null) {
            stmt.bindString(7, suid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 past the offset (_id), or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public XDevices readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, each read at offset plus its index; with offset 0 title
        // comes from column 2, with offset 7 from column 9.
        XDevices entity = new XDevices( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // role
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // wifi
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bindDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // avatarUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, XDevices entity, int offset) {
        // Refills an existing entity in place, in the same column order as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // TITLE is the only column read without an isNull check, relying on its NOT NULL
        // constraint.
        entity.setTitle(cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWifi(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBindDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatarUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }
    
    /**
     * Writes the row id from the insert back into the entity, so hasKey then reports it as keyed.
     */
    @Override
    protected final Long updateKeyAfterInsert(XDevices entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(XDevices entity) {
        // Null for a null entity, and also for one not yet inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(XDevices entity) {
        // True only once the id is non-null, for example after an insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
