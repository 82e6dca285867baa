package com.dorvevex.f20ad.connect;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvevex.f20ad.libjpeg.Libjpeg;
import com.dorvevex.f20ad.utilities.BitmapBrightnessUtil;

/**
 * JPEG transcoding for content type 3, from the device's Transcoding (0x3B): each pixel of the
 * round picture goes through the 256-value adjust table and is scaled by the brightness ratio (in
 * percent) of the LED that shows it; pixels outside the circle are black. The ledNum LEDs are
 * shared by lightBarNum bars, each sweeping an equal sector of the turn in the given direction,
 * LED 0 of a bar at the rim.
 */
public class JpgBinTool {
    private final int ledNum;
    private final int direction;
    private final byte[] adjustData;
    private final byte[] ratioData;
    private final int lightBarNum;
    private int width;
    private int height;
    /**
     * Brightness factor per pixel, -1 outside the circle.
     */
    private float[] mold;

    public JpgBinTool(int ledNum, int rows, int direction, int mode, byte[] adjustData, byte[] ratioData,
                      int deliveryTimes, int lightBarNum, int quality) {
        this.ledNum = ledNum;
        this.direction = direction;
        this.adjustData = adjustData;
        this.ratioData = ratioData;
        this.lightBarNum = Math.max(1, lightBarNum);
        // rows, mode, deliveryTimes and quality are settings of the device's own playback.
    }

    /**
     * Works out the factor of every pixel for pictures of this size.
     */
    public void takeMold(int width, int height) {
        this.width = width;
        this.height = height;
        mold = new float[width * height];
        double radius = Math.min(width, height) / 2.0;
        int perBar = ledNum / lightBarNum;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x + 0.5 - width / 2.0;
                double dy = y + 0.5 - height / 2.0;
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance >= radius) {
                    mold[y * width + x] = -1;
                    continue;
                }
                float ratio = 1;
                if (perBar > 0 && ratioData.length > 0) {
                    double turn = Math.atan2(dy, dx) / (2 * Math.PI);
                    if (turn < 0)
                        turn += 1;
                    if (direction != 0)
                        turn = 1 - turn;
                    int bar = Math.min(lightBarNum - 1, (int) (turn * lightBarNum));
                    int led = Math.min(perBar - 1, (int) ((radius - distance) * perBar / radius));
                    ratio = (ratioData[(bar * perBar + led) % ratioData.length] & 0xFF) * 0.01f;
                }
                mold[y * width + x] = ratio;
            }
        }
    }

    /**
     * The transcoded picture, the same size as the input.
     */
    public Bitmap toBitmap(Bitmap bitmap) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            float ratio = mold[i];
            if (ratio < 0) {
                pixels[i] = Color.BLACK;
                continue;
            }
            int pixel = pixels[i];
            pixels[i] = Color.rgb(correct(Color.red(pixel), ratio), correct(Color.green(pixel), ratio),
                    correct(Color.blue(pixel), ratio));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the transcoded picture as a JPEG and returns the average brightness before and after
     * transcoding.
     */
    public int[] toJpeg(Bitmap bitmap, String path, int quality) {
        Bitmap jpg = toBitmap(bitmap);
        new Libjpeg().nativeCompressBitmap2(jpg, quality, path);
        return new int[]{BitmapBrightnessUtil.getAverageBrightness(bitmap),
                BitmapBrightnessUtil.getAverageBrightness(jpg)};
    }

    private int correct(int value, float ratio) {
        return Math.min(255, (int) ((adjustData[value] & 0xFF) * ratio));
    }
}
