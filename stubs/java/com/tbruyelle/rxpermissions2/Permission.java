// Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions, served by no registry): one permission's
// answer.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
