package com.torvizo.wkcast.util;

import android.content.Context;

import java.io.File;

/**
 * The app's HTTP cache folder, and named folders for downloaded files, inside the app's cache.
 */
public class CacheDirectory {

    private static final String HTTP_CACHE_DIR_NAME = "http";

    private final File cacheFile;

    public CacheDirectory(Context context) {
        cacheFile = new File(context.getCacheDir(), HTTP_CACHE_DIR_NAME);
    }

    /**
     * Creates the folder when it is missing; if that fails, it stays missing.
     */
    public void prepare() {
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
    }

    public File getCacheFile() {
        return cacheFile;
    }

    /**
     * The file fileName in the cache folder dirName, which is created when missing.
     */
    public static File getCacheFile(String dirName, String fileName, Context context) {
        File dir = new File(context.getCacheDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }
}
