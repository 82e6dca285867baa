/*
 * Maps MediaFile objects to the MEDIA_FILE table through greenDAO's AbstractDao, keyed by the
 * nullable id stored in the _id column. Writes bind the six fields by parameter position, reads
 * take them back from a cursor by column position, and after an insert the assigned row id is
 * copied into the entity. Properties, createTable, bindValues and readEntity must keep one shared
 * column order, because nothing matches the columns by name.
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
 * DAO for table "MEDIA_FILE".
*/
public class MediaFileDao extends AbstractDao<MediaFile, Long> {

    public static final String TABLENAME = "MEDIA_FILE";

    /**
     * Properties of entity MediaFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column position 0 here corresponds to bind parameter 1, and each later property is one
         * higher when bound; for example, FrameCount at 5 binds to 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileType = new Property(1, int.class, "fileType", false, "FILE_TYPE");
        public final static Property FolderName = new Property(2, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property MediaName = new Property(3, String.class, "mediaName", false, "MEDIA_NAME");
        public final static Property PlayDuration = new Property(4, int.class, "playDuration", false, "PLAY_DURATION");
        public final static Property FrameCount = new Property(5, int.class, "frameCount", false, "FRAME_COUNT");
    }


    public MediaFileDao(DaoConfig config) {
        super(config);
    }
    
    public MediaFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is an alias for the row id, so an insert with a null id gets
        // a fresh key. FILE_TYPE, PLAY_DURATION and FRAME_COUNT are NOT NULL to match their int
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 1: fileType
                "\"FOLDER_NAME\" TEXT," + // 2: folderName
                "\"MEDIA_NAME\" TEXT," + // 3: mediaName
                "\"PLAY_DURATION\" INTEGER NOT NULL ," + // 4: playDuration
                "\"FRAME_COUNT\" INTEGER NOT NULL );"); // 5: frameCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_FILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaFile entity) {
        // Clearing removes the parameters left from the statement's last use, so a skipped null
        // string is stored as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // fileType is a primitive int and is always bound; a value never set is stored as 0.
        stmt.bindLong(2, entity.getFileType());
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(3, folderName);
        }
 
        String mediaName = entity.getMediaName();
        if (mediaName != null) {
            stmt.bindString(4, mediaName);
        }
        stmt.bindLong(5, entity.getPlayDuration());
        stmt.bindLong(6, entity.getFrameCount());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaFile entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement type, so keep
        // both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFileType());
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(3, folderName);
        }
 
        String mediaName = entity.getMediaName();
        if (mediaName != null) {
            stmt.bindString(4, mediaName);
        }
        stmt.bindLong(5, entity.getPlayDuration());
        stmt.bindLong(6, entity.getFrameCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaFile readEntity(Cursor cursor, int offset) {
        // Column offset+i feeds constructor argument i, so offset lets this entity's columns start
        // anywhere within a wider cursor row.
        MediaFile entity = new MediaFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // fileType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // folderName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mediaName
            cursor.getInt(offset + 4), // playDuration
            cursor.getInt(offset + 5) // frameCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaFile entity, int offset) {
        // Refills an existing object from the row, replacing all six fields including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileType(cursor.getInt(offset + 1));
        entity.setFolderName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMediaName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlayDuration(cursor.getInt(offset + 4));
        entity.setFrameCount(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MediaFile entity, long rowId) {
        // Copies the SQLite row id into the entity so that later updates and deletes address this
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaFile entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MediaFile entity) {
        // Needs a non-null entity. An item built with the id-less constructor reports false until
        // it has been inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
