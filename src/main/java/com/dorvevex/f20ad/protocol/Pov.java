/*
 * Converts a 672×672 Bitmap into one frame of packed LED bit-plane data. get runs getARGBBytes,
 * then takeModel, then pov. takeModel samples 896 angular rows of 168 pixels along radii from rim
 * to centre, using coordinate, contrast and brightness tables. Those tables are built once, at
 * class load, by the static block. pov then splits each row into four segments and interleaves
 * their bits across four bars into 16-bit words.
 */
package com.dorvevex.f20ad.protocol;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/*
 * 处理制作模型(图片)的一些耗时计算操作
 */
public class Pov {

	private static final int IMAGE_SIZE = 672;
	private static final int PWM_BIT = 8;
	private static final int LED_LIGHT_BAR_COUNT = 4;
	/**
	 * With 672 these give 168 pixels per row, 896 rows, 150528 pixels and 451584 bytes per frame.
	 */
	private static final int PIXELS_PER_ROW = IMAGE_SIZE / 4;
	private static final int ROWS_PER_FRAME = IMAGE_SIZE * 4 / 3;
	private static final int PIXELS_PER_FRAME = ROWS_PER_FRAME * PIXELS_PER_ROW;
	private static final int BYTES_PER_FRAME = 3 * PIXELS_PER_FRAME;// PIXELS_PER_FRAME带的数据量是3倍，包括红、绿、兰
	/**
	 * Entry h*168+w holds the bitmap column (X) or row (Y) sampled for pixel w of angular row h.
	 */
	private static final int[] X_COORDINATE = new int[PIXELS_PER_FRAME];
	private static final int[] Y_COORDINATE = new int[PIXELS_PER_FRAME];
	private static final int[] CONTRAST_ADJUST = new int[256]; //饱和度增强数组（0~255）
	private static final float[] B_BRIGHT_ADJUST = new float[PIXELS_PER_ROW];
	private static final float[] G_BRIGHT_ADJUST = new float[PIXELS_PER_ROW];
	private static final float[] R_BRIGHT_ADJUST = new float[PIXELS_PER_ROW];
	private static final float CONTRAST_FACTOR = 0.2f;//饱和度增强系数
	
	//PWM数组
	private static final short[] mcu_dat_mod1 = {(short) 0x0008, (short) 0x0080, (short) 0x0800, (short) 0x8000};
	private static final short[] mcu_dat_mod2 = {(short) 0x0004, (short) 0x0040, (short) 0x0400, (short) 0x4000};
	private static final short[] mcu_dat_mod3 = {(short) 0x0002, (short) 0x0020, (short) 0x0200, (short) 0x2000};
	private static final short[] mcu_dat_mod4 = {(short) 0x0001, (short) 0x0010, (short) 0x0100, (short) 0x1000};

	//权重，修正色彩(默认调准绿色)
	private static double Red = 1.0;
	/**
	 * takeModel overwrites Green and Blue for every pixel before using them, so these starting
	 * values never reach the output.
	 */
	private static double Green = 0.78;
	private static double Blue = 0.78;

	//根据模型尺寸,直径，分辨率将位图数据放到显示区域
	static {
		// The arrays are declared above this block; static initializers run in textual order, and
		// moving the block above them would leave them null.
		generateCoordinate(0, IMAGE_SIZE, IMAGE_SIZE, IMAGE_SIZE);
		generateContrastAdjustArray();
		generateBrightAdjustArray();
	}

	//外部调用接口
	public static byte[] get(Bitmap bitmap) {
		// Expects 672×672: takeModel indexes with a 672-pixel stride, so other widths sample the
		// wrong pixels and smaller images throw ArrayIndexOutOfBoundsException.
		return pov((byte) 0, takeModel(getARGBBytes(bitmap)), 0);
	}

	//取出显示区域的像素并调整色彩
	private static byte[] takeModel(byte[] bmpBytes) {
		byte[] modelBytes = new byte[BYTES_PER_FRAME];// 显示缓存区
		for (int i = 0; i < PIXELS_PER_FRAME; ++i) {
			// ByteBuffer is big-endian, so each pixel is stored as A, R, G, B at offsets +0 to +3.
			int pixel_B = bmpBytes[(X_COORDINATE[i] + Y_COORDINATE[i] * (IMAGE_SIZE)) * 4 + 3] & 0xFF;
			int pixel_R = bmpBytes[(X_COORDINATE[i] + Y_COORDINATE[i] * (IMAGE_SIZE)) * 4 + 1] & 0xFF;
			int pixel_G = bmpBytes[(X_COORDINATE[i] + Y_COORDINATE[i] * (IMAGE_SIZE)) * 4 + 2] & 0xFF;

			pixel_B = CONTRAST_ADJUST[pixel_B];
			pixel_R = CONTRAST_ADJUST[pixel_R];
			pixel_G = CONTRAST_ADJUST[pixel_G];
			
			//RGB权重调节
			if((pixel_R - pixel_G) > 10 || (pixel_R - pixel_B) > 100) {
				Green = 0.48;
			}
			else {
				Green = 0.68;
			}
			
			if((pixel_R - pixel_B) > 10 || (pixel_R - pixel_G) > 100) {
				Blue = 0.58;
			}
			else {
				Blue = 0.78;
			}

			int column = i % PIXELS_PER_ROW;

			pixel_R = (int) (pixel_R * R_BRIGHT_ADJUST[column]);
			pixel_G = (int) (pixel_G * G_BRIGHT_ADJUST[column] * Green);
			pixel_B = (int) (pixel_B * B_BRIGHT_ADJUST[column] * Blue);

			// All brightness factors are at most 1.0 and the weights are below 1, so values stay
			// within 0..255 and the mask never wraps.
			modelBytes[3 * i] = (byte) (pixel_G & 0xFF);// G
			modelBytes[1 + 3 * i] = (byte) (pixel_R & 0xFF);// R
			modelBytes[2 + 3 * i] = (byte) (pixel_B & 0xFF);// B
		}
		return modelBytes;
	}

	/*********************************************
	 * 功能：输出底图像素点到显示区域坐标
	 * 参数：dIn,内圆直径 dOut,外圆直径， widthIn,图像宽度 heightIn,图像高度
	 **********************************************/
	private static void generateCoordinate(int dIn, int dOut, int widthIn, int heightIn) {
		// Ri=0 and Ro=334, so with the +336.5 centre offset every coordinate falls between 2 and
		// 670.
		double Ri = dIn / 2;
		double Ro = dOut / 2 - 2;
		double graduation = 360.0 / ROWS_PER_FRAME;// 每行旋转的角度
		double angle = 128.0;
		for (int h = 0; h < ROWS_PER_FRAME; h++) {
			double dis = Ro - Ri;
			double dis_1 = dis;
			for (int w = 0; w < PIXELS_PER_ROW; w++) {
				double x_coordinate = (dis_1 + Ri) * Math.cos(angle * Math.PI / 180.0);
				double y_coordinate = (dis_1 + Ri) * Math.sin(angle * Math.PI / 180.0);
				X_COORDINATE[h * PIXELS_PER_ROW + w] = (int) (x_coordinate + widthIn / 2 + 0.5);
				Y_COORDINATE[h * PIXELS_PER_ROW + w] = (int) (y_coordinate + heightIn / 2 + 0.5);
				// Each step shrinks the radius by 334/168≈1.99, so w=0 is the rim and w=167 is
				// about 2 pixels from the centre.
				dis_1 -= dis / PIXELS_PER_ROW;
			}
			angle -= graduation;
		}
	}

	/*****************************************
	 * 功能：创建饱和度调整数组
	 ******************************************/
	private static void generateContrastAdjustArray() {
		int mid = 120;
		for (int i = 0; i < 256; i++) {
			// Values up to 120 are pushed down by 20% of their distance from 120: 100→96, 60→48,
			// and 0..20 end at 0.
			int pixel = (int) (i + (i - mid) * CONTRAST_FACTOR );
			if (i > mid) {
				pixel = i;
			} else {
				if (pixel < 0) {
					pixel = 0;
				}
			}
			CONTRAST_ADJUST[i] = pixel;
		}
	}

	private static void generateBrightAdjustArray() {
		for (int i = 0; i < PIXELS_PER_ROW; i++) {
			R_BRIGHT_ADJUST[i] = 1.0f;
			G_BRIGHT_ADJUST[i] = 1.0f;
			B_BRIGHT_ADJUST[i] = 1.0f;
		}
		
		double percent_r = 0.03;
		double percent_g = 0.025;
		double percent_b = 0.03;
		// Covers columns 152..167.
		for (int i = 0; i < 16; i++) {//152以后加量
			R_BRIGHT_ADJUST[PIXELS_PER_ROW-16+i] += percent_r;
			G_BRIGHT_ADJUST[PIXELS_PER_ROW-16+i] += percent_g;
			B_BRIGHT_ADJUST[PIXELS_PER_ROW-16+i] += percent_b;
			percent_r -= 0.002;
			percent_g -= 0.002;
			percent_b -= 0.002;
		}
		
		B_BRIGHT_ADJUST[162] += 0.15;
		
		for (int i = 0; i < 5; i++) {//163以后加量
			R_BRIGHT_ADJUST[PIXELS_PER_ROW-5+i] += 0.185;
			G_BRIGHT_ADJUST[PIXELS_PER_ROW-5+i] += 0.095;
			B_BRIGHT_ADJUST[PIXELS_PER_ROW-5+i] += 0.085;
		}
		//最后3个像素,针对边缘降低亮度
		R_BRIGHT_ADJUST[PIXELS_PER_ROW-1] -= 0.2;
		G_BRIGHT_ADJUST[PIXELS_PER_ROW-1] -= 0.2;
		B_BRIGHT_ADJUST[PIXELS_PER_ROW-1] -= 0.2;
		R_BRIGHT_ADJUST[PIXELS_PER_ROW-2] -= 0.15;
		G_BRIGHT_ADJUST[PIXELS_PER_ROW-2] -= 0.15;
		B_BRIGHT_ADJUST[PIXELS_PER_ROW-2] -= 0.15;
		R_BRIGHT_ADJUST[PIXELS_PER_ROW-3] -= 0.1;
		G_BRIGHT_ADJUST[PIXELS_PER_ROW-3] -= 0.1;
		B_BRIGHT_ADJUST[PIXELS_PER_ROW-3] -= 0.1;

		percent_r = 0.0;
		percent_g = 0.0;
		percent_b = 0.0;
		// The drop grows by 0.0058 per column, so column 167 loses 0.8236; its red factor ends
		// near 1+0.185-0.2-0.8236≈0.16.
		for (int i = 25; i < PIXELS_PER_ROW; i++) {//25以后逐步降低比例
			R_BRIGHT_ADJUST[i] -= percent_r;
			G_BRIGHT_ADJUST[i] -= percent_g;
			B_BRIGHT_ADJUST[i] -= percent_b;
			percent_r += 0.0058;
			percent_g += 0.0058;
			percent_b += 0.0058;
		}
	}

	//将位图像素转换为ARGB字节数组
	private static byte[] getARGBBytes(Bitmap bitmap) {
		int size = bitmap.getHeight() * bitmap.getWidth();
		int[] intArray = new int[size];
		bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		ByteBuffer byteBuffer = ByteBuffer.allocate(4 * size);
		IntBuffer intBuffer = byteBuffer.asIntBuffer();
		intBuffer.put(intArray);
		return byteBuffer.array();
	}

	/*********************************************
	 * 功能：将显示数据转换为各灯条的PWM输出数据
	 * 参数：tem_zh,旋转方向 pc_dat,显示数据 tem_intcir,起始角度
	 **********************************************/
	private static byte[] pov(byte tem_zh, byte[] pc_dat, int tem_intcir) {
		// 168*3/4 = 126 bytes per segment, so four segments cover the row's 504 G/R/B bytes.
		int segment = PIXELS_PER_ROW * 3 / LED_LIGHT_BAR_COUNT;// 每行数据分成4段
		short[] mcu_dat = new short[BYTES_PER_FRAME / 2];
		for (int i = 0; i < mcu_dat.length; i++) {
			mcu_dat[i] = 0;
		}
		// 2.4888… is 896/360 rows per degree; 90° would start at row 224.
		int row = (int) (tem_intcir * 2.488888888888889);// 角度换算为起始行
		int bar = 0;
		for (int n = 0; n < LED_LIGHT_BAR_COUNT; n++) {
			int index = 0;
			// Each bar fills all 224*8*126 = 225792 words from index 0, ORing only its own nibble,
			// so the four bars share mcu_dat.
			for (int r = 0; r < ROWS_PER_FRAME / LED_LIGHT_BAR_COUNT; r++) {
				byte mask = (byte) 0x80;
				for (int bit = 0; bit < PWM_BIT; bit++) {
					for (int k = 0; k < segment; k++) {
						int offset = row * PIXELS_PER_ROW * 3 + k;
						// Segment 0 sets the highest bit of the bar's nibble and segment 3 the
						// lowest; bar 0 uses 0x000F, bar 3 uses 0xF000.
						if ((pc_dat[offset + segment * 3] & mask) == mask) {
							mcu_dat[index] |= mcu_dat_mod4[bar];
						}
						if ((pc_dat[offset + segment * 2] & mask) == mask) {
							mcu_dat[index] |= mcu_dat_mod3[bar];
						}
						if ((pc_dat[offset + segment] & mask) == mask) {
							mcu_dat[index] |= mcu_dat_mod2[bar];
						}
						if ((pc_dat[offset] & mask) == mask) {
							mcu_dat[index] |= mcu_dat_mod1[bar];
						}
						index++;
					}
					// byte shifts sign-extend, e.g. 0x80 becomes 0xC0, so & 0x7F clears the copied
					// bit to give 0x40, 0x20 and so on.
					mask = (byte) ((byte) (mask >> 1) & 0x7F);
				}
				// With tem_zh 0 and start row 0, the first bar takes rows 0, 895 … 673, and each
				// later bar the next 224 rows down.
				if (tem_zh == 0) {
					if (--row < 0) {
						row = ROWS_PER_FRAME - 1;
					}
				} else if (++row > ROWS_PER_FRAME) {
					row = 0;
				}
			}
			// For tem_zh 0 the bars run 0, 3, 2, 1, each taking a quarter turn.
			if (tem_zh == 1) {
				if (++bar > LED_LIGHT_BAR_COUNT - 1) {
					bar = 0;
				}
			} else if (--bar < 0) {
				bar = LED_LIGHT_BAR_COUNT - 1;
			}
		}
		byte[] povBytes = new byte[BYTES_PER_FRAME];
		int j = 0;
		for (int i = 0; i < mcu_dat.length; i++) {
			// Each word is written high byte first.
			povBytes[j] = (byte) (mcu_dat[i] >> 8);
			povBytes[j + 1] = (byte) (mcu_dat[i] & 0xFF);
			j += 2;
		}
		return povBytes;
	}
}
