/*
 * Estimates how bright a bitmap is by averaging the red, green and blue channels of a 100 by 100
 * downscaled copy. It counts the bitmap as dark when that 0 to 255 average falls below a fixed
 * cutoff.
 */
package com.dorvevex.f20ad.utilities;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapBrightnessUtil {

    /**
     * 获取图片亮度
     *
     * @param bitmap 图片对象
     * @return 亮度
     */
    public static int getAverageBrightness(Bitmap bitmap) {
        //进行缩小
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        // Always 10000 because the scale target is fixed, so the final division never divides by
        // zero. Alpha is ignored.
        int length = scaledBitmap.getWidth() * scaledBitmap.getHeight();
        int[] pixels = new int[length];
        scaledBitmap.getPixels(pixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        // Sum over 10000 pixels and 3 channels, so an all-gray 128 image averages 128.
        long sumRGB = 0;
        //遍历像素，获取RGB总和
        for (int pixel : pixels) {
            sumRGB += Color.red(pixel);
            sumRGB += Color.green(pixel);
            sumRGB += Color.blue(pixel);
        }
        //如果不是原图则进行回收
        if (scaledBitmap != bitmap) {
            // createScaledBitmap may return the source itself when it is already 100 by 100, so
            // only a distinct copy is recycled and the caller's bitmap stays usable.
            scaledBitmap.recycle();
        }
        //返回平均值
        return (int) (sumRGB / length / 3);
    }

    /**
     * 判断是否是黑暗图片
     *
     * @param bitmap 图片
     * @return true为黑暗图片，false为明亮图片
     */
    public static boolean isDarkImage(Bitmap bitmap) {
        // Averages of 0 to 99 count as dark, and 100 and above count as bright.
        int threshold = 100;
        return getAverageBrightness(bitmap) < threshold;
    }
}
