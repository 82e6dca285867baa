/*
 * Pairs each of the six TypefaceStyle codes with a localized label read from string resources, and
 * hands both out as parallel arrays. The constructor loads the labels once through the application
 * instance. getDisplays and getTypefaceStyles then build arrays in the same fixed order, so index
 * i of one array labels index i of the other.
 */
package com.dorvevex.f20ad.utilities;

import android.content.Context;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;

/**
 * 字体风格工具类
 */
public class TypefaceStyleUtil {

    private TypefaceStyleBean Bold;
    private TypefaceStyleBean Bold_Italic_Left;
    private TypefaceStyleBean Bold_Italic_Right;
    private TypefaceStyleBean Italic_Left;
    private TypefaceStyleBean Italic_Right;
    private TypefaceStyleBean Normal;

    /**
     * Holds one style code and its label. As a non-static inner class, each instance is tied to
     * the enclosing TypefaceStyleUtil.
     */
    class TypefaceStyleBean {
        /**
         * 字体风格
         */
        public int typefaceStyle;
        /**
         * 字体风格显示名字
         */
        public String display;

        public TypefaceStyleBean(int typefaceStyle, String display) {
            this.typefaceStyle = typefaceStyle;
            this.display = display;
        }
    }

    public TypefaceStyleUtil() {
        // Labels are read here, once per instance, so a later locale change shows up only in a new
        // TypefaceStyleUtil.
        Context context = App.getInstance();
        Bold = new TypefaceStyleBean(TypefaceStyle.Bold, context.getResources().getString(R.string.typefacestyle_bold));
        Bold_Italic_Left = new TypefaceStyleBean(TypefaceStyle.Bold_Italic_Left, context.getResources().getString(R.string.typefacestyle_bold_italic_left));
        Bold_Italic_Right = new TypefaceStyleBean(TypefaceStyle.Bold_Italic_Right, context.getResources().getString(R.string.typefacestyle_bold_italic_right));
        Italic_Left = new TypefaceStyleBean(TypefaceStyle.Italic_Left, context.getResources().getString(R.string.typefacestyle_italic_left));
        Italic_Right = new TypefaceStyleBean(TypefaceStyle.Italic_Right, context.getResources().getString(R.string.typefacestyle_italic_right));
        Normal = new TypefaceStyleBean(TypefaceStyle.Normal, context.getResources().getString(R.string.typefacestyle_normal));
    }

    /**
     * 获取字体风格显示
     *
     * @return 存放字体风格显示的数组。字体风格顺序如下
     *
     *          Bold    0
     *          Bold_Italic_Left    1
     *          Bold_Italic_Right   2
     *          Italic_Left     3
     *          Italic_Right    4
     *          Normal      5
     */
    public String[] getDisplays() {
        // A new array is built on each call, so a caller may reorder or change it without
        // affecting later calls.
        String[] strings = new String[]{
                Bold.display,
                Bold_Italic_Left.display,
                Bold_Italic_Right.display,
                Italic_Left.display,
                Italic_Right.display,
                Normal.display
        };
        return strings;
    }

    /**
     * 获取字体风格列表
     *
     * @return 存放字体风格的数组。字体风格顺序如下
     *
     *          Bold    0
     *          Bold_Italic_Left    1
     *          Bold_Italic_Right   2
     *          Italic_Left     3
     *          Italic_Right    4
     *          Normal      5
     */
    public int[] getTypefaceStyles() {
        // Each bean stores its own TypefaceStyle constant, so this yields 0 through 5 in order,
        // matching getDisplays. For example, index 3 holds Italic_Left (3) and its label sits at
        // index 3 of getDisplays.
        int[] typefaces = new int[]{
                Bold.typefaceStyle,
                Bold_Italic_Left.typefaceStyle,
                Bold_Italic_Right.typefaceStyle,
                Italic_Left.typefaceStyle,
                Italic_Right.typefaceStyle,
                Normal.typefaceStyle
        };
        return typefaces;
    }

}
