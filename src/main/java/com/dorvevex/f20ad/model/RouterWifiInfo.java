/*
 * Plain mutable entity that RouterWifiInfoDao maps to one table row: id to the key column, ssid
 * and password to text columns, with no checks on any value.
 */
package com.dorvevex.f20ad.model;

/**
 * A router SSID and password the user has entered before, offered again in the router settings.
 */
public class RouterWifiInfo {

    /**
     * Null until the row is inserted; the DAO then writes the assigned row id back here.
     */
    private Long id;
    private String ssid;
    private String password;

    public RouterWifiInfo() {
    }

    public RouterWifiInfo(Long id, String ssid, String password) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
    }

    /**
     * Leaves id null, the form to use for a new row.
     */
    public RouterWifiInfo(String ssid, String password) {
        this(null, ssid, password);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
