/*
 * Builds one session's data access objects from the per-DAO configurations that DaoMaster
 * registered. Each configuration is cloned before its identity scope is set, so sessions opened
 * with different scope types keep separate entity caches instead of sharing one. The constructor
 * then creates the three DAOs over those clones and maps each entity class to its DAO, which the
 * base session uses for its generic operations.
 */
package com.welsania.pglive.greendao.generate;

import com.welsania.pglive.api.response.XDevices;
import com.welsania.pglive.api.response.XShareDevice;
import com.welsania.pglive.database.DeviceRecord;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig xDevicesDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig xShareDeviceDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig testDbDaoConfig;

    private final XDevicesDao xDevicesDao;
    private final XShareDeviceDao xShareDeviceDao;
    private final TestDbDao testDbDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Map.get returns null for a DAO class that was never registered, and clone would then
        // throw NullPointerException; DaoMaster's constructor registers all three classes read
        // here.
        xDevicesDaoConfig = daoConfigMap.get(XDevicesDao.class).clone();
        xDevicesDaoConfig.initIdentityScope(identityScopeType);

        xShareDeviceDaoConfig = daoConfigMap.get(XShareDeviceDao.class).clone();
        xShareDeviceDaoConfig.initIdentityScope(identityScopeType);

        testDbDaoConfig = daoConfigMap.get(TestDbDao.class).clone();
        testDbDaoConfig.initIdentityScope(identityScopeType);

        xDevicesDao = new XDevicesDao(xDevicesDaoConfig, this);
        xShareDeviceDao = new XShareDeviceDao(xShareDeviceDaoConfig, this);
        testDbDao = new TestDbDao(testDbDaoConfig, this);

        registerDao(XDevices.class, xDevicesDao);
        registerDao(XShareDevice.class, xShareDeviceDao);
        // DeviceRecord entities are handled by the DAO for the TEST_DB table.
        registerDao(DeviceRecord.class, testDbDao);
    }
    
    public XDevicesDao getXDevicesDao() {
        return xDevicesDao;
    }

    public XShareDeviceDao getXShareDeviceDao() {
        return xShareDeviceDao;
    }

}
