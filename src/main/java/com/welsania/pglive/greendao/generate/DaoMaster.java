package com.welsania.pglive.greendao.generate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ifNotExists is passed through unchanged. With false, a second call fails on the first
        // table that already exists.
        XDevicesDao.createTable(db, ifNotExists);
        XShareDeviceDao.createTable(db, ifNotExists);
        TestDbDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        XDevicesDao.dropTable(db, ifExists);
        XShareDeviceDao.dropTable(db, ifExists);
        TestDbDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class UpgradeHelper extends OpenHelper {
        public UpgradeHelper(Context context, String name) {
            super(context, name);
        }
        
        /**
         * Any version change, up or down, drops all three tables and recreates them, so every
         * stored row is lost. Dropping with IF EXISTS must come first, because onCreate creates the
         * tables without IF NOT EXISTS.
         */
        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    /** Creates all tables when the database is first created. */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, 1);
        }
        
        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false means creation fails if any of the tables already exists.
            createAllTables(db, false);
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /** Registers all DAO classes for schema version 1. */
    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, 1);
        registerDaoClass(XDevicesDao.class);
        registerDaoClass(XShareDeviceDao.class);
        registerDaoClass(TestDbDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
