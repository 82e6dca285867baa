/*
 * Pairs the five built-in Android Typeface constants with localized labels from string resources,
 * and exposes them as two parallel arrays. The constructor loads the labels through the
 * application instance. getDisplays and getTypefaces return new arrays in the same fixed order, so
 * an index picked from the label list maps to the Typeface at that index.
 */
package com.dorvevex.f20ad.utilities;

import android.content.Context;
import android.graphics.Typeface;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;

/**
 * 字体工具类
 */
public class TypefaceUtil {

    private TypefaceBean Default;
    private TypefaceBean Default_Bold;
    private TypefaceBean Monospace;
    private TypefaceBean Sans_Serif;
    private TypefaceBean Serif;

    /**
     * Couples a Typeface with its label. The Typeface field holds the shared system constant
     * itself, not a copy.
     */
    class TypefaceBean {
        /**
         * 字体
         */
        public Typeface typeface;
        /**
         * 字体显示名字
         */
        public String display;

        public TypefaceBean(Typeface typeface, String display) {
            this.typeface = typeface;
            this.display = display;
        }
    }

    public TypefaceUtil() {
        Context context = App.getInstance();
        Default = new TypefaceBean(Typeface.DEFAULT, context.getResources().getString(R.string.typeface_default));
        // Boldness is a separate font entry here, while TypefaceStyleUtil treats it as a style
        // code.
        Default_Bold = new TypefaceBean(Typeface.DEFAULT_BOLD, context.getResources().getString(R.string.typeface_default_bold));
        Monospace = new TypefaceBean(Typeface.MONOSPACE, context.getResources().getString(R.string.typeface_monospace));
        Sans_Serif = new TypefaceBean(Typeface.SANS_SERIF, context.getResources().getString(R.string.typeface_sans_serif));
        Serif = new TypefaceBean(Typeface.SERIF, context.getResources().getString(R.string.typeface_serif));
    }

    /**
     * 获取字体显示
     *
     * @return 存放字体显示的数组。字体顺序如下
     *
     *          Default    0
     *          Default_Bold    1
     *          Monospace   2
     *          Sans_Serif     3
     *          Serif    4
     */
    public String[] getDisplays() {
        String[] strings = new String[]{
                Default.display,
                Default_Bold.display,
                Monospace.display,
                Sans_Serif.display,
                Serif.display
        };
        return strings;
    }

    /**
     * 获取字体列表
     *
     * @return 存放Typeface的数组。字体顺序如下
     *
     *          Default    0
     *          Default_Bold    1
     *          Monospace   2
     *          Sans_Serif     3
     *          Serif    4
     */
    public Typeface[] getTypefaces() {
        // Entries are the system Typeface constants, so an entry compared with == against, say,
        // Typeface.MONOSPACE matches.
        Typeface[] typefaces = new Typeface[]{
                Default.typeface,
                Default_Bold.typeface,
                Monospace.typeface,
                Sans_Serif.typeface,
                Serif.typeface
        };
        return typefaces;
    }

}
