/*
 * Maps XShareDevice entities to the XSHARE_DEVICE table, which has no primary key: ID is a plain
 * unique text column, so the key type is Void. bindValues writes the five fields in column order,
 * storing enable as an integer, and readEntity reads them back from a cursor offset. readKey,
 * getKey and updateKeyAfterInsert all return null and hasKey returns false, so no entity of this
 * type ever reports a key, and an insert's row id is not stored on the entity.
 */
package com.welsania.pglive.greendao.generate;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welsania.pglive.api.response.XShareDevice;

import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

public class XShareDeviceDao extends org.greenrobot.greendao.AbstractDao<XShareDevice, Void> {

    public static final String TABLENAME = "XSHARE_DEVICE";

    /**
     * Properties of entity XShareDevice.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Enable = new Property(2, boolean.class, "enable", false, "ENABLE");
        public final static Property DeviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
    }


    public XShareDeviceDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating over an
        // existing XSHARE_DEVICE fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"XSHARE_DEVICE\" (" + //
                "\"ID\" TEXT UNIQUE ," + // 0: id
                "\"DEVICE_ID\" TEXT UNIQUE ," + // 1: deviceId
                "\"ENABLE\" INTEGER NOT NULL ," + // 2: enable
                "\"DEVICE_NAME\" TEXT NOT NULL ," + // 3: deviceName
                "\"DATE\" TEXT);"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XSHARE_DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, XShareDevice entity) {
        // Clearing first makes a skipped null id, deviceId or date bind as NULL rather than keep a
        // value from the previous entity.
        stmt.clearBindings();
 
        // id is bound as text; ID and DEVICE_ID are both UNIQUE, so a second row repeating either
        // non-null value fails to insert.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        stmt.bindLong(3, entity.isEnable() ? 1L: 0L);
        // deviceName is always bound, matching DEVICE_NAME NOT NULL.
        stmt.bindString(4, entity.getDeviceName());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, XShareDevice entity) {
        // Same binding as the DatabaseStatement overload above; both must change together if a
        // column changes.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        // The boolean is stored as 1 or 0. readEntity reads any non-zero value back as true.
        stmt.bindLong(3, entity.isEnable() ? 1L: 0L);
        stmt.bindString(4, entity.getDeviceName());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read at any offset.
        return null;
    }    

    @Override
    public XShareDevice readEntity(Cursor cursor, int offset) {
        // Arguments follow column order at offset plus index; enable is read from the column at
        // offset plus 2, and only deviceName and enable skip the isNull check, both being NOT
        // NULL.
        XShareDevice entity = new XShareDevice( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.getShort(offset + 2) != 0, // enable
            cursor.getString(offset + 3), // deviceName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, XShareDevice entity, int offset) {
        // Refills an existing entity in place using the same positions as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnable(cursor.getShort(offset + 2) != 0);
        entity.setDeviceName(cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /**
     * The insert's rowId is discarded, so the entity gets no id from the insert.
     */
    @Override
    protected final Void updateKeyAfterInsert(XShareDevice entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(XShareDevice entity) {
        return null;
    }

    @Override
    public boolean hasKey(XShareDevice entity) {
        // Always false, so every instance counts as unkeyed whatever its id field holds.
        return false;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
