/*
 * Maps LocalResource objects to rows of the LOCAL_RESOURCE table through greenDAO's AbstractDao,
 * keyed by a nullable Long id. Writes go through bindValues, which fills statement parameters in
 * column order. Reads go through readKey and readEntity, which take the same ten columns back out
 * of a cursor. Properties, createTable, both bindValues overloads and both readEntity overloads
 * must list the columns in one shared order, because each step finds a column by its position and
 * never by its name. After an insert, updateKeyAfterInsert copies the row id SQLite chose back
 * into the entity.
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
 * DAO for table "LOCAL_RESOURCE".
*/
public class LocalResourceDao extends AbstractDao<LocalResource, Long> {

    public static final String TABLENAME = "LOCAL_RESOURCE";

    /**
     * Properties of entity LocalResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position that cursor reads use; statement binds use
         * that position plus one, so Sort at position 9 binds to parameter 10. Id is the only
         * property marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(1, String.class, "fileId", false, "FILE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Thumbnail = new Property(3, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        public final static Property Location_url = new Property(6, String.class, "location_url", false, "LOCATION_URL");
        public final static Property Pts = new Property(7, int.class, "pts", false, "PTS");
        public final static Property Frames = new Property(8, int.class, "frames", false, "FRAMES");
        public final static Property Sort = new Property(9, int.class, "sort", false, "SORT");
    }


    public LocalResourceDao(DaoConfig config) {
        super(config);
    }
    
    public LocalResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // again on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, _id as INTEGER PRIMARY KEY is an alias for the row id, so a row inserted with
        // no id is given one. The int-backed columns are NOT NULL because a primitive field always
        // has a value, while the string columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_RESOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_ID\" TEXT," + // 1: fileId
                "\"NAME\" TEXT," + // 2: name
                "\"THUMBNAIL\" TEXT," + // 3: thumbnail
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"LOCATION_URL\" TEXT," + // 6: location_url
                "\"PTS\" INTEGER NOT NULL ," + // 7: pts
                "\"FRAMES\" INTEGER NOT NULL ," + // 8: frames
                "\"SORT\" INTEGER NOT NULL );"); // 9: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_RESOURCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalResource entity) {
        // The clear matters because the statement is reused. A null string below is simply
        // skipped, and without the clear it would keep the previous entity's value instead of
        // being stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays unbound and _id receives NULL, which makes SQLite
            // pick a new row id.
            stmt.bindLong(1, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
        // Primitive ints are bound every time, which matches their NOT NULL columns; a field never
        // set is stored as 0.
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getDuration());
 
        String location_url = entity.getLocation_url();
        if (location_url != null) {
            stmt.bindString(7, location_url);
        }
        stmt.bindLong(8, entity.getPts());
        stmt.bindLong(9, entity.getFrames());
        stmt.bindLong(10, entity.getSort());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalResource entity) {
        // Makes the same bindings as the DatabaseStatement overload, here for the platform
        // SQLiteStatement. Any change to the columns must be made in both overloads.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getDuration());
 
        String location_url = entity.getLocation_url();
        if (location_url != null) {
            stmt.bindString(7, location_url);
        }
        stmt.bindLong(8, entity.getPts());
        stmt.bindLong(9, entity.getFrames());
        stmt.bindLong(10, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so with offset 0 the key
        // is column 0. A NULL column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocalResource readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that an empty column becomes null. The int
        // columns are read directly, which works because they are NOT NULL.
        LocalResource entity = new LocalResource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // location_url
            cursor.getInt(offset + 7), // pts
            cursor.getInt(offset + 8), // frames
            cursor.getInt(offset + 9) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalResource entity, int offset) {
        // Overwrites every field of an existing object from the row, id included, so the object
        // ends up matching the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setLocation_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPts(cursor.getInt(offset + 7));
        entity.setFrames(cursor.getInt(offset + 8));
        entity.setSort(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LocalResource entity, long rowId) {
        // Storing the row id SQLite assigned lets later updates and deletes find this same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LocalResource entity) {
        // A null entity gives a null key here instead of an exception, unlike hasKey below, which
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LocalResource entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls to rewrite existing rows.
        return true;
    }
    
}
