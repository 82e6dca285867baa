/*
 * Sets up the greenDAO database for eight entities: the constructors register each DAO class so
 * newSession can hand their configurations to a DaoSession, and the static helpers create or drop
 * the same eight tables. OpenHelper calls createAllTables when the database file is first created.
 */
package com.dorvevex.f20ad.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the base class and to OpenHelper; raising it makes an existing database file
     * go through an upgrade on open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so the call can be repeated on a database that already
        // has some tables.
        CloudFileDao.createTable(db, ifNotExists);
        DeviceFirmwareInfoDao.createTable(db, ifNotExists);
        DeviceInfoDao.createTable(db, ifNotExists);
        LocalResourceDao.createTable(db, ifNotExists);
        MediaFileDao.createTable(db, ifNotExists);
        PackageLocalDao.createTable(db, ifNotExists);
        RouterWifiInfoDao.createTable(db, ifNotExists);
        TemplateDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not fail.
        CloudFileDao.dropTable(db, ifExists);
        DeviceFirmwareInfoDao.dropTable(db, ifExists);
        DeviceInfoDao.dropTable(db, ifExists);
        LocalResourceDao.dropTable(db, ifExists);
        MediaFileDao.dropTable(db, ifExists);
        PackageLocalDao.dropTable(db, ifExists);
        RouterWifiInfoDao.dropTable(db, ifExists);
        TemplateDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface so both constructors end in
        // the same registration.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that DaoSession looks up must be registered here.
        registerDaoClass(CloudFileDao.class);
        registerDaoClass(DeviceFirmwareInfoDao.class);
        registerDaoClass(DeviceInfoDao.class);
        registerDaoClass(LocalResourceDao.class);
        registerDaoClass(MediaFileDao.class);
        registerDaoClass(PackageLocalDao.class);
        registerDaoClass(RouterWifiInfoDao.class);
        registerDaoClass(TemplateDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities, so reading one row twice in a session returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database is first opened.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough here because onCreate runs only for a new, empty database.
            createAllTables(db, false);
        }
    }
}
