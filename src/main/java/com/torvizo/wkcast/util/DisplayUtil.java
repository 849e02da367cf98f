/*
 * Converts between dp, sp and pixels and exposes the screen size. It uses display metrics that are
 * copied into static fields on the first call that passes a Context. Every getter and converter
 * calls initDisplayMetrics first, so the public fields are filled only after one of them has run.
 */
package com.torvizo.wkcast.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    private static boolean initialized = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int densityDpi;
    public static float density;
    public static float scaledDensity;
    public static float xdpi;
    public static float ydpi;

    public static int dpToPx(Context context, float dp) {
        initDisplayMetrics(context);

        // Adding 0.5 before the int cast rounds the result. For example, 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px. Negative values round toward zero instead.
        return (int) (dp * density + 0.5f);
    }

    public static int dpToSp(Context context, float dp) {
        return pxToSp(context, dpToPx(context, dp));
    }

    public static float getDensity(Context context) {
        initDisplayMetrics(context);
        return density;
    }

    public static int getScreenHeight(Context context) {
        initDisplayMetrics(context);
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        initDisplayMetrics(context);
        return screenWidth;
    }

    public static int pxToDp(Context context, float px) {
        initDisplayMetrics(context);
        return (int) (px / density + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        initDisplayMetrics(context);
        return (int) (px / scaledDensity + 0.5f);
    }

    public static int spToDp(Context context, float sp) {
        return pxToDp(context, spToPx(context, sp));
    }

    public static int spToPx(Context context, float sp) {
        initDisplayMetrics(context);
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static void initDisplayMetrics(Context context) {
        // Later calls return at once, so the values read here stay fixed even if the display
        // metrics change afterwards.
        if (initialized) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        densityDpi = dm.densityDpi;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;

        initialized = true;
    }

}
