/*
 * Converts density-independent pixels to pixels using the screen density, which is cached in a
 * static field after the first successful lookup. It also applies an edge-to-edge window style.
 */
package com.dorvevex.f20ad.utilities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

public class UIUtils {

    /**
     * Zero means not yet read. Once set, later calls skip the WindowManager lookup.
     */
    private static float density;

    public static int dip2px(Context context, float dipValue) {
        final float scale = getDensity(context);
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    private static float getDensity(Context context) {
        try {
            if (density == 0.0f) {
                // 通过Windowmanager获取屏幕密度
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);

                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                density = dm.density;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, 1 is returned but not cached, so the next call tries the lookup again.
            return 1;
        }
        return density;
    }

    /**
     * 设置窗口全屏，状态栏与导航栏透明，并隐藏ActionBar
     */
    public static void initWindowStyle(Window window, ActionBar supportActionBar) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // These flags let content lay out under the status and navigation bars. With both bar
            // colors set transparent next, the bars overlay the content.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }
}
