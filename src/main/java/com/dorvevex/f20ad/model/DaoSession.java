/*
 * Keeps one DAO for each of eight entity types over a single database. The constructor clones each
 * DAO's config from the supplied map and sets up the clone's identity scope with the requested
 * type. It then builds the DAO on that clone with this session and registers the DAO under its
 * entity class with the base session. Because the configs are clones, each session keeps its own
 * entity cache, and clear() empties exactly those caches. The getters hand out the instances built
 * in the constructor.
 */
package com.dorvevex.f20ad.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's copies of the configs from the map. They are kept after the DAOs
     * are built because clear() works on them.
     */
    private final DaoConfig cloudFileDaoConfig;
    private final DaoConfig deviceFirmwareInfoDaoConfig;
    private final DaoConfig deviceInfoDaoConfig;
    private final DaoConfig localResourceDaoConfig;
    private final DaoConfig mediaFileDaoConfig;
    private final DaoConfig packageLocalDaoConfig;
    private final DaoConfig routerWifiInfoDaoConfig;
    private final DaoConfig templateDaoConfig;

    private final CloudFileDao cloudFileDao;
    private final DeviceFirmwareInfoDao deviceFirmwareInfoDao;
    private final DeviceInfoDao deviceInfoDao;
    private final LocalResourceDao localResourceDao;
    private final MediaFileDao mediaFileDao;
    private final PackageLocalDao packageLocalDao;
    private final RouterWifiInfoDao routerWifiInfoDao;
    private final TemplateDao templateDao;

    /**
     * The map must hold an entry for each of the eight DAO classes used below; a missing one makes
     * get return null and the clone call throw. The identity scope type given here applies to
     * every DAO in this session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope gives this session its own scope instead of changing
        // the config held in the map.
        cloudFileDaoConfig = daoConfigMap.get(CloudFileDao.class).clone();
        cloudFileDaoConfig.initIdentityScope(type);

        deviceFirmwareInfoDaoConfig = daoConfigMap.get(DeviceFirmwareInfoDao.class).clone();
        deviceFirmwareInfoDaoConfig.initIdentityScope(type);

        deviceInfoDaoConfig = daoConfigMap.get(DeviceInfoDao.class).clone();
        deviceInfoDaoConfig.initIdentityScope(type);

        localResourceDaoConfig = daoConfigMap.get(LocalResourceDao.class).clone();
        localResourceDaoConfig.initIdentityScope(type);

        mediaFileDaoConfig = daoConfigMap.get(MediaFileDao.class).clone();
        mediaFileDaoConfig.initIdentityScope(type);

        packageLocalDaoConfig = daoConfigMap.get(PackageLocalDao.class).clone();
        packageLocalDaoConfig.initIdentityScope(type);

        routerWifiInfoDaoConfig = daoConfigMap.get(RouterWifiInfoDao.class).clone();
        routerWifiInfoDaoConfig.initIdentityScope(type);

        templateDaoConfig = daoConfigMap.get(TemplateDao.class).clone();
        templateDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has been scoped, since the DAO takes the config
        // as it is at this point.
        cloudFileDao = new CloudFileDao(cloudFileDaoConfig, this);
        deviceFirmwareInfoDao = new DeviceFirmwareInfoDao(deviceFirmwareInfoDaoConfig, this);
        deviceInfoDao = new DeviceInfoDao(deviceInfoDaoConfig, this);
        localResourceDao = new LocalResourceDao(localResourceDaoConfig, this);
        mediaFileDao = new MediaFileDao(mediaFileDaoConfig, this);
        packageLocalDao = new PackageLocalDao(packageLocalDaoConfig, this);
        routerWifiInfoDao = new RouterWifiInfoDao(routerWifiInfoDaoConfig, this);
        templateDao = new TemplateDao(templateDaoConfig, this);

        // Registration lets the base session's entity-class based methods find the right DAO for a
        // given object.
        registerDao(CloudFile.class, cloudFileDao);
        registerDao(DeviceFirmwareInfo.class, deviceFirmwareInfoDao);
        registerDao(DeviceInfo.class, deviceInfoDao);
        registerDao(LocalResource.class, localResourceDao);
        registerDao(MediaFile.class, mediaFileDao);
        registerDao(PackageLocal.class, packageLocalDao);
        registerDao(RouterWifiInfo.class, routerWifiInfoDao);
        registerDao(Template.class, templateDao);
    }
    
    /**
     * Drops cached entities from all eight identity scopes, so later loads read rows from the
     * database again instead of returning cached instances. The stored rows are untouched.
     */
    public void clear() {
        cloudFileDaoConfig.clearIdentityScope();
        deviceFirmwareInfoDaoConfig.clearIdentityScope();
        deviceInfoDaoConfig.clearIdentityScope();
        localResourceDaoConfig.clearIdentityScope();
        mediaFileDaoConfig.clearIdentityScope();
        packageLocalDaoConfig.clearIdentityScope();
        routerWifiInfoDaoConfig.clearIdentityScope();
        templateDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance, built in the constructor, on every call.
     */
    public CloudFileDao getCloudFileDao() {
        return cloudFileDao;
    }

    public DeviceFirmwareInfoDao getDeviceFirmwareInfoDao() {
        return deviceFirmwareInfoDao;
    }

    public DeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public LocalResourceDao getLocalResourceDao() {
        return localResourceDao;
    }

    public MediaFileDao getMediaFileDao() {
        return mediaFileDao;
    }

    public PackageLocalDao getPackageLocalDao() {
        return packageLocalDao;
    }

    public RouterWifiInfoDao getRouterWifiInfoDao() {
        return routerWifiInfoDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

}
