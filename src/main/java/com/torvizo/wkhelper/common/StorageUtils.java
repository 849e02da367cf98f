/*
 * Reports available and total byte counts for external storage and for the data directory using
 * StatFs block counts times block size. The external methods first check the mount state and
 * return INVALID_SIZE when storage is not mounted, while the internal methods always query the
 * data directory.
 */
package com.torvizo.wkhelper.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Helper for checking volume state and available space.
 */
public class StorageUtils {
    /**
     * Returned by the external methods instead of a byte count when storage is not mounted.
     */
    final static int INVALID_SIZE = -1;

    public static boolean isExternalStorageMounted() {
        boolean value = false;
        // Only the exact MEDIA_MOUNTED state counts, so other states, read-only mounts among them,
        // report false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            value = true;
        }
        return value;
    }

    @SuppressWarnings("deprecation")
    public static long getExternalAvailableBytes() {
        long totalBytes = INVALID_SIZE;
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            // blockSize is widened to long first, so the product does not overflow int; e.g.
            // 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
            totalBytes = availableBlocks * blockSize;
        }
        return totalBytes;
    }

    @SuppressWarnings("deprecation")
    public static long getInternalAvailableBytes() {
        // No mount check here, so the result is always a real byte count rather than INVALID_SIZE.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long getExternalTotalBytes() {
        long totalBytes = INVALID_SIZE;
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long blockCount = stat.getBlockCount();
            // Uses the total block count, not just available blocks, with the same long
            // multiplication.
            totalBytes = blockCount * blockSize;
        }
        return totalBytes;
    }

    @SuppressWarnings("deprecation")
    public static long getInternalTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long blockCount = stat.getBlockCount();
        return blockCount * blockSize;
    }
}
