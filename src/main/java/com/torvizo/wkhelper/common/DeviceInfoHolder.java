/*
 * Holds a device's name, model, product and host and converts them to and from four
 * length-prefixed UTF-8 strings. toBytes fills the private length fields from the encoded strings
 * and fromBytes records the lengths it reads; the null-to-empty setters keep every field
 * encodable. Unlike AppInfo, no trailing int follows the strings, and decoding never throws.
 */
package com.torvizo.wkhelper.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * device info
 */
public class DeviceInfoHolder {
    /**
     * fromBytes keeps a field only when its length is below this, i.e. at most 254 bytes.
     */
    public static final int MAX_FIELD_LENGTH = 0xFF;
    public static final int DEVICE_INFO_SIZE = 38;

    /**
     * Static nested class, so it can be created and parsed without an enclosing DeviceInfoHolder.
     */
    public static class DeviceInfo {

        public String deviceName = "";
        public String model = "";
        public String product = "";
        public String host = "";
        /**
         * Byte counts of the encoded fields, written by toBytes and by fromBytes.
         */
        private int deviceNameLength;
        private int modelLength;
        private int productLength;
        private int hostLength;

        /**
         * Reads four [big-endian int length][UTF-8 bytes] fields in the order toBytes writes them.
         * A length outside 1..254 leaves that field empty; a longer field's bytes are passed
         * over. Any exception is swallowed, including on truncated or null input. The result then
         * keeps the fields parsed before the failure and empty strings after it. A null result is
         * never returned.
         */
        public static DeviceInfo fromBytes(byte[] bytes) {
            DeviceInfo ai = new DeviceInfo();

            try {
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                int strlen;

                // Each field repeats the same read; a failure in any of them jumps to the catch
                // and leaves the remaining fields at their defaults.
                strlen = ai.deviceNameLength = bb.getInt();
                if (strlen < MAX_FIELD_LENGTH && strlen > 0) {
                    byte[] buff = new byte[strlen];
                    bb.get(buff);
                    ai.deviceName = new String(buff, Charset.forName("UTF-8"));
                } else if (strlen > 0) {
                    // If the skip passes the buffer's limit, position throws
                    // IllegalArgumentException, which the catch below absorbs.
                    bb.position(bb.position() + strlen);
                }

                strlen = ai.modelLength = bb.getInt();
                if (strlen < MAX_FIELD_LENGTH && strlen > 0) {
                    byte[] buff = new byte[strlen];
                    bb.get(buff);
                    ai.model = new String(buff, Charset.forName("UTF-8"));
                } else if (strlen > 0) {
                    bb.position(bb.position() + strlen);
                }

                strlen = ai.productLength = bb.getInt();
                if (strlen < MAX_FIELD_LENGTH && strlen > 0) {
                    byte[] buff = new byte[strlen];
                    bb.get(buff);
                    ai.product = new String(buff, Charset.forName("UTF-8"));
                } else if (strlen > 0) {
                    bb.position(bb.position() + strlen);
                }

                strlen = ai.hostLength = bb.getInt();
                if (strlen < MAX_FIELD_LENGTH && strlen > 0) {
                    byte[] buff = new byte[strlen];
                    bb.get(buff);
                    ai.host = new String(buff, Charset.forName("UTF-8"));
                } else if (strlen > 0) {
                    bb.position(bb.position() + strlen);
                }
            } catch (Exception ignored) {
            }
            // Returned even after a failed parse, so callers must check field contents rather than
            // null.
            return ai;
        }

        public void setHost(String host) {
            this.host = host == null ? "" : host;
        }

        public void setModel(String model) {
            this.model = model == null ? "" : model;
        }

        public void setProduct(String product) {
            this.product = product == null ? "" : product;
        }

        /**
         * Null becomes an empty string so toBytes can call getBytes on it.
         */
        public void setDeviceName(String deviceName) {
            if (deviceName == null) {
                this.deviceName = "";
            } else {
                this.deviceName = deviceName;
            }
        }

        /**
         * An empty field writes length 0, which fromBytes reads back as an empty string.
         */
        public byte[] toBytes() {
            final byte[] dnBytes = deviceName.getBytes(Charset.forName("UTF-8"));
            deviceNameLength = dnBytes.length;
            final byte[] modelBytes = model.getBytes(Charset.forName("UTF-8"));
            modelLength = modelBytes.length;
            final byte[] productBytes = product.getBytes(Charset.forName("UTF-8"));
            productLength = productBytes.length;
            final byte[] hostBytes = host.getBytes(Charset.forName("UTF-8"));
            hostLength = hostBytes.length;
            // Four length ints plus the string bytes; e.g. "tv", "m1", "" and "h" give 16 + 2 + 2
            // + 0 + 1 = 21 bytes.
            int size = 4 * 4 + deviceNameLength + modelLength + productLength + hostLength;
            ByteBuffer bb = ByteBuffer.allocate(size);

            bb.putInt(deviceNameLength);
            bb.put(dnBytes);
            bb.putInt(modelLength);
            bb.put(modelBytes);
            bb.putInt(productLength);
            bb.put(productBytes);
            bb.putInt(hostLength);
            bb.put(hostBytes);

            return bb.array();
        }

        @Override
        public String toString() {
            return "device info : " + "\n" +
                    "deviceName: " + this.deviceName + "\n" +
                    "Model: " + this.model + "\n" +
                    "Product: " + this.product + "\n" +
                    "Host: " + this.host + "\n";
        }

    }

}
