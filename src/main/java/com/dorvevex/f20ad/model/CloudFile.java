/*
 * Plain data holder with a getter and setter per field and no checks, so values are kept exactly
 * as given. One constructor gives an empty instance to fill through the setters, the other sets
 * every field in one call.
 */
package com.dorvevex.f20ad.model;

/**
 * A cloud video saved to the library; stored by CloudFileDao with the cloud video id as key.
 */
public class CloudFile {

    /**
     * The fileType value for a video; this class declares no other type.
     */
    public final static int FILE_TYPE_VIDEO = 1;

    /**
     * The saveStatus value that marks the file as saved; other values are not named here.
     */
    public final static int SAVE_STATUS_TRUE = 1;

    /**
     * Boxed Long, so it stays null until a cloud video id is assigned.
     */
    private Long id;
    private int fileType;
    private String fileName;
    private String fileName_en;
    private int fileSize;
    private String fileUrl;
    private int price;
    private int duration;
    private String thumbnail;
    private int saveStatus;

    public CloudFile() {
    }

    /**
     * Arguments go in field order; since fileType, fileSize, price, duration and saveStatus are
     * all int, swapping two of them compiles and silently stores wrong values.
     */
    public CloudFile(Long id, int fileType, String fileName, String fileName_en, int fileSize, String fileUrl, int price, int duration, String thumbnail, int saveStatus) {
        this.id = id;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileName_en = fileName_en;
        this.fileSize = fileSize;
        this.fileUrl = fileUrl;
        this.price = price;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.saveStatus = saveStatus;
    }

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName_en() {
        return fileName_en;
    }

    public void setFileName_en(String fileName_en) {
        this.fileName_en = fileName_en;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }
}
