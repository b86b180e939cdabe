/*
 * Exercises the greenDAO layer against a Robolectric SQLite database. One test writes devices and
 * shared devices through the session DatabaseHelper gives, reads them back, and then empties both
 * tables with DatabaseHelper.clearAll. The other checks that DaoMaster.UpgradeHelper.onUpgrade
 * leaves both tables present but empty. The first test takes its counts after clearAll through
 * DAOs obtained before clearing, so it relies on clearAll acting on the same database those DAOs
 * read.
 */
package com.welsania.pglive.greendao.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welsania.pglive.api.response.XDevices;
import com.welsania.pglive.api.response.XShareDevice;
import com.welsania.pglive.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoMasterTest {

    @Test
    public void devicesRoundTripThenClearAll() {
        Context context = RuntimeEnvironment.getApplication();
        DaoSession session = DatabaseHelper.getDaoSession(context);
        XDevicesDao devicesDao = session.getXDevicesDao();
        XShareDeviceDao shareDao = session.getXShareDeviceDao();

        // The null first argument lets insert assign the id, and the assertNotNull then checks it
        // on the same object.
        XDevices device = new XDevices(null, "DEV001", "客厅", "owner", "home-wifi", "2026-01-02", null);
        devicesDao.insert(device);
        assertNotNull(device.getId());
        // get(0) assumes the table held no rows before this insert.
        XDevices loaded = devicesDao.loadAll().get(0);
        assertEquals("DEV001", loaded.getDeviceId());
        assertEquals("客厅", loaded.getTitle());
        assertEquals("owner", loaded.getRole());
        assertEquals("home-wifi", loaded.getWifi());
        assertEquals("2026-01-02", loaded.getBindDate());
        assertEquals(null, loaded.getAvatarUrl());
        // refresh reads the stored row back into the same object
        device.setTitle("改过的名字");
        devicesDao.refresh(device);
        assertEquals("客厅", device.getTitle());

        // XShareDevice ids are strings the caller supplies, so S1 and S2 are the keys the queries
        // below look up.
        shareDao.insert(new XShareDevice("S1", "DEV002", true, "卧室", "2026-01-03"));
        shareDao.insert(new XShareDevice("S2", "DEV003", false, "门口", null));
        assertEquals(2, shareDao.count());
        XShareDevice share = shareDao.queryBuilder().where(XShareDeviceDao.Properties.Id.eq("S2")).unique();
        assertEquals("DEV003", share.getDeviceId());
        // S2's false enable flag and its null date both come back as stored, while S1 is checked
        // below to read back as enabled.
        assertFalse(share.isEnable());
        assertEquals("门口", share.getDeviceName());
        assertEquals(null, share.getDate());
        assertTrue(shareDao.queryBuilder().where(XShareDeviceDao.Properties.Id.eq("S1")).unique().isEnable());

        DatabaseHelper.clearAll(context);
        assertEquals(0, devicesDao.count());
        assertEquals(0, shareDao.count());
    }

    @Test
    public void upgradeDropsAndRecreatesTables() {
        // Opens its own named database through UpgradeHelper rather than through DatabaseHelper.
        DaoMaster.UpgradeHelper helper = new DaoMaster.UpgradeHelper(RuntimeEnvironment.getApplication(), "upgrade-test");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();
        session.getXDevicesDao().insert(new XDevices("DEV001", "客厅"));
        session.getXShareDeviceDao().insert(new XShareDevice("S1", "DEV002", true, "卧室", null));

        // onUpgrade is called directly with versions 1 to 2, so the upgrade runs on the already
        // open database without the helper's own version check.
        helper.onUpgrade(db, 1, 2);

        // The counts and the insert go through a fresh session on the same database: the zero
        // counts show the old rows are gone, and the insert shows the table exists again.
        session = new DaoMaster(db).newSession();
        assertEquals(0, session.getXDevicesDao().count());
        assertEquals(0, session.getXShareDeviceDao().count());
        session.getXDevicesDao().insert(new XDevices("DEV001", "客厅"));
        assertEquals(1, session.getXDevicesDao().count());
        helper.close();
    }
}
