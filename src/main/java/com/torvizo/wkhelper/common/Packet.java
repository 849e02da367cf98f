/*
 * Represents one protocol frame, a fixed header of six big-endian ints followed by an optional
 * payload, together with the sender or target address and port. parse checks the magic header and
 * version and fills a packet taken from a shared pool, and toBytes writes the same layout back.
 * obtain and recycle share a static free list, linked through nextInPool and guarded by POOL_LOCK,
 * so packets can be reused instead of allocated.
 */
package com.torvizo.wkhelper.common;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * application protocol data frame
 */
public class Packet {
    /**
     * parse rejects any frame whose first two ints differ from these.
     */
    static final int MAGIC_HEADER = 47123;
    static final int PROTOCOL_VERSION = 20120222;
    /**
     * Only payload lengths from 1 to 1023 are read by parse.
     */
    static final int MAX_PAYLOAD_SIZE = 1024;
    /**
     * Caps the free list; packets recycled beyond 50 are left for garbage collection.
     */
    private static final int MAX_POOL_SIZE = 50;
    private static final Object POOL_LOCK = new Object();
    private static int poolSize;
    /**
     * Head of the singly linked free list; poolSize counts its entries and both change only under
     * POOL_LOCK.
     */
    private static Packet pool;
    InetAddress address;
    int operation;
    int param1;
    int param2;
    int payloadLength;
    byte[] payload;
    int port;
    /**
     * Link to the next free packet, non-null only while this packet sits in the pool.
     */
    Packet nextInPool;

    public Packet() {
        this.operation = 0;
        this.param1 = 0;
        this.param2 = 0;
        this.payloadLength = 0;
        this.payload = null;
    }

    public Packet(InetAddress address, int port) {
        this.address = address;
        this.port = port;
        this.operation = 0;
        this.param1 = 0;
        this.param2 = 0;
        this.payloadLength = 0;
        this.payload = null;
    }

    /**
     * packet parser
     */
    public static Packet parse(InetAddress address, int port, byte[] data) {
        // The packet comes from the pool, so every field is overwritten or left at the values
        // reset cleared.
        Packet packet = Packet.obtain();
        packet.address = address;
        packet.port = port;
        ByteBuffer bb = ByteBuffer.wrap(data);
        // Data shorter than six ints, or a payload cut short, throws BufferUnderflowException out
        // of this method.
        int header = bb.getInt();
        int version = bb.getInt();
        if (header != MAGIC_HEADER || version != PROTOCOL_VERSION) {
            return null;
        }
        packet.operation = bb.getInt();
        packet.param1 = bb.getInt();
        packet.param2 = bb.getInt();
        packet.payloadLength = bb.getInt();
        // A length outside 1..1023 is treated as no payload, and any bytes after the header are
        // left unread.
        if (packet.payloadLength > 0 && packet.payloadLength < MAX_PAYLOAD_SIZE) {
            packet.payload = new byte[packet.payloadLength];
            bb.get(packet.payload, 0, packet.payloadLength);
        } else {
            packet.payloadLength = 0;// payload null
        }
        return packet;
    }

    /**
     * get a message from pool
     */
    public static Packet obtain() {
        // Pops the list head under the lock so two threads never receive the same packet.
        synchronized (POOL_LOCK) {
            if (pool != null) {
                Packet m = pool;
                pool = m.nextInPool;
                m.nextInPool = null;
                poolSize--;
                return m;
            }
        }
        // Reached when the pool is empty; allocation happens outside the lock.
        return new Packet();
    }

    public static Packet obtain(InetAddress address, int port) {
        Packet packet = Packet.obtain();
        packet.address = address;
        packet.port = port;
        return packet;
    }

    /**
     * Clears the fields so a reused packet carries no address, operation or payload from its last
     * use.
     */
    void reset() {
        address = null;
        port = 0;
        operation = 0;
        param1 = 0;
        param2 = 0;
        payloadLength = 0;
        payload = null;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getOperation() {
        return operation;
    }

    public int getParam1() {
        return param1;
    }

    public int getParam2() {
        return param2;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public int getPort() {
        return port;
    }

    /**
     * release a message into pool
     */
    public void recycle() {
        // Reset runs before the packet is linked into the pool; the caller must stop using it
        // afterwards, since obtain may hand it out again.
        reset();
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                nextInPool = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setParam1(int param1) {
        this.param1 = param1;
    }

    public void setParam2(int param2) {
        this.param2 = param2;
    }

    /**
     * Stores the caller's array itself, and its length becomes payloadLength.
     */
    public void setPayload(byte[] payload) {
        if (payload == null) {
            this.payloadLength = 0;
            this.payload = null;
        } else {
            this.payloadLength = payload.length;
            this.payload = payload;
        }
    }

    public byte[] toBytes() {
        // Six four-byte ints make a 24-byte header, so a 10-byte payload yields 34 bytes.
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE * 6 + payloadLength);
        bb.putInt(MAGIC_HEADER);
        bb.putInt(PROTOCOL_VERSION);
        bb.putInt(operation);
        bb.putInt(param1);
        bb.putInt(param2);
        bb.putInt(payloadLength);
        if (payloadLength > 0) {
            bb.put(payload, 0, payloadLength);
        }
        return bb.array();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("addr:[").append(address.toString()).append(":").append(port).append("] ");
        sb.append("operation:").append(Integer.toHexString(operation)).append(" ")
                .append("param1:" + param1 + " ")
                .append("param2:" + param2 + " ");
        return sb.toString();
    }
}
