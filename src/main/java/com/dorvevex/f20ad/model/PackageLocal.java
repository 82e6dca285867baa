/*
 * Holds one downloaded package as plain mutable data with a nullable Long id. The full constructor
 * sets every field in parameter order, and the shorter constructor passes a null id. Getters and
 * setters read or replace single fields with no checks, and no field is derived from another.
 */
package com.dorvevex.f20ad.model;

/**
 * A firmware package downloaded to the package folder; the id is the package type.
 */
public class PackageLocal {

    /**
     * Nullable, so an object created without an id can be told apart from one whose id is 0.
     */
    private Long id;
    private int platformId;
    private String name;
    private String packagename;
    private int type;
    private int version;
    private String path;
    private String description;

    public PackageLocal() {
    }

    public PackageLocal(Long id, int platformId, String name, String packagename, int type, int version, String path, String description) {
        this.id = id;
        this.platformId = platformId;
        this.name = name;
        this.packagename = packagename;
        this.type = type;
        this.version = version;
        this.path = path;
        this.description = description;
    }

    public PackageLocal(int platformId, String name, String packagename, int type, int version, String path, String description) {
        // Delegates with id null. Unless the caller sets an id, an insert through PackageLocalDao
        // fills it with the row id SQLite assigns.
        this(null, platformId, name, packagename, type, version, path, description);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
