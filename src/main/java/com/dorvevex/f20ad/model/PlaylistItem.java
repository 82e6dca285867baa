/*
 * Holds one playlist row in narrow byte and short fields, with plain getters and setters and no
 * range checks. Two values are derived: isVisible comes from showState, and
 * getPlayDurationInSecond comes from the frame count multiplied by the time each frame is shown.
 */
package com.dorvevex.f20ad.model;

import com.dorvevex.f20ad.protocol.FileTime;

/**
 * One row of a device's playlist. showState: 0 show, 1 hide, 2 timing. playingState holds bit
 * flags: 0x01 hidden, 0x02 playing, 0x04 playing repeatedly, 0x08 hidden while playing.
 */
public class PlaylistItem {

    private String id;
    private String fileName;
    private byte fileType;
    private short frameCount;
    // Milliseconds each frame shows.
    private short frameDuration;
    private byte repeatCount;
    private byte showState;
    private byte playingState;
    private FileTime[] fileTimes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(byte fileType) {
        this.fileType = fileType;
    }

    public short getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(short frameCount) {
        this.frameCount = frameCount;
    }

    public short getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(short frameDuration) {
        this.frameDuration = frameDuration;
    }

    public byte getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(byte repeatCount) {
        this.repeatCount = repeatCount;
    }

    public byte getShowState() {
        return showState;
    }

    public void setShowState(byte showState) {
        this.showState = showState;
    }

    public byte getPlayingState() {
        return playingState;
    }

    public void setPlayingState(byte playingState) {
        this.playingState = playingState;
    }

    public FileTime[] getFileTimes() {
        return fileTimes;
    }

    public void setFileTimes(FileTime[] fileTimes) {
        this.fileTimes = fileTimes;
    }

    public boolean isVisible() {
        // Only showState 1 hides the row. A value of 0 or 2 (timing) counts as visible, and so
        // would any other value.
        return showState != 1;
    }

    /**
     * The whole play time in seconds, e.g. 200 frames of 50 ms give "10s".
     */
    public String getPlayDurationInSecond() {
        // Both shorts are promoted to int before the multiply, so the product (at most 32767 ×
        // 32767) cannot overflow. Integer division then drops the remainder, so 150 frames of 33
        // ms give 4950 ms and "4s".
        return frameCount * frameDuration / 1000 + "s";
    }
}
