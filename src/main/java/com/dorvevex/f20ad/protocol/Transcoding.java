/*
 * Holds the LED transcoding settings that Receive.AnalyticTranscoding fills from a device frame.
 * When that frame is rejected, callers get this object with its field defaults.
 */
package com.dorvevex.f20ad.protocol;

public class Transcoding {
    private int ledNum = 0;
    private int rows = 0;
    private int direction = 0;
    private int deliveryTimes = 0;
    /**
     * One light bar and a quality of 100 are the values an unfilled object reports.
     */
    private int lightBarNum = 1;
    private int quality = 100;
    /**
     * Starts as 256 zero bytes, the same length AnalyticTranscoding reads into the adjust table.
     */
    private byte[] adjustData = new byte[256];
    /**
     * Stays empty until a parsed frame supplies one byte per LED.
     */
    private byte[] ratioData = new byte[0];

    public int getLedNum() {
        return ledNum;
    }

    public void setLedNum(int ledNum) {
        this.ledNum = ledNum;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDeliveryTimes() {
        return deliveryTimes;
    }

    public void setDeliveryTimes(int deliveryTimes) {
        this.deliveryTimes = deliveryTimes;
    }

    public int getLightBarNum() {
        return lightBarNum;
    }

    public void setLightBarNum(int lightBarNum) {
        this.lightBarNum = lightBarNum;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public byte[] getAdjustData() {
        return adjustData;
    }

    /**
     * Stores the given array reference as is, so later changes to that array show through the
     * getter.
     */
    public void setAdjustData(byte[] adjustData) {
        this.adjustData = adjustData;
    }

    public byte[] getRatioData() {
        return ratioData;
    }

    public void setRatioData(byte[] ratioData) {
        this.ratioData = ratioData;
    }
}
