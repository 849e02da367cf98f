package com.torvizo.wkcast.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {

    private static final PackageUtils instance = new PackageUtils();

    public static PackageUtils getInstance() {
        return instance;
    }

    /**
     * The package inside an APK file, or null when the file is not an APK that can be read.
     */
    public PackageInfo getApkPackageInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }
}
