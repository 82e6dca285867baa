/*
 * Declares one native call taking a media path and a target URL.
 */
package com.dorvevex.f20ad.lwplayer;

public class Pusher {
    static {
        System.loadLibrary("media-handle");
    }
    public native int pushStream(String path, String url);
}
