package com.dorvevex.f20ad.model;

import com.google.gson.annotations.SerializedName;

/**
 * A video of the older media API.
 */
public class MediaCloudVideo {
    @SerializedName("id")
    public int id;

    @SerializedName("displayName")
    public String displayName;
}
