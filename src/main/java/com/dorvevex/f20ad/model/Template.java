/*
 * Parcelable entity that TemplateDao stores as a table row and Android passes between components
 * in a Parcel. Both routes carry the same thirteen fields: id and the String fields may be null,
 * while the five int fields always hold a value, zero when unset. The Parcel layout is fixed only
 * by writeToParcel and the Parcel constructor handling fields in one order, so adding a field
 * means changing both of them and the DAO columns together.
 */
package com.dorvevex.f20ad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A design template. type 0 opens the text painter (url "PaintsActivity"), type 1 is an html page
 * under the assets' directory, type 2 one downloaded under the external files' directory; url is
 * the entry page and fps * duration the number of frames it renders.
 */
public class Template implements Parcelable {

    /**
     * Database row id; null until TemplateDao inserts the template and writes the row id back.
     */
    private Long id;
    private String templateId;
    private String name;
    private String name_en;
    private String thumbnail;
    private String directory;
    /**
     * Selects how url is opened; stored in a NOT NULL integer column, so it is never null there.
     */
    private int type;
    private int fps;
    private int version;
    private String url;
    private int duration;
    private String description;
    private int sort;

    public Template() {
    }

    public Template(Long id, String templateId, String name, String name_en, String thumbnail, String directory, int type, int fps, int version, String url, int duration, String description, int sort) {
        this.id = id;
        this.templateId = templateId;
        this.name = name;
        this.name_en = name_en;
        this.thumbnail = thumbnail;
        this.directory = directory;
        this.type = type;
        this.fps = fps;
        this.version = version;
        this.url = url;
        this.duration = duration;
        this.description = description;
        this.sort = sort;
    }

    /**
     * For a new template: id is left null so the insert assigns it.
     */
    public Template(String templateId, String name, String name_en, String thumbnail, String directory, int type, int fps, int version, String url, int duration, String description, int sort) {
        this(null, templateId, name, name_en, thumbnail, directory, type, fps, version, url, duration, description, sort);
    }

    /**
     * Field order must match writeToParcel; the leading byte tells whether id is present.
     */
    protected Template(Parcel in) {
        // A zero byte was written for a null id, and no long follows it.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        templateId = in.readString();
        name = in.readString();
        name_en = in.readString();
        thumbnail = in.readString();
        directory = in.readString();
        type = in.readInt();
        fps = in.readInt();
        version = in.readInt();
        url = in.readString();
        duration = in.readInt();
        description = in.readString();
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel cannot hold a null long directly, so a flag byte comes first: 0 for null, or 1
        // followed by the value.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // From here the order must match the reads in the Parcel constructor exactly; one swapped
        // pair would shift every later field.
        dest.writeString(templateId);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(thumbnail);
        dest.writeString(directory);
        dest.writeInt(type);
        dest.writeInt(fps);
        dest.writeInt(version);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeString(description);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a Template from a Parcel; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            // Returns an array of nulls of the given size, used when a Template array is
            // unparcelled.
            return new Template[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
