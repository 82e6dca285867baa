/*
 * Maps Gson JSON keys onto a cloud video record and flattens the record to and from an Android
 * Parcel.
 */
package com.dorvevex.f20ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CloudVideo implements Parcelable {
    /**
     * SerializedName ties each field to its JSON key, so the Java names can differ: filename fills
     * name and playseconds fills duration.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("type")
    public int type;
    @SerializedName("filename")
    public String name;
    @SerializedName("filename_en")
    public String name_en;
    @SerializedName("file_size")
    public int size;
    @SerializedName("price")
    public int price;
    @SerializedName("playseconds")
    public int duration;
    @SerializedName("file_img")
    public String thumbnail;
    @SerializedName("status")
    public int status;

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CloudVideo> CREATOR = new Parcelable.Creator<CloudVideo>() {

        @Override
        public CloudVideo createFromParcel(Parcel source) {
            return new CloudVideo(source);
        }

        @Override
        public CloudVideo[] newArray(int size) {
            return new CloudVideo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 marks that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back exactly;
        // ints and strings read out of step would scramble the values.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeInt(size);
        dest.writeInt(price);
        dest.writeInt(duration);
        dest.writeString(thumbnail);
        dest.writeInt(status);
    }

    public CloudVideo(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        name_en = in.readString();
        size = in.readInt();
        price = in.readInt();
        duration = in.readInt();
        thumbnail = in.readString();
        status = in.readInt();
    }
}
