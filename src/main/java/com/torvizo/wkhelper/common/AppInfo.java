/*
 * Holds an app's name, package name, version name and version code, and converts them to and from
 * a byte layout of length-prefixed UTF-8 strings followed by the code. toBytes fills the private
 * length fields from the encoded strings, and fromBytes records the lengths it reads into them.
 * The setters turn null into an empty string, so a value set only through them can always be
 * encoded by toBytes.
 */
package com.torvizo.wkhelper.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * application info data structure
 */
public class AppInfo {

    /**
     * Public and defaulting to empty strings, so toBytes can encode a fresh instance; assigning
     * null here directly bypasses the setters' null handling.
     */
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    /**
     * Byte counts of the encoded strings, set by toBytes on write and by fromBytes on read.
     */
    private int appNameLength;
    private int packageNameLength;
    private int versionNameLength;
    /**
     * fromBytes keeps a string only when its length is below this, so 254 bytes is the longest
     * accepted; toBytes applies no such cap.
     */
    private static final int MAX_STRING_LENGTH = 255;
    private static final int INT_SIZE = 4;

    /**
     * Reads the layout toBytes writes: three [big-endian int length][UTF-8 bytes] fields, then
     * versionCode. A length outside 1..254 leaves that field at its empty default, and a longer
     * field's bytes are passed over. Input shorter than its lengths claim throws
     * BufferUnderflowException or IllegalArgumentException out of this method.
     */
    public static AppInfo fromBytes(byte[] bytes) {
        AppInfo ai = new AppInfo();

        ByteBuffer bb = ByteBuffer.wrap(bytes);
        int strlen;

        strlen = ai.appNameLength = bb.getInt();
        if (strlen < MAX_STRING_LENGTH && strlen > 0) {
            byte[] buff = new byte[strlen];
            bb.get(buff);
            ai.appName = new String(buff, Charset.forName("UTF-8"));
        } else if (strlen > 0) {
            // Skips an oversized field so the following length prefix is still read at the right
            // offset, e.g. a 300-byte name moves the position from 4 to 304.
            bb.position(bb.position() + strlen);
        }

        strlen = ai.packageNameLength = bb.getInt();
        if (strlen < MAX_STRING_LENGTH && strlen > 0) {
            byte[] buff = new byte[strlen];
            bb.get(buff);
            ai.packageName = new String(buff, Charset.forName("UTF-8"));
        } else if (strlen > 0) {
            bb.position(bb.position() + strlen);
        }

        strlen = ai.versionNameLength = bb.getInt();
        if (strlen < MAX_STRING_LENGTH && strlen > 0) {
            byte[] buff = new byte[strlen];
            bb.get(buff);
            ai.versionName = new String(buff, Charset.forName("UTF-8"));
        } else if (strlen > 0) {
            bb.position(bb.position() + strlen);
        }
        // The version code is a bare int with no length prefix and is always the last four bytes
        // read.
        ai.versionCode = bb.getInt();
        return ai;
    }

    public void setAppName(String appName) {
        if (appName == null) {
            this.appName = "";
        } else {
            this.appName = appName;
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName == null ? "" : packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName == null ? "" : versionName;
    }

    public byte[] toBytes() {
        final byte[] appBytes = appName.getBytes(Charset.forName("UTF-8"));
        appNameLength = appBytes.length;
        final byte[] pkgBytes = packageName.getBytes(Charset.forName("UTF-8"));
        packageNameLength = pkgBytes.length;
        final byte[] verBytes = versionName.getBytes(Charset.forName("UTF-8"));
        versionNameLength = verBytes.length;
        // Four ints of four bytes each plus the string bytes; e.g. "ab", "c.d" and "1.0" give 16 +
        // 2 + 3 + 3 = 24 bytes.
        int size = 4 * INT_SIZE + appNameLength + packageNameLength + versionNameLength;
        ByteBuffer bb = ByteBuffer.allocate(size);

        bb.putInt(appNameLength);
        bb.put(appBytes);
        bb.putInt(packageNameLength);
        bb.put(pkgBytes);
        bb.putInt(versionNameLength);
        bb.put(verBytes);
        bb.putInt(versionCode);
        // The buffer is sized exactly, so its backing array holds nothing beyond the written
        // fields.
        return bb.array();
    }

    @Override
    public String toString() {
        return "app info : " + "\n" +
                "appName: " + this.appName + "\n" +
                "PackageName: " + this.packageName + "\n" +
                "VersionName: " + this.versionName + "\n" +
                "VersionCode: " + this.versionCode + "\n";
    }
}
