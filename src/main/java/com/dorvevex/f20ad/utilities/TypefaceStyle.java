package com.dorvevex.f20ad.utilities;

/**
 * 字体风格类
 */
public class TypefaceStyle {

    /**
     * 粗体
     */
    public static final int Bold = 0;
    /**
     * 粗斜体（向左倾斜）
     */
    public static final int Bold_Italic_Left = 1;
    /**
     * 粗斜体（向右倾斜）
     */
    public static final int Bold_Italic_Right = 2;
    /**
     * 斜体（向左倾斜）
     */
    public static final int Italic_Left = 3;
    /**
     * 斜体（向右倾斜）
     */
    public static final int Italic_Right = 4;
    /**
     * 正常
     */
    public static final int Normal = 5;

}
