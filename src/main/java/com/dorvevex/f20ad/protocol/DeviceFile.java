/*
 * Plain holder filled through setters from a parsed record; the fields keep the record's byte and
 * short widths, so Java reads them as signed values.
 */
package com.dorvevex.f20ad.protocol;

/**
 * One playlist entry of the device, from a 180-byte record of the 0x31 file list.
 */
public class DeviceFile {
    private String name;
    private byte type;
    private short time;         //每帧时长
    /**
     * As a signed byte, a count above 127 reads back negative; use repeating & 0xFF to get the
     * count.
     */
    private byte repeating;     //重复次数
    private byte show;          //0:显示 1:隐藏 2:定时
    private String id;
    private byte status;
    /**
     * The setter stores the given array itself, not a copy, so later changes to that array show
     * here.
     */
    private FileTime[] playTiming;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getTime() {
        return time;
    }

    public void setTime(short time) {
        this.time = time;
    }

    public byte getRepeating() {
        return repeating;
    }

    public void setRepeating(byte repeating) {
        this.repeating = repeating;
    }

    public byte getShow() {
        return show;
    }

    public void setShow(byte show) {
        this.show = show;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public FileTime[] getPlayTiming() {
        return playTiming;
    }

    public void setPlayTiming(FileTime[] playTiming) {
        this.playTiming = playTiming;
    }
}
