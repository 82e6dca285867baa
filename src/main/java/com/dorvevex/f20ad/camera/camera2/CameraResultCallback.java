/*
 * Receives camera output: a bitmap with a type tag, a video path, or NV21 bytes with size.
 */
package com.dorvevex.f20ad.camera.camera2;

import android.graphics.Bitmap;

public interface CameraResultCallback {
    void getMediaData(int type, Bitmap value);
    void getVideoData(String path);
    void getNv21Data(byte[] yuvBytes, String path, int width, int height);
}
