/*
 * Callback receiving a playback position together with a status code.
 */
package com.dorvevex.f20ad.lwplayer;

public interface OnLWProgressListener {

    /**
     * 播放的回调函数
     */
    void onProgress(long progress,int status);
}
