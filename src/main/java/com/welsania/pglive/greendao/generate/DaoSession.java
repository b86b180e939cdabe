package com.welsania.pglive.greendao.generate;

import com.welsania.pglive.api.response.XDevices;
import com.welsania.pglive.api.response.XShareDevice;
import com.welsania.pglive.database.DeviceRecord;

import i.a.a.c_2;
import i.a.a.g.d_2;

import java.util.Map;

public class DaoSession extends c_2 {

    private final i.a.a.h.a_2 xDevicesDaoConfig;
    private final i.a.a.h.a_2 xShareDeviceDaoConfig;
    private final i.a.a.h.a_2 testDbDaoConfig;

    private final XDevicesDao xDevicesDao;
    private final XShareDeviceDao xShareDeviceDao;
    private final TestDbDao testDbDao;

    /**
     * Map.get returns null for a DAO class missing from daoConfigMap. In that case the clone call
     * below throws NullPointerException.
     */
    public DaoSession(org.greenrobot.greendao.database.a_2 db, d_2 identityScopeType, Map<Class<? extends i.a.a.a_2<?, ?>>,
            i.a.a.h.a_2> daoConfigMap) {
        super(db);

        xDevicesDaoConfig = daoConfigMap.get(XDevicesDao.class).clone();
        xDevicesDaoConfig.c(identityScopeType);

        xShareDeviceDaoConfig = daoConfigMap.get(XShareDeviceDao.class).clone();
        xShareDeviceDaoConfig.c(identityScopeType);

        testDbDaoConfig = daoConfigMap.get(TestDbDao.class).clone();
        testDbDaoConfig.c(identityScopeType);

        // The configs must be cloned and given the scope type before these constructors run,
        // because each DAO receives its config here.
        xDevicesDao = new XDevicesDao(xDevicesDaoConfig, this);
        xShareDeviceDao = new XShareDeviceDao(xShareDeviceDaoConfig, this);
        testDbDao = new TestDbDao(testDbDaoConfig, this);

        // DeviceRecord is paired with testDbDao, which uses the TEST_DB table.
        a(XDevices.class, xDevicesDao);
        a(XShareDevice.class, xShareDeviceDao);
        a(DeviceRecord.class, testDbDao);
    }
    
    public XDevicesDao getXDevicesDao() {
        return xDevicesDao;
    }

    public XShareDeviceDao getXShareDeviceDao() {
        return xShareDeviceDao;
    }

}
