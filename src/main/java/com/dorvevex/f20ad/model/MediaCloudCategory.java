package com.dorvevex.f20ad.model;

import com.google.gson.annotations.SerializedName;

/**
 * A video category of the older media API.
 */
public class MediaCloudCategory {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
