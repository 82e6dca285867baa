package com.dorvevex.f20ad.model;

import com.google.gson.annotations.SerializedName;

/**
 * A cloud template: path is the address of its zip, gateway its entry page.
 */
public class TemplateSource {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("name_en")
    public String name_en;

    @SerializedName("path")
    public String path;

    @SerializedName("frames")
    public int frames;

    @SerializedName("duration")
    public int duration;

    @SerializedName("version")
    public int version;

    @SerializedName("gateway")
    public String gateway;

    @SerializedName("description")
    public String description;
}
