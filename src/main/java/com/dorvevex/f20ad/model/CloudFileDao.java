/*
 * Maps CloudFile entities to the CLOUD_FILE table through greenDAO's AbstractDao, keyed by a
 * nullable Long id stored in _id. Writing and reading rely on one fixed column order: Property
 * ordinals 0 to 9, statement parameters 1 to 10 and cursor columns offset+0 to offset+9 all name
 * the same columns. A column that is added or moved must change the schema, both bind methods and
 * both readers together.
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
 * DAO for table "CLOUD_FILE".
*/
public class CloudFileDao extends AbstractDao<CloudFile, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so a rename must change all three.
     */
    public static final String TABLENAME = "CLOUD_FILE";

    /**
     * Properties of entity CloudFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only Id is the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileType = new Property(1, int.class, "fileType", false, "FILE_TYPE");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        /**
         * The column is FILENAME_EN, with no underscore before EN unlike FILE_NAME, so raw SQL
         * must use this exact spelling.
         */
        public final static Property FileName_en = new Property(3, String.class, "fileName_en", false, "FILENAME_EN");
        public final static Property FileSize = new Property(4, int.class, "fileSize", false, "FILE_SIZE");
        public final static Property FileUrl = new Property(5, String.class, "fileUrl", false, "FILE_URL");
        public final static Property Price = new Property(6, int.class, "price", false, "PRICE");
        public final static Property Duration = new Property(7, int.class, "duration", false, "DURATION");
        public final static Property Thumbnail = new Property(8, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property SaveStatus = new Property(9, int.class, "saveStatus", false, "SAVE_STATUS");
    }


    public CloudFileDao(DaoConfig config) {
        super(config);
    }
    
    public CloudFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert without an id
        // gets a new row number, which updateKeyAfterInsert writes back.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOUD_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 1: fileType
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"FILENAME_EN\" TEXT," + // 3: fileName_en
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 4: fileSize
                "\"FILE_URL\" TEXT," + // 5: fileUrl
                "\"PRICE\" INTEGER NOT NULL ," + // 6: price
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"THUMBNAIL\" TEXT," + // 8: thumbnail
                "\"SAVE_STATUS\" INTEGER NOT NULL );"); // 9: saveStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOUD_FILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CloudFile entity) {
        // The statement is reused and null fields are skipped below, so without this clear they
        // would keep the previous entity's values instead of binding NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, letting SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are 1-based, one above each Property ordinal: fileType is ordinal 1 and
        // parameter 2.
        stmt.bindLong(2, entity.getFileType());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        String fileName_en = entity.getFileName_en();
        if (fileName_en != null) {
            stmt.bindString(4, fileName_en);
        }
        stmt.bindLong(5, entity.getFileSize());
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(6, fileUrl);
        }
        stmt.bindLong(7, entity.getPrice());
        stmt.bindLong(8, entity.getDuration());
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(9, thumbnail);
        }
        stmt.bindLong(10, entity.getSaveStatus());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CloudFile entity) {
        // Binds the same values as the DatabaseStatement version, for Android's SQLiteStatement; a
        // change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFileType());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        String fileName_en = entity.getFileName_en();
        if (fileName_en != null) {
            stmt.bindString(4, fileName_en);
        }
        stmt.bindLong(5, entity.getFileSize());
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(6, fileUrl);
        }
        stmt.bindLong(7, entity.getPrice());
        stmt.bindLong(8, entity.getDuration());
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(9, thumbnail);
        }
        stmt.bindLong(10, entity.getSaveStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at column offset+0 because the cursor may hold other columns before this
        // entity's; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CloudFile readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match ordinals 0 to 9;
        // int columns skip the null check because the schema declares them NOT NULL.
        CloudFile entity = new CloudFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // fileType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName_en
            cursor.getInt(offset + 4), // fileSize
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileUrl
            cursor.getInt(offset + 6), // price
            cursor.getInt(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbnail
            cursor.getInt(offset + 9) // saveStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CloudFile entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileType(cursor.getInt(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName_en(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.getInt(offset + 4));
        entity.setFileUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrice(cursor.getInt(offset + 6));
        entity.setDuration(cursor.getInt(offset + 7));
        entity.setThumbnail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSaveStatus(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CloudFile entity, long rowId) {
        // Stores the row id SQLite assigned as the entity's id, so an entity inserted with a null
        // id gains its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CloudFile entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CloudFile entity) {
        // Needs a non-null entity; one whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
