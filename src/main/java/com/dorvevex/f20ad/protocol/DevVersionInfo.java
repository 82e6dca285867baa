/*
 * Holds the three values of a version reply; each starts at 0 and stays so until its setter fills
 * it.
 */
package com.dorvevex.f20ad.protocol;

/**
 * Reply to 0x11: firmware version (major*100+minor), device type and protocol version.
 */
public class DevVersionInfo {
    /**
     * Major 2, minor 5 gives 205; major is version / 100 and minor version % 100.
     */
    private int version = 0;
    private byte deviceType = 0;
    private byte protocolVersion = 0;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }
}
