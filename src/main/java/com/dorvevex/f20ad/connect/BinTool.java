package com.dorvevex.f20ad.connect;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvevex.f20ad.protocol.BinConfigure;

/**
 * POV conversion for content type 1, the configurable form of protocol/Pov: the device's
 * BinConfigure (0x39) gives the rows per turn, LEDs per bar, light bars, PWM bits, start phase,
 * the 256-value adjust table and a brightness weight per LED. Fields it leaves at 0 or null take
 * Pov's values (rows = size*4/3, size/4 LEDs per bar, no correction).
 */
public class BinTool {
    private BinConfigure configure = new BinConfigure();
    private int width;
    private int height;
    private int rows;
    private int perBar;
    /**
     * Pixel index (y * width + x) for each LED of each row, row by row.
     */
    private int[] mold;

    public void setConfigure(BinConfigure configure) {
        // 0x39 may not have been answered yet.
        this.configure = configure == null ? new BinConfigure() : configure;
    }

    /**
     * Maps every LED of every row to the pixel it shows, for bitmaps of this size. As in Pov, the
     * first row starts at 128 degrees and LED 0 is at the rim, 2 pixels in.
     */
    public void takeMold(int width, int height) {
        this.width = width;
        this.height = height;
        int size = Math.min(width, height);
        rows = configure.rows > 0 ? configure.rows : size * 4 / 3;
        perBar = configure.per_bar > 0 ? configure.per_bar : size / 4;
        mold = new int[rows * perBar];
        double ro = size / 2 - 2;
        double graduation = 360.0 / rows;
        double angle = 128.0;
        for (int h = 0; h < rows; h++) {
            double dis = ro;
            for (int w = 0; w < perBar; w++) {
                int x = (int) (dis * Math.cos(angle * Math.PI / 180.0) + width / 2 + 0.5);
                int y = (int) (dis * Math.sin(angle * Math.PI / 180.0) + height / 2 + 0.5);
                mold[h * perBar + w] = y * width + x;
                dis -= ro / perBar;
            }
            angle -= graduation;
        }
    }

    /**
     * One frame of bar data. Each 16-bit word (high byte first) holds 16 / lamps lines per bar;
     * a row's G, R, B bytes are split into that many segments, one per line, and sent as bit
     * planes, most significant first. With 4 bars and 8 bits this is Pov's layout: 896 rows of
     * 168 LEDs give 451584 bytes.
     */
    public byte[] toBin(Bitmap bitmap) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int lamps = configure.lamps;
        int bits = configure.bit;
        int lines = 16 / lamps;
        int segment = (perBar * 3 + lines - 1) / lines;
        int rowsPerBar = rows / lamps;
        int[] words = new int[rowsPerBar * bits * segment];
        int[] values = new int[lines * segment];
        double[] light = configure.light;
        // The start phase in degrees gives the first row, as Pov's start angle does.
        int row = configure.orientation * rows / 360;
        int bar = 0;
        for (int n = 0; n < lamps; n++) {
            int index = 0;
            for (int r = 0; r < rowsPerBar; r++) {
                for (int k = 0; k < perBar; k++) {
                    int pixel = pixels[mold[row * perBar + k]];
                    double weight = light == null || light.length == 0 ? 1 : light[(bar * perBar + k) % light.length];
                    values[3 * k] = correct(Color.green(pixel), weight);
                    values[3 * k + 1] = correct(Color.red(pixel), weight);
                    values[3 * k + 2] = correct(Color.blue(pixel), weight);
                }
                for (int bit = 0; bit < bits; bit++) {
                    int mask = 0x80 >> bit;
                    for (int k = 0; k < segment; k++) {
                        for (int line = 0; line < lines; line++) {
                            if ((values[k + line * segment] & mask) != 0)
                                words[index] |= 1 << (bar * lines + lines - 1 - line);
                        }
                        index++;
                    }
                }
                // Rows run backwards and go on from bar to bar; bars run 0, 3, 2, 1.
                if (--row < 0)
                    row = rows - 1;
            }
            if (--bar < 0)
                bar = lamps - 1;
        }
        byte[] povBytes = new byte[words.length * 2];
        for (int i = 0; i < words.length; i++) {
            povBytes[2 * i] = (byte) (words[i] >> 8);
            povBytes[2 * i + 1] = (byte) words[i];
        }
        return povBytes;
    }

    private int correct(int value, double weight) {
        if (configure.adjust != null)
            value = configure.adjust[value] & 0xFF;
        return Math.min(255, (int) (value * weight));
    }
}
