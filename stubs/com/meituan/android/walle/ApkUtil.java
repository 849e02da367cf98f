package com.meituan.android.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for Meituan's Walle (see WalleChannelReader): finds the APK Signing Block,
 * which lies just before the ZIP central directory, and reads its ID-value pairs. Layout, all
 * little-endian: block size (8 bytes), pairs of [length (8)][id (4)][value], the block size again
 * and the magic "APK Sig Block 42".
 */
final class ApkUtil {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    private ApkUtil() {
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(buffer, position);
        buffer.flip();
        return buffer;
    }

    /** The end-of-central-directory record, found by its signature and a matching comment size. */
    private static ByteBuffer findEocd(FileChannel channel) throws IOException {
        long size = channel.size();
        int tail = (int) Math.min(size, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer buffer = read(channel, size - tail, tail);
        for (int offset = tail - EOCD_MIN_SIZE; offset >= 0; offset--) {
            if (buffer.getInt(offset) == EOCD_SIGNATURE
                    && (buffer.getShort(offset + 20) & 0xffff) == tail - EOCD_MIN_SIZE - offset) {
                buffer.position(offset);
                return buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new IOException("not a zip file");
    }

    /** True when the zip has an archive comment. */
    static boolean checkComment(FileChannel channel) throws IOException {
        return (findEocd(channel).getShort(20) & 0xffff) != 0;
    }

    /** The whole signing block and its offset in the file. */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel)
            throws IOException, SignatureNotFoundException {
        long centralDirectory = findEocd(channel).getInt(16) & 0xffffffffL;
        if (centralDirectory < 32) {
            throw new SignatureNotFoundException("no room for a signing block");
        }
        ByteBuffer footer = read(channel, centralDirectory - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new SignatureNotFoundException("no APK Signing Block before the central directory");
        }
        long blockSize = footer.getLong(0);
        long start = centralDirectory - blockSize - 8;
        if (blockSize < 24 || start < 0 || blockSize > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("bad APK Signing Block size " + blockSize);
        }
        ByteBuffer block = read(channel, start, (int) (blockSize + 8));
        if (block.getLong(0) != blockSize) {
            throw new SignatureNotFoundException("APK Signing Block sizes differ");
        }
        return new Pair<>(block, start);
    }

    /** The ID-value pairs of a signing block, each value a view on the block's bytes. */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        block.order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        int position = 8;
        int end = block.capacity() - 24;
        while (position < end) {
            if (end - position < 12) {
                throw new SignatureNotFoundException("truncated ID-value pair");
            }
            long length = block.getLong(position);
            if (length < 4 || length > end - position - 8) {
                throw new SignatureNotFoundException("bad ID-value pair length " + length);
            }
            int id = block.getInt(position + 8);
            values.put(id, ByteBuffer.wrap(block.array(), block.arrayOffset() + position + 12, (int) length - 4));
            position += 8 + (int) length;
        }
        return values;
    }
}
