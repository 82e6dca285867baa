/*
 * Maps DeviceFirmwareInfo objects to rows of the DEVICE_FIRMWARE_INFO table for the greenDAO base
 * class. Properties fixes each field's ordinal and column name, and createTable lays the columns
 * out in that same order. bindValues writes a field at statement index ordinal + 1, and both
 * readEntity methods read it at cursor offset + ordinal. Keeping these in step is what makes
 * inserts and loads line up, so adding or reordering a column means changing all of them together.
 * The key is the primitive id, stored in the _id column.
 */
package com.dorvevex.f20ad.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceFirmwareInfoDao extends AbstractDao<DeviceFirmwareInfo, Long> {

    public static final String TABLENAME = "DEVICE_FIRMWARE_INFO";

    /**
     * Property ordinals double as column positions. The des field is stored in a column named
     * DESCRIPTION, not DES.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Des = new Property(2, String.class, "des", false, "DESCRIPTION");
        public final static Property CreateTime = new Property(3, int.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property DownloadTimes = new Property(5, int.class, "downloadTimes", false, "DOWNLOAD_TIMES");
        public final static Property FileName = new Property(6, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
        public final static Property File = new Property(8, byte[].class, "file", false, "FILE");
    }


    /**
     * Builds a DAO without a session; DaoSession uses the two-argument constructor below.
     */
    public DeviceFirmwareInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceFirmwareInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_FIRMWARE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"VERSION\" TEXT," + // 1: version
                "\"DESCRIPTION\" TEXT," + // 2: des
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"DOWNLOAD_TIMES\" INTEGER NOT NULL ," + // 5: downloadTimes
                "\"FILE_NAME\" TEXT," + // 6: fileName
                "\"FILE_PATH\" TEXT," + // 7: filePath
                "\"FILE\" BLOB);"); // 8: file
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_FIRMWARE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceFirmwareInfo entity) {
        // Statements are reused across entities, so bindings are cleared first. A null field then
        // stays unbound and is stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Statement indexes are 1-based, so the id at ordinal 0 binds at 1 and the file at ordinal
        // 8 binds at 9.
        stmt.bindLong(1, entity.getId());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(3, des);
        }
        // The three int fields are primitives and are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getDownloadTimes());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        byte[] file = entity.getFile();
        if (file != null) {
            stmt.bindBlob(9, file);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload above, for Android's own statement
     * type. The two overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceFirmwareInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(3, des);
        }
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getDownloadTimes());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        byte[] file = entity.getFile();
        if (file != null) {
            stmt.bindBlob(9, file);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row. The offset is nonzero when
        // the entity's columns start later in a wider row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceFirmwareInfo readEntity(Cursor cursor, int offset) {
        // Nullable text and blob columns are checked with isNull so they come back as null. The
        // int columns are read directly, since the table declares them NOT NULL.
        DeviceFirmwareInfo entity = new DeviceFirmwareInfo( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // des
            cursor.getInt(offset + 3), // createTime
            cursor.getInt(offset + 4), // status
            cursor.getInt(offset + 5), // downloadTimes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filePath
            cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8) // file
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceFirmwareInfo entity, int offset) {
        // Overwrites every field of an existing instance from the row, which lets a cached entity
        // be refreshed in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDes(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setDownloadTimes(cursor.getInt(offset + 5));
        entity.setFileName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFile(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DeviceFirmwareInfo entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, it is SQLite's rowid. The rowid returned by
        // the insert is therefore the entity's id, and it is copied back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceFirmwareInfo entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed and returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DeviceFirmwareInfo entity) {
        // The id property isn't nullable.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and refreshes on these entities.
        return true;
    }
    
}
