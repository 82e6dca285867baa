package com.dorvevex.f20ad.model;

import com.google.gson.annotations.SerializedName;

/**
 * A firmware or application package the server offers; path is relative to the server's address.
 */
public class PackageInfo {
    @SerializedName("platform_id")
    public int platform_id;

    @SerializedName("name")
    public String name;

    @SerializedName("packagename")
    public String packagename;

    @SerializedName("type")
    public int type;

    @SerializedName("version")
    public int version;

    @SerializedName("path")
    public String path;

    @SerializedName("description")
    public String description;
}
