package com.dorvevex.f20ad.model;

import com.google.gson.annotations.SerializedName;

/**
 * A cloud video category, one tab of the cloud media page.
 */
public class CloudCategory {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("name_en")
    public String name_en;
}
