/*
 * Declares native Bitmap operations, two of them taking an image path, backed by the media-handle
 * library that loads when the class initializes.
 */
package com.dorvevex.f20ad.libjpeg;

import android.graphics.Bitmap;

public class Libjpeg {
    static {
        System.loadLibrary("media-handle");
    }
    public native int nativeCompressBitmap(Bitmap bitmapcolor, int whiteBalance, String imgPath);
    public native int nativeCompressBitmap2(Bitmap bitmap, int quality, String imgPath);
    // 将图片变为透明图层
    public native int transparentBitmap(Bitmap bitmap);
}
