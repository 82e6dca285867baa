/*
 * Maps Template to the thirteen-column TEMPLATE table for greenDAO. Schema, binding and reading
 * share one column order: Properties ordinal n is the nth CREATE TABLE column, statement parameter
 * n+1 and cursor column offset+n. The key and the six String columns may be NULL and are bound
 * only when set; the five int fields map to NOT NULL integer columns and are always bound and read
 * without a null check. After an insert, updateKeyAfterInsert puts the new row id into the entity,
 * which getKey and hasKey then report.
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
 * DAO for table "TEMPLATE".
*/
public class TemplateDao extends AbstractDao<Template, Long> {

    /**
     * createTable and dropTable write the table name literally, so a rename must change them and
     * this constant together.
     */
    public static final String TABLENAME = "TEMPLATE";

    /**
     * Properties of entity Template.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key; ordinal 0 and column "_id" must match the
         * first column of createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TemplateId = new Property(1, String.class, "templateId", false, "TEMPLATE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Name_en = new Property(3, String.class, "name_en", false, "NAME_EN");
        public final static Property Thumbnail = new Property(4, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Directory = new Property(5, String.class, "directory", false, "DIRECTORY");
        /**
         * Primitive int fields become NOT NULL columns; an unset value is stored as 0.
         */
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property Fps = new Property(7, int.class, "fps", false, "FPS");
        public final static Property Version = new Property(8, int.class, "version", false, "VERSION");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Duration = new Property(10, int.class, "duration", false, "DURATION");
        public final static Property Description = new Property(11, String.class, "description", false, "DESCRIPTION");
        public final static Property Sort = new Property(12, int.class, "sort", false, "SORT");
    }


    public TemplateDao(DaoConfig config) {
        super(config);
    }
    
    public TemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must follow the Properties ordinals, since binding and reading go by
        // position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEMPLATE_ID\" TEXT," + // 1: templateId
                "\"NAME\" TEXT," + // 2: name
                "\"NAME_EN\" TEXT," + // 3: name_en
                "\"THUMBNAIL\" TEXT," + // 4: thumbnail
                "\"DIRECTORY\" TEXT," + // 5: directory
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"FPS\" INTEGER NOT NULL ," + // 7: fps
                "\"VERSION\" INTEGER NOT NULL ," + // 8: version
                "\"URL\" TEXT," + // 9: url
                "\"DURATION\" INTEGER NOT NULL ," + // 10: duration
                "\"DESCRIPTION\" TEXT," + // 11: description
                "\"SORT\" INTEGER NOT NULL );"); // 12: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPLATE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Template entity) {
        // Clears earlier bindings so a null String field is sent as NULL, not as the value left
        // from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite then assigns the next row id for the
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(2, templateId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(4, name_en);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(5, thumbnail);
        }
 
        String directory = entity.getDirectory();
        if (directory != null) {
            stmt.bindString(6, directory);
        }
        // The int fields need no null check; type has ordinal 6 and goes to parameter 7, and sort
        // with ordinal 12 goes to parameter 13.
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getFps());
        stmt.bindLong(9, entity.getVersion());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
        stmt.bindLong(11, entity.getDuration());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(12, description);
        }
        stmt.bindLong(13, entity.getSort());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Template entity) {
        // Same mapping for Android's own statement type; keep the two overloads identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(2, templateId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(4, name_en);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(5, thumbnail);
        }
 
        String directory = entity.getDirectory();
        if (directory != null) {
            stmt.bindString(6, directory);
        }
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getFps());
        stmt.bindLong(9, entity.getVersion());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
        stmt.bindLong(11, entity.getDuration());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(12, description);
        }
        stmt.bindLong(13, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; offset shifts every read when the
        // columns start later in the row, e.g. offset 13 reads the id from column 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Template readEntity(Cursor cursor, int offset) {
        // isNull turns NULL text cells into null fields; the int columns are read directly because
        // NOT NULL guarantees them a value.
        Template entity = new Template( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // templateId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name_en
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbnail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // directory
            cursor.getInt(offset + 6), // type
            cursor.getInt(offset + 7), // fps
            cursor.getInt(offset + 8), // version
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.getInt(offset + 10), // duration
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // description
            cursor.getInt(offset + 12) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Template entity, int offset) {
        // Overwrites every field of an existing instance, using the same positions as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemplateId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName_en(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirectory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setFps(cursor.getInt(offset + 7));
        entity.setVersion(cursor.getInt(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuration(cursor.getInt(offset + 10));
        entity.setDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSort(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Template entity, long rowId) {
        // rowId is the key SQLite chose; setting it lets later update and delete calls find this
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Template entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Template entity) {
        // True once the id is set, by the caller or after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True since Template has setters, which updateKeyAfterInsert and the in-place readEntity
        // need.
        return true;
    }
    
}
