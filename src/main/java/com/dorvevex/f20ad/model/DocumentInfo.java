/*
 * Holds one document record filled from JSON by Gson through the SerializedName keys, and is
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the seven fields in the same order, and that order must stay identical on both sides or
 * values would land in the wrong fields.
 */
package com.dorvevex.f20ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DocumentInfo implements Parcelable {
    @SerializedName("id")
    public int id;

    @SerializedName("platform_id")
    public int platform_id;

    @SerializedName("name")
    public String name;

    @SerializedName("packagename")
    public String packagename;

    @SerializedName("version")
    public int version;

    @SerializedName("path")
    public String path;

    @SerializedName("description")
    public String description;

    protected DocumentInfo(Parcel in) {
        id = in.readInt();
        platform_id = in.readInt();
        name = in.readString();
        packagename = in.readString();
        version = in.readInt();
        path = in.readString();
        description = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            return new DocumentInfo(in);
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };

    /**
     * 0 means none of the fields carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(platform_id);
        dest.writeString(name);
        dest.writeString(packagename);
        dest.writeInt(version);
        dest.writeString(path);
        dest.writeString(description);
    }
}
