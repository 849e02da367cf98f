/*
 * Holds lowercase brand tag constants and two static string tests that classify a device or TV
 * model by pattern and substring matches. The tests keep no state.
 */
package com.torvizo.wkhelper.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceBrands {

    public static final String BRAND_DEFAULT = "default";
    public static final String BRAND_ALI = "ali";
    public static final String BRAND_LESHI = "leshi";
    public static final String BRAND_HAIXIN = "haixin";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_KONKA = "konka";
    public static final String BRAND_HAIMEIDI = "haimeidi";
    public static final String BRAND_HONOR = "honor";
    public static final String BRAND_HAIER = "haier";
    public static final String BRAND_TCL = "tcl";
    public static final String BRAND_CHANGHONG = "changhong";
    public static final String BRAND_BAIDU = "baidu";
    public static final String BRAND_IQIYI = "iqiyi";
    public static final String BRAND_KUKAI = "kukai";
    public static final String BRAND_PPTV = "pptv";
    public static final String BRAND_WEIJING = "weijing";
    public static final String BRAND_BAOFENG = "baofeng";
    public static final String BRAND_MEIZU = "meizu";

    /**
     * Returns true when the text contains "b-" followed by three digits anywhere, or contains
     * "baidu". For example "x-b-305" and "mybaidu" match, but "b-30" does not. A null argument
     * makes matcher throw, and the catch turns that into false.
     */
    public static boolean isBaiduDevice(String device) {
        boolean ret = false;
        try {
            Pattern pattern = Pattern.compile("b-([0-9]){3}");
            Matcher matcher = pattern.matcher(device);
            if (matcher.find() || device.contains("baidu")) {
                ret = true;
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Lowercases first, so "LED55" and "led55" both match. Any of three prefixes or six substrings
     * gives true. Unlike isBaiduDevice there is no catch, so null throws.
     */
    public static boolean isSpecialTvModel(String model) {
        String lower = model.toLowerCase();
        return lower.startsWith("led") || lower.startsWith("px") || lower.startsWith("ltdn") || lower.contains("hisense") || lower.contains(
                "ip508h") || lower.contains("vidaa") || lower.contains("k380") || lower.contains("k681") || lower.contains("k220");
    }

}
