package com.torvizo.wkcast.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StatFs;

import java.io.File;

public class DensityUtil {

    /**
     * The installed version name, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Free megabytes on the storage that holds path (the nearest existing folder of it), or -1
     * when it can't be read.
     */
    public static long getAvailableSpace(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return -1;
        }
        try {
            return new StatFs(file.getPath()).getAvailableBytes() / (1024 * 1024);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
