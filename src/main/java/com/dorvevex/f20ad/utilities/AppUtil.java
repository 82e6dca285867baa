/*
 * Checks through the package manager whether one app, or any app from a list, is installed, and
 * formats the current local time as a compact timestamp string. All methods are static and keep no
 * state.
 */
package com.dorvevex.f20ad.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtil {
    /**
     * Package names meant to be checked together with isAppsInstalled, which returns true as soon
     * as any one of them is found.
     */
    final public static String[] APP_QQ_SET = {
            "com.tencent.mobileqq",
            "com.tencent.mobileqqi",
            "com.tencent.minihd.qq",
            "com.tencent.qqlite",
            "com.tencent.qq.kddi",
            "com.tencent.tim",
            "com.tencent.eim"
    };

    /**
     * 判断应用是否安装
     * @param context 上下文
     * @param packageName 包名
     * @return true or false
     */
    public static boolean isAppInstalled(Context context, String packageName){
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // so getting past this call means the package exists. Flag 0 requests no extra data.
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 判断应用列表所包含的包名对应的应用有没有安装过，有1个安装，则为true，否则全都为false
     * @param context 上下文
     * @param packageName 包名，数组
     * @return true or false
     */
    public static boolean isAppsInstalled(Context context, String[] packageName){
        // Stops at the first installed entry. An empty array returns false.
        for (String s : packageName) {
            try {
                context.getPackageManager().getApplicationInfo(s, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static String getCurrentTimeString(){
        Calendar calendar = Calendar.getInstance();
        // Year, month and day, then an underscore and 24-hour time, each zero-padded, so the
        // strings sort in time order. The English locale keeps the digits ASCII.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return sd.format(calendar.getTime());
    }
}
