/*
 * Pulls one value out of an APK's signing block by its integer id. get calls getAll, which opens
 * the file, finds the block through ApkUtil and maps every id to its value. get then copies out
 * the wanted value. The result is null when the file can't be read, has no block or lacks the id.
 */
package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class PayloadReader {
    private PayloadReader() {
    }

    public static byte[] get(File apk, int id) {
        final Map<Integer, ByteBuffer> values = getAll(apk);
        if (values == null) {
            return null;
        }
        ByteBuffer buffer = values.get(id);
        if (buffer == null) {
            return null;
        }
        return getBytes(buffer);
    }

    // Reads the ID-value pairs of the APK signing block; null if the file can't be read or has no block.
    private static Map<Integer, ByteBuffer> getAll(File file) {
        Map<Integer, ByteBuffer> result = null;
        RandomAccessFile apk = null;
        try {
            apk = new RandomAccessFile(file, "r");
            FileChannel apkChannel = null;
            try {
                apkChannel = apk.getChannel();
                if (ApkUtil.checkComment(apkChannel)) {
                    // Nothing below catches this exception, so an archive with a comment makes get
                    // throw instead of returning null.
                    throw new IllegalArgumentException("zip data already has an archive comment");
                }
                ByteBuffer eocd = ApkUtil.findApkSigningBlock(apkChannel).getFirst();
                result = ApkUtil.findIdValues(eocd);
            } finally {
                if (apkChannel != null) {
                    try {
                        apkChannel.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException ignored) {
        } catch (SignatureNotFoundException ignored) {
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }

            }
        }
        return result;
    }

    private static byte[] getBytes(ByteBuffer buffer) {
        final int off = buffer.position();
        // array() is the whole backing array, so arrayOffset is added to both ends, and the
        // buffer's position is left unchanged. Position 4, limit 10 and offset 100 copy indices
        // 104 to 109, which is six bytes.
        byte[] array = buffer.array();
        int offset = buffer.arrayOffset();
        return Arrays.copyOfRange(array, off + offset, buffer.limit() + offset);
    }
}
