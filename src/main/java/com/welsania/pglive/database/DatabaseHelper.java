/*
 * Keeps one static DAO session over the device tables and opens the database lazily on first use.
 * getDaoSession and clearAll both open it if needed, and clearAll empties the two device tables.
 */
package com.welsania.pglive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welsania.pglive.greendao.generate.DaoMaster;
import com.welsania.pglive.greendao.generate.DaoSession;

public class DatabaseHelper {
    /**
     * A null daoMaster is the only check for whether the database is open; initDatabase sets
     * daoSession and database together with it.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static SQLiteDatabase database;

    public static void clearAll(Context context) {
        if (daoMaster == null) {
            initDatabase(context);
        }
        // Both tables are cleared one after the other, with no transaction joining the two
        // deletes.
        daoSession.getXDevicesDao().deleteAll();
        daoSession.getXShareDeviceDao().deleteAll();
    }

    public static DaoSession getDaoSession(Context context) {
        if (daoMaster == null) {
            initDatabase(context);
        }
        return daoSession;
    }


    /**
     * Each call opens the database again and replaces all three static fields, so callers normally
     * go through getDaoSession instead.
     */
    public static void initDatabase(Context context) {
        DaoMaster.UpgradeHelper helper = new DaoMaster.UpgradeHelper(context, "welsania-db");
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }
}
