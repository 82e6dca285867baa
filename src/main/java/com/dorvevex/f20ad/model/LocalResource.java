/*
 * Describes one locally held image or video resource with its name, thumbnail, location, duration
 * and playback numbers, and is passed between Android components as a Parcelable. The type field
 * takes one of the three RESOURCE_TYPE constants, which getFileTypeString and getFileTypeColor
 * turn into a display label and a color. Any other type value falls back to the unknown label and
 * a default color. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dorvevex.f20ad.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;

public class LocalResource implements Parcelable {

    /**
     * Values for the type field; 2 gets the same label and color as 1 in both helper methods.
     */
    public final static int RESOURCE_TYPE_IMAGE = 0;
    public final static int RESOURCE_TYPE_VIDEO = 1;
    public final static int RESOURCE_TYPE_IMAGEVIDEO = 2;

    /**
     * Nullable so that an object built with the id-less constructor can exist before it has an id.
     */
    private Long id;
    private String fileId;
    private String name;
    private String thumbnail;

    private int type;
    private int duration;


    private String location_url;

    private int pts; // 帧率

    private int frames; // 帧数

    private int sort; // 播放顺序

    public LocalResource() {
    }

    public LocalResource(Long id, String fileId, String name, String thumbnail, int type, int duration, String location_url, int pts, int frames, int sort) {
        this.id = id;
        this.fileId = fileId;
        this.name = name;
        this.thumbnail = thumbnail;
        this.type = type;
        this.duration = duration;
        this.location_url = location_url;
        this.pts = pts;
        this.frames = frames;
        this.sort = sort;
    }

    /**
     * Leaves id null, for resources that have no id assigned yet; all other fields are set as in
     * the full constructor.
     */
    public LocalResource(String fileId, String name, String thumbnail, int type, int duration, String location_url, int pts, int frames, int sort) {
        this.fileId = fileId;
        this.name = name;
        this.thumbnail = thumbnail;
        this.type = type;
        this.duration = duration;
        this.location_url = location_url;
        this.pts = pts;
        this.frames = frames;
        this.sort = sort;
    }

    /**
     * The first byte is a presence flag written by writeToParcel: 0 means id was null and no long
     * follows, otherwise the long id comes next.
     */
    protected LocalResource(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        fileId = in.readString();
        name = in.readString();
        thumbnail = in.readString();
        type = in.readInt();
        duration = in.readInt();
        location_url = in.readString();
        pts = in.readInt();
        frames = in.readInt();
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Long can't be written with writeLong, so a flag byte goes first; e.g. id 7 writes
        // 1 then 7, while null writes just 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(fileId);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeInt(type);
        dest.writeInt(duration);
        dest.writeString(location_url);
        dest.writeInt(pts);
        dest.writeInt(frames);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields back in
     * writeToParcel's order.
     */
    public static final Creator<LocalResource> CREATOR = new Creator<LocalResource>() {
        @Override
        public LocalResource createFromParcel(Parcel in) {
            return new LocalResource(in);
        }

        @Override
        public LocalResource[] newArray(int size) {
            return new LocalResource[size];
        }
    };

    /**
     * Reads strings through the App singleton, so the application instance must exist before this
     * is called; types 1 and 2 both return the video label.
     */
    public String getFileTypeString() {
        switch (type) {
            case RESOURCE_TYPE_IMAGE:
                return App.getInstance().getString(R.string.all_media_file_type_image);

            case RESOURCE_TYPE_VIDEO:
                return App.getInstance().getString(R.string.all_media_file_type_video);

            case RESOURCE_TYPE_IMAGEVIDEO:
                return App.getInstance().getString(R.string.all_media_file_type_video);

            default:
                return App.getInstance().getString(R.string.all_media_file_type_unknown);
        }
    }

    /**
     * Static so it can color a raw type value without an object; image gets green, video and the
     * combined type get orange, and any other value gets R.color.colorWhiteMainAlpha50.
     */
    public static int getFileTypeColor(Context context, int fileType) {
        switch (fileType) {
            case RESOURCE_TYPE_IMAGE:
                return context.getResources().getColor(android.R.color.holo_green_light);

            case RESOURCE_TYPE_VIDEO:
                return context.getResources().getColor(android.R.color.holo_orange_light);

            case RESOURCE_TYPE_IMAGEVIDEO:
                return context.getResources().getColor(android.R.color.holo_orange_light);

            default:
                return context.getResources().getColor(R.color.colorWhiteMainAlpha50);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocation_url() {
        return location_url;
    }

    public void setLocation_url(String location_url) {
        this.location_url = location_url;
    }

    public int getPts() {
        return pts;
    }

    public void setPts(int pts) {
        this.pts = pts;
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
