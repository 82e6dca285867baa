/*
 * Times successive checkpoints: init starts the clock and resets the counter, then each gettime
 * call logs the milliseconds since the previous checkpoint with a running counter and restarts the
 * clock.
 */
package com.dorvevex.f20ad.utilities;

import android.util.Log;

import java.util.Date;

public class TimberUtils {

    private static long time;
    private static int programFlag;
    private static Date startDate;
    private static Date endDate;

    public static void init() {
        time = 0;
        startDate = new Date(System.currentTimeMillis());
        programFlag = 0;
    }

    public static void gettime() {
        endDate = new Date(System.currentTimeMillis());
        time = endDate.getTime() - startDate.getTime();
        Log.d("wyt", "程序  " + programFlag + "  执行时长： " + time);
        startDate = new Date(System.currentTimeMillis());
        programFlag++;
    }
}
