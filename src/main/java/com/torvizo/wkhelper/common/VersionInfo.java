/*
 * Packs four ints (format, version, available, total) into a fixed 16-byte big-endian array and
 * reads them back.
 */
package com.torvizo.wkhelper.common;

import java.nio.ByteBuffer;

public class VersionInfo {
    public int version;
    public int available;

    public int total;
    private int format;
    /**
     * Written as format by the public constructor; parse keeps whatever format it reads without
     * checking it.
     */
    private static int CURRENT_VERSION = 1;

    public VersionInfo(int version, int available, int total) {
        this.format = CURRENT_VERSION;
        this.version = version;
        this.available = available;
        this.total = total;
    }

    private VersionInfo() {

    }

    @Override
    public String toString() {
        return "version:" + version + ",available:" + available + ",total:" + total;
    }

    public byte[] toBytes() {
        ByteBuffer buf = ByteBuffer.allocate(4 * 4);
        buf.putInt(format);
        buf.putInt(version);
        buf.putInt(available);
        buf.putInt(total);
        return buf.array();
    }

    /**
     * Reads the first 16 bytes and ignores any extra; fewer than 16 cause an underflow that
     * returns null. A null array throws, since wrap runs before the try.
     */
    public static VersionInfo parse(byte[] data) {
        VersionInfo vi = new VersionInfo();
        ByteBuffer buf = ByteBuffer.wrap(data);
        try {
            vi.format = buf.getInt();
            vi.version = buf.getInt();
            vi.available = buf.getInt();
            vi.total = buf.getInt();
            return vi;
        } catch (Exception ex) {
            return null;
        }
    }
}
