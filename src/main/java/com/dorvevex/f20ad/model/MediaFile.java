/*
 * Serves as both a database entity and an Android Parcelable, so one media item can be stored by
 * MediaFileDao and also passed between components. writeToParcel and the Parcel constructor work
 * as a pair. The constructor must read exactly the fields writeToParcel wrote, in the same order
 * and with the same types, or every later field is read from the wrong bytes.
 */
package com.dorvevex.f20ad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A prepared media item to send to devices: its frames lie under
 * <medias folder>/<folderName>/<device mac>/. fileType 0 is an image, 2 a frame video; playDuration
 * is in milliseconds.
 */
public class MediaFile implements Parcelable {

    /**
     * Nullable so that a new item can be saved without an id and receive one on insert.
     */
    private Long id;
    private int fileType;
    private String folderName;
    private String mediaName;
    private int playDuration;
    private int frameCount;

    public MediaFile() {
    }

    public MediaFile(Long id, int fileType, String folderName, String mediaName, int playDuration, int frameCount) {
        this.id = id;
        this.fileType = fileType;
        this.folderName = folderName;
        this.mediaName = mediaName;
        this.playDuration = playDuration;
        this.frameCount = frameCount;
    }

    public MediaFile(int fileType, String folderName, String mediaName, int playDuration, int frameCount) {
        // Leaves id null, and a MediaFileDao insert then fills it with the new row id.
        this(null, fileType, folderName, mediaName, playDuration, frameCount);
    }

    /**
     * Field order must match writeToParcel; the leading byte tells whether id is present.
     */
    protected MediaFile(Parcel in) {
        // A flag byte of 0 means no id follows; any other value means a long comes next.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        fileType = in.readInt();
        folderName = in.readString();
        mediaName = in.readString();
        playDuration = in.readInt();
        frameCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            // For example, id 7 writes byte 1 followed by 7L, while a null id writes only byte 0.
            // This is why the reader has to check the byte before reading a long.
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(fileType);
        dest.writeString(folderName);
        dest.writeString(mediaName);
        dest.writeInt(playDuration);
        dest.writeInt(frameCount);
    }

    @Override
    public int describeContents() {
        // 0 states that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild MediaFile objects, and arrays of them,
     * from a parcel.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }
}
