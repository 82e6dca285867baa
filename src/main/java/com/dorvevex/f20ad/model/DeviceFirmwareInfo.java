/*
 * Holds one firmware record as plain mutable data. The full constructor fills every field in
 * parameter order, and each getter or setter reads or replaces a single field with no validation
 * or conversion. No field is derived from another, so version, status and the file bytes can each
 * be changed on their own.
 */
package com.dorvevex.f20ad.model;

/**
 * Latest device firmware as DeviceApi returns it; stored by DeviceFirmwareInfoDao.
 */
public class DeviceFirmwareInfo {

    /**
     * A primitive long, so a record built with the empty constructor has id 0 rather than no id at
     * all.
     */
    private long id;
    private String version;
    private String des;
    private int createTime;
    private int status;
    private int downloadTimes;
    private String fileName;
    private String filePath;
    /**
     * The array is kept by reference. The constructor and setter store the caller's own array and
     * the getter returns that same array, so changing its bytes later also changes this record.
     */
    private byte[] file;

    public DeviceFirmwareInfo() {
    }

    public DeviceFirmwareInfo(long id, String version, String des, int createTime, int status, int downloadTimes, String fileName, String filePath, byte[] file) {
        this.id = id;
        this.version = version;
        this.des = des;
        this.createTime = createTime;
        this.status = status;
        this.downloadTimes = downloadTimes;
        this.fileName = fileName;
        this.filePath = filePath;
        this.file = file;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
