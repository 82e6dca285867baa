/*
 * Holds two strings defaulting to empty, an untyped payload defaulting to null, and three boolean
 * flags.
 */
package com.dorvevex.f20ad.TreeView;

public class TreeItemEntity {

    public String name = "";
    public String key = "";
    public Object data = null;
    public boolean isGroup = false;
    public boolean isLogin = true;
    public boolean isHost = false;

}
