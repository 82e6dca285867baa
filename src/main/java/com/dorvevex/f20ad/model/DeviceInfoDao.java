/*
 * Maps DeviceInfo objects to and from the DEVICE_INFO SQLite table through greenDAO's AbstractDao,
 * keyed by a Long stored in the _id column. Properties, createTable, both bindValues overloads and
 * both readEntity methods use the same 25-column order. A column's Property ordinal therefore
 * equals its cursor offset and is one less than its statement bind index. Writes go through
 * bindValues, which leaves null boxed fields unbound, and reads go through readKey and readEntity,
 * which turn SQL NULL back into Java null. After an insert the base class calls
 * updateKeyAfterInsert so the entity carries its new row id.
 */
package com.dorvevex.f20ad.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Stores DeviceInfo rows under a Long key; AbstractDao supplies insert, query, update and delete
 * and calls the overrides below to bind and read columns.
 */
public class DeviceInfoDao extends AbstractDao<DeviceInfo, Long> {

    /**
     * Matches the literal table name quoted in createTable and dropTable, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "DEVICE_INFO";

    /**
     * Properties of entity DeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which must equal the column's position in
         * createTable and its cursor offset in readEntity; only Id is flagged as primary key, and
         * it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SsidAp = new Property(1, String.class, "ssidAp", false, "SSID_AP");
        /**
         * Primitive-typed properties (int and byte) correspond to NOT NULL columns and are always
         * bound; boxed and array-typed properties are nullable.
         */
        public final static Property StorageCapacity = new Property(2, int.class, "storageCapacity", false, "STORAGE_CAPACITY");
        public final static Property StorageAvailable = new Property(3, int.class, "storageAvailable", false, "STORAGE_AVAILABLE");
        public final static Property State = new Property(4, byte.class, "state", false, "STATE");
        public final static Property PowerState = new Property(5, byte.class, "powerState", false, "POWER_STATE");
        public final static Property MacAddress = new Property(6, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Bright = new Property(7, byte.class, "bright", false, "BRIGHT");
        public final static Property NetworkType = new Property(8, byte.class, "networkType", false, "NETWORK_TYPE");
        public final static Property Alias = new Property(9, String.class, "alias", false, "ALIAS");
        public final static Property PasswordAp = new Property(10, String.class, "passwordAp", false, "PASSWORD_AP");
        public final static Property SsidSta = new Property(11, String.class, "ssidSta", false, "SSID_STA");
        public final static Property PasswordSta = new Property(12, String.class, "passwordSta", false, "PASSWORD_STA");
        /**
         * The Java name firmwareVersion is stored in a column named VERSION_CODE, so raw SQL and
         * migrations must use that column name.
         */
        public final static Property FirmwareVersion = new Property(13, byte[].class, "firmwareVersion", false, "VERSION_CODE");
        public final static Property DeviceModel = new Property(14, Byte.class, "deviceModel", false, "DEVICE_MODEL");
        public final static Property HardwareVersion = new Property(15, Byte.class, "hardwareVersion", false, "HARDWARE_VERSION");
        public final static Property Angle = new Property(16, Integer.class, "angle", false, "ANGLE");
        public final static Property RgbScale = new Property(17, byte[].class, "rgbScale", false, "RGB_SCALE");
        public final static Property SpecialId = new Property(18, Integer.class, "specialId", false, "SPECIAL_ID");
        public final static Property FunctionFlag = new Property(19, byte[].class, "functionFlag", false, "FUNCTION_FLAG");
        public final static Property ManufactureDate = new Property(20, byte[].class, "manufactureDate", false, "MANUFACTURE_DATE");
        public final static Property SyncFlag = new Property(21, Byte.class, "syncFlag", false, "SYNC_FLAG");
        public final static Property SyncId = new Property(22, Integer.class, "syncId", false, "SYNC_ID");
        public final static Property TimerSwitch = new Property(23, Byte.class, "timerSwitch", false, "TIMER_SWITCH");
        public final static Property Timer = new Property(24, byte[].class, "timer", false, "TIMER");
    }

    /**
     * Used when no session is involved; the two-argument form also hands the base class a
     * DaoSession.
     */
    public DeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this gives CREATE TABLE IF NOT EXISTS "DEVICE_INFO", a no-op on an
        // existing table; with false the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so inserting
        // with a null id lets SQLite pick the key that updateKeyAfterInsert later copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SSID_AP\" TEXT," + // 1: ssidAp
                "\"STORAGE_CAPACITY\" INTEGER NOT NULL ," + // 2: storageCapacity
                "\"STORAGE_AVAILABLE\" INTEGER NOT NULL ," + // 3: storageAvailable
                "\"STATE\" INTEGER NOT NULL ," + // 4: state
                "\"POWER_STATE\" INTEGER NOT NULL ," + // 5: powerState
                "\"MAC_ADDRESS\" TEXT," + // 6: macAddress
                "\"BRIGHT\" INTEGER NOT NULL ," + // 7: bright
                "\"NETWORK_TYPE\" INTEGER NOT NULL ," + // 8: networkType
                "\"ALIAS\" TEXT," + // 9: alias
                "\"PASSWORD_AP\" TEXT," + // 10: passwordAp
                "\"SSID_STA\" TEXT," + // 11: ssidSta
                "\"PASSWORD_STA\" TEXT," + // 12: passwordSta
                "\"VERSION_CODE\" BLOB," + // 13: firmwareVersion
                "\"DEVICE_MODEL\" INTEGER," + // 14: deviceModel
                "\"HARDWARE_VERSION\" INTEGER," + // 15: hardwareVersion
                "\"ANGLE\" INTEGER," + // 16: angle
                "\"RGB_SCALE\" BLOB," + // 17: rgbScale
                "\"SPECIAL_ID\" INTEGER," + // 18: specialId
                "\"FUNCTION_FLAG\" BLOB," + // 19: functionFlag
                "\"MANUFACTURE_DATE\" BLOB," + // 20: manufactureDate
                "\"SYNC_FLAG\" INTEGER," + // 21: syncFlag
                "\"SYNC_ID\" INTEGER," + // 22: syncId
                "\"TIMER_SWITCH\" INTEGER," + // 23: timerSwitch
                "\"TIMER\" BLOB);"); // 24: timer
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error; the IF EXISTS form
        // makes that case a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfo entity) {
        // Parameters for null fields are skipped below, so bindings are cleared first to make
        // every skipped slot NULL instead of keeping a value left from an earlier entity bound to
        // the same statement.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, which lets SQLite assign the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ssidAp = entity.getSsidAp();
        if (ssidAp != null) {
            stmt.bindString(2, ssidAp);
        }
        // These primitive getters are bound unconditionally, matching the NOT NULL columns
        // STORAGE_CAPACITY through POWER_STATE.
        stmt.bindLong(3, entity.getStorageCapacity());
        stmt.bindLong(4, entity.getStorageAvailable());
        // A byte is widened to long with its sign, so a state of (byte) 0xC8 is stored as -56, not
        // 200.
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getPowerState());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(7, macAddress);
        }
        // bright and networkType are bytes bound unconditionally like state, filling the NOT NULL
        // columns at slots 8 and 9.
        stmt.bindLong(8, entity.getBright());
        stmt.bindLong(9, entity.getNetworkType());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(10, alias);
        }

        String passwordAp = entity.getPasswordAp();
        if (passwordAp != null) {
            stmt.bindString(11, passwordAp);
        }

        String ssidSta = entity.getSsidSta();
        if (ssidSta != null) {
            stmt.bindString(12, ssidSta);
        }

        String passwordSta = entity.getPasswordSta();
        if (passwordSta != null) {
            stmt.bindString(13, passwordSta);
        }

        // Arrays are bound as BLOBs; each index is one past the Property ordinal, e.g.
        // firmwareVersion has ordinal 13 and bind index 14.
        byte[] firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindBlob(14, firmwareVersion);
        }

        // Boxed Byte and Integer values are unboxed only after the null check, so a null field
        // leaves its slot NULL rather than throwing on unboxing.
        Byte deviceModel = entity.getDeviceModel();
        if (deviceModel != null) {
            stmt.bindLong(15, deviceModel);
        }

        Byte hardwareVersion = entity.getHardwareVersion();
        if (hardwareVersion != null) {
            stmt.bindLong(16, hardwareVersion);
        }

        // The Integer is widened to long for binding; every int value fits without loss.
        Integer angle = entity.getAngle();
        if (angle != null) {
            stmt.bindLong(17, angle);
        }

        byte[] rgbScale = entity.getRgbScale();
        if (rgbScale != null) {
            stmt.bindBlob(18, rgbScale);
        }

        Integer specialId = entity.getSpecialId();
        if (specialId != null) {
            stmt.bindLong(19, specialId);
        }

        byte[] functionFlag = entity.getFunctionFlag();
        if (functionFlag != null) {
            stmt.bindBlob(20, functionFlag);
        }

        byte[] manufactureDate = entity.getManufactureDate();
        if (manufactureDate != null) {
            stmt.bindBlob(21, manufactureDate);
        }

        Byte syncFlag = entity.getSyncFlag();
        if (syncFlag != null) {
            stmt.bindLong(22, syncFlag);
        }

        Integer syncId = entity.getSyncId();
        if (syncId != null) {
            stmt.bindLong(23, syncId);
        }

        Byte timerSwitch = entity.getTimerSwitch();
        if (timerSwitch != null) {
            stmt.bindLong(24, timerSwitch);
        }

        // Index 25 is the last slot, matching the 25 columns declared in createTable.
        byte[] timer = entity.getTimer();
        if (timer != null) {
            stmt.bindBlob(25, timer);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfo entity) {
        // Same binding order as the DatabaseStatement overload above, for a plain Android
        // SQLiteStatement; the two must be changed together or the two statement paths would store
        // different columns.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ssidAp = entity.getSsidAp();
        if (ssidAp != null) {
            stmt.bindString(2, ssidAp);
        }
        stmt.bindLong(3, entity.getStorageCapacity());
        stmt.bindLong(4, entity.getStorageAvailable());
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getPowerState());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(7, macAddress);
        }
        stmt.bindLong(8, entity.getBright());
        stmt.bindLong(9, entity.getNetworkType());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(10, alias);
        }

        String passwordAp = entity.getPasswordAp();
        if (passwordAp != null) {
            stmt.bindString(11, passwordAp);
        }

        String ssidSta = entity.getSsidSta();
        if (ssidSta != null) {
            stmt.bindString(12, ssidSta);
        }

        String passwordSta = entity.getPasswordSta();
        if (passwordSta != null) {
            stmt.bindString(13, passwordSta);
        }

        byte[] firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindBlob(14, firmwareVersion);
        }

        Byte deviceModel = entity.getDeviceModel();
        if (deviceModel != null) {
            stmt.bindLong(15, deviceModel);
        }

        Byte hardwareVersion = entity.getHardwareVersion();
        if (hardwareVersion != null) {
            stmt.bindLong(16, hardwareVersion);
        }

        Integer angle = entity.getAngle();
        if (angle != null) {
            stmt.bindLong(17, angle);
        }

        byte[] rgbScale = entity.getRgbScale();
        if (rgbScale != null) {
            stmt.bindBlob(18, rgbScale);
        }

        Integer specialId = entity.getSpecialId();
        if (specialId != null) {
            stmt.bindLong(19, specialId);
        }

        byte[] functionFlag = entity.getFunctionFlag();
        if (functionFlag != null) {
            stmt.bindBlob(20, functionFlag);
        }

        byte[] manufactureDate = entity.getManufactureDate();
        if (manufactureDate != null) {
            stmt.bindBlob(21, manufactureDate);
        }

        Byte syncFlag = entity.getSyncFlag();
        if (syncFlag != null) {
            stmt.bindLong(22, syncFlag);
        }

        Integer syncId = entity.getSyncId();
        if (syncId != null) {
            stmt.bindLong(23, syncId);
        }

        Byte timerSwitch = entity.getTimerSwitch();
        if (timerSwitch != null) {
            stmt.bindLong(24, timerSwitch);
        }

        byte[] timer = entity.getTimer();
        if (timer != null) {
            stmt.bindBlob(25, timer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's fields start in the cursor row; the key is the
        // first of them, and NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DeviceInfo readEntity(Cursor cursor, int offset) {
        // Offsets follow the Property ordinals. Byte fields are read with getShort and narrowed,
        // so a stored -56 comes back as the same byte, while a value outside -128..127 written by
        // other SQL, such as 200, also becomes -56.
        DeviceInfo entity = new DeviceInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ssidAp
                cursor.getInt(offset + 2), // storageCapacity
                cursor.getInt(offset + 3), // storageAvailable
                (byte) cursor.getShort(offset + 4), // state
                (byte) cursor.getShort(offset + 5), // powerState
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // macAddress
                (byte) cursor.getShort(offset + 7), // bright
                (byte) cursor.getShort(offset + 8), // networkType
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // alias
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // passwordAp
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ssidSta
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // passwordSta
                cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // firmwareVersion
                cursor.isNull(offset + 14) ? null : (byte) cursor.getShort(offset + 14), // deviceModel
                cursor.isNull(offset + 15) ? null : (byte) cursor.getShort(offset + 15), // hardwareVersion
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // angle
                cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17), // rgbScale
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // specialId
                cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19), // functionFlag
                cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // manufactureDate
                cursor.isNull(offset + 21) ? null : (byte) cursor.getShort(offset + 21), // syncFlag
                cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // syncId
                cursor.isNull(offset + 23) ? null : (byte) cursor.getShort(offset + 23), // timerSwitch
                cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24) // timer
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DeviceInfo entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the
        // constructor-based readEntity above; every field is overwritten, nullable ones with null
        // when their column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsidAp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStorageCapacity(cursor.getInt(offset + 2));
        entity.setStorageAvailable(cursor.getInt(offset + 3));
        entity.setState((byte) cursor.getShort(offset + 4));
        entity.setPowerState((byte) cursor.getShort(offset + 5));
        entity.setMacAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBright((byte) cursor.getShort(offset + 7));
        entity.setNetworkType((byte) cursor.getShort(offset + 8));
        entity.setAlias(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPasswordAp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSsidSta(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPasswordSta(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFirmwareVersion(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        entity.setDeviceModel(cursor.isNull(offset + 14) ? null : (byte) cursor.getShort(offset + 14));
        entity.setHardwareVersion(cursor.isNull(offset + 15) ? null : (byte) cursor.getShort(offset + 15));
        entity.setAngle(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setRgbScale(cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17));
        entity.setSpecialId(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setFunctionFlag(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
        entity.setManufactureDate(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setSyncFlag(cursor.isNull(offset + 21) ? null : (byte) cursor.getShort(offset + 21));
        entity.setSyncId(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setTimerSwitch(cursor.isNull(offset + 23) ? null : (byte) cursor.getShort(offset + 23));
        entity.setTimer(cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(DeviceInfo entity, long rowId) {
        // rowId is the SQLite row id of the inserted row, which equals _id because that column is
        // INTEGER PRIMARY KEY; writing it into the entity lets later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DeviceInfo entity) {
        // A null entity yields a null key instead of an exception; a non-null entity that was
        // never inserted and has no id also yields null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(DeviceInfo entity) {
        // Unlike getKey this dereferences entity directly, so the caller must pass a non-null
        // object.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that rows of this table may be updated after
        // insertion.
        return true;
    }

}
