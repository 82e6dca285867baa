package com.dorvevex.f20ad.protocol;

/**
 * A device as its UDP discovery reply (0x01) describes it.
 */
public class UdpDevice {
    private int connectStatus;
    /**
     * Non-zero when the device asks for a login password (0x02) before it is connected.
     */
    private byte isPassword;
    private String name;
    private String mac;     //AA-BB-CC-DD-EE-FF
    private byte type;
    private byte ver;
    private byte[] ip = new byte[4];

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public byte getIsPassword() {
        return isPassword;
    }

    public void setIsPassword(byte isPassword) {
        this.isPassword = isPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setVer(byte ver) {
        this.ver = ver;
    }

    public byte[] getIp() {
        return ip;
    }

    public void setIp(byte[] ip) {
        this.ip = ip;
    }

    /**
     * The device's IP as dotted text, e.g. "192.168.4.1".
     */
    public String getAddress() {
        return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
    }
}
