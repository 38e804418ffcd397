/*
 * Static helpers: a timestamp formatter for file names, and screen width and height taken from the
 * activity's default display metrics.
 */
package com.dorrobex.qiniushortvideo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     *  时间戳转为可用作文件名的字符串，精确到毫秒
     */
    public static String dateToString(long time) {
        // Locale.US keeps the digits ASCII whatever the device locale is. The default time zone
        // applies, and each call builds its own formatter, so no SimpleDateFormat is shared
        // between threads.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    public static int getScreenW(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenH(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
