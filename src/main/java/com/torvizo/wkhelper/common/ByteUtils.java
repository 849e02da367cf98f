/*
 * Static helpers for big-endian int conversion, for checking a Packet's operation against
 * ProtocolConstants command codes, and for packing two 16-bit values into one int.
 */
package com.torvizo.wkhelper.common;

public class ByteUtils {
    public static final int MAGIC_NUMBER = 1321;

    /**
     * convert int to byte[4]
     */
    public static byte[] intToBytes(int value) {
        byte[] ret = new byte[4];
        // Big-endian: the most significant byte goes first, e.g. 0x01020304 becomes {1, 2, 3, 4}.
        ret[3] = (byte) (value & 0xFF);
        ret[2] = (byte) ((value >> 8) & 0xFF);
        ret[1] = (byte) ((value >> 16) & 0xFF);
        ret[0] = (byte) ((value >> 24) & 0xFF);
        return ret;
    }

    public static int bytesToInt(byte[] bytes) {
        // Masking with 0xFF stops sign extension, so a byte of -1 adds 255 rather than -1.
        return (bytes[3] & 0xFF) + ((bytes[2] & 0xFF) << 8) + ((bytes[1] & 0xFF) << 16) + ((bytes[0] & 0xFF) << 24);
    }

    public static boolean isDeviceReady(Packet packet) {
        return packet.getOperation() == ProtocolConstants.CMD_DEVICE_READY;
    }

    public static boolean isAppInfo(Packet packet) {
        return packet.getOperation() == ProtocolConstants.CMD_APP_INFO;
    }

    /**
     * Inclusive range, so upload start, data and end all match.
     */
    public static boolean isUploadCommand(Packet packet) {
        return packet.getOperation() >= ProtocolConstants.CMD_UPLOAD_START
                && packet.getOperation() <= ProtocolConstants.CMD_UPLOAD_END;
    }

    public static int packInts(int int16High, int int16Low) {
        // int16Low must lie in 0..0xFFFF or its upper bits overwrite the high half; e.g. (2, 5)
        // packs to 0x20005.
        return (int16High << 16) | int16Low;
    }

    public static int unpackHigh(int presentation) {
        // Arithmetic shift, so a negative packed value yields a negative high half.
        return presentation >> 16;
    }

    public static int unpackLow(int presentation) {
        return presentation & 0xFFFF;
    }
}
