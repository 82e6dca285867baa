/*
 * Maps PackageLocal objects to the PACKAGE_LOCAL table through greenDAO's AbstractDao, keyed by
 * the nullable id in the _id column. bindValues writes the eight fields into statement parameters
 * in column order, and readKey and readEntity read them back from a cursor by position. After an
 * insert, updateKeyAfterInsert stores the row id in the entity. The column order is shared by
 * Properties, createTable and both pairs of overloads, and a change to any one of them must be
 * made in all of them.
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
 * DAO for table "PACKAGE_LOCAL".
*/
public class PackageLocalDao extends AbstractDao<PackageLocal, Long> {

    public static final String TABLENAME = "PACKAGE_LOCAL";

    /**
     * Properties of entity PackageLocal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each position is the cursor column relative to offset, and the bind parameter is one
         * higher. For example, Description at position 7 reads from offset+7 and binds to
         * parameter 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlatformId = new Property(1, int.class, "platformId", false, "PLATFORM_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Packagename = new Property(3, String.class, "packagename", false, "PACKAGENAME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Version = new Property(5, int.class, "version", false, "VERSION");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
    }


    public PackageLocalDao(DaoConfig config) {
        super(config);
    }
    
    public PackageLocalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so creating a table that already exists is a no-op
        // rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is SQLite's row-id alias and must be unique, so two entities with the same non-null
        // id cannot both be inserted as new rows, while a null id receives a fresh one.
        // PLATFORM_ID, TYPE and VERSION are NOT NULL to match their int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"PACKAGE_LOCAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PLATFORM_ID\" INTEGER NOT NULL ," + // 1: platformId
                "\"NAME\" TEXT," + // 2: name
                "\"PACKAGENAME\" TEXT," + // 3: packagename
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"VERSION\" INTEGER NOT NULL ," + // 5: version
                "\"PATH\" TEXT," + // 6: path
                "\"DESCRIPTION\" TEXT);"); // 7: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PACKAGE_LOCAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PackageLocal entity) {
        // Clearing is needed because the statement is reused. Null strings below are skipped, and
        // without the clear they would keep the previous entity's values instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // platformId is a primitive int and is always bound; a value never set is stored as 0.
        stmt.bindLong(2, entity.getPlatformId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String packagename = entity.getPackagename();
        if (packagename != null) {
            stmt.bindString(4, packagename);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getVersion());
 
        // path and description are the last nullable columns, and when null they are left unbound
        // and stored as NULL.
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PackageLocal entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; keep
        // the two identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPlatformId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String packagename = entity.getPackagename();
        if (packagename != null) {
            stmt.bindString(4, packagename);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getVersion());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PackageLocal readEntity(Cursor cursor, int offset) {
        // Argument i of the constructor comes from column offset+i, and the four string columns
        // become null when the column is NULL.
        PackageLocal entity = new PackageLocal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // platformId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packagename
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // version
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // path
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // description
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PackageLocal entity, int offset) {
        // Overwrites all eight fields of an existing object, id included, so the object then
        // mirrors the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlatformId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackagename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setVersion(cursor.getInt(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PackageLocal entity, long rowId) {
        // Storing the assigned row id lets later updates and deletes reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PackageLocal entity) {
        // A null entity gives a null key here, whereas hasKey requires a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PackageLocal entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on stored rows.
        return true;
    }
    
}
