/*
 * Encodes and decodes a playback heartbeat as big-endian bytes and also carries it across
 * processes as a Parcelable. toBytes writes a magic number, seven ints and two length-prefixed
 * strings, then a protocol version, a status code and an optional length-prefixed URI. parse reads
 * the same order and tolerates a message that ends after the device id. The Parcel form carries
 * only the seven ints and the two strings.
 */
package com.torvizo.wkhelper.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.nio.ByteBuffer;

public class VideoHeartBeatMsg implements Parcelable {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    public static final int PROTOCOL_VERSION = 0xe5;
    public static final int CURRENT_PROTOCOL_VERSION = 0xe6;

    public int sequence;
    public int playerState;
    public int elapsedSeconds;
    public int totalSeconds;
    public int volume;
    public int speed;
    public int flags;
    public String deviceName;
    public String deviceId;
    public int statusCode;
    public String danmuUri;
    public int protocolVersion = PROTOCOL_VERSION;

    /**
     * First int of every encoded message; parse returns null when it differs.
     */
    static final int MAGIC = 0x00b813;
    /**
     * String lengths must be 1 to 1023 bytes to be read; other lengths decode as an empty string.
     */
    static final int MAX_STRING_LENGTH = 1024;

    /**
     * Any failure in the required part, such as a buffer ending early or a null array, returns
     * null instead of throwing.
     */
    public static VideoHeartBeatMsg parse(byte[] data) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(data);
            int magic = buf.getInt();
            if (MAGIC != magic) {
                return null;
            }
            VideoHeartBeatMsg msg = new VideoHeartBeatMsg();
            msg.sequence = buf.getInt();
            msg.playerState = buf.getInt();
            msg.elapsedSeconds = buf.getInt();
            msg.totalSeconds = buf.getInt();
            msg.volume = buf.getInt();
            msg.speed = buf.getInt();
            msg.flags = buf.getInt();
            int nameLen = buf.getInt();
            if (0 < nameLen && nameLen < MAX_STRING_LENGTH) {
                byte[] nameBuf = new byte[nameLen];
                buf.get(nameBuf);
                msg.deviceName = new String(nameBuf, "UTF-8");
            } else {
                msg.deviceName = "";
            }

            int idLen = buf.getInt();
            if (0 < idLen && idLen < MAX_STRING_LENGTH) {
                byte[] idBuf = new byte[idLen];
                buf.get(idBuf);
                msg.deviceId = new String(idBuf, "UTF-8");
            } else {
                msg.deviceId = "";
            }

            // The tail is optional. A short message ends here and keeps statusCode 0 and a null
            // danmuUri, so it still reads as successful. A version below PROTOCOL_VERSION skips
            // the tail. The version read is not stored, so protocolVersion stays at its default.
            try {
                int tempProtocolVersion = buf.getInt();
                if (tempProtocolVersion >= PROTOCOL_VERSION) {
                    msg.statusCode = buf.getInt();
                    int uriLen = buf.getInt();
                    if (0 < uriLen && uriLen < MAX_STRING_LENGTH) {
                        byte[] uriBuf = new byte[uriLen];
                        buf.get(uriBuf);
                        msg.danmuUri = new String(uriBuf, "UTF-8");
                    } else {
                        msg.danmuUri = "";
                    }
                }
            } catch (Exception ex) {
                // 缺少可选字段时忽略
            }

            return msg;

        } catch (Exception ex) {
            return null;
        }
    }

    public boolean isSuccess() {
        return statusCode == STATUS_OK;
    }

    /**
     * Needs a non-empty URI that starts with the exact scheme and path prefix shown.
     */
    public boolean isDanmuVideo() {
        return !TextUtils.isEmpty(danmuUri) && danmuUri.startsWith("torvizo://danmuvideodetails");
    }

    /**
     * Sizes the buffer as thirteen ints (magic, seven fields, two lengths, version, status, URI
     * length) plus the string bytes. A name "TV" with an empty id and URI gives 52 + 2 = 54 bytes.
     * When the URI is empty its length is not written, but allocate zero-fills, so the last int
     * reads back as length 0.
     */
    public byte[] toBytes() {
        int bufferSize = 0;
        if (!TextUtils.isEmpty(deviceName)) {
            bufferSize += deviceName.getBytes().length;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            bufferSize += deviceId.getBytes().length;
        }

        if (!TextUtils.isEmpty(danmuUri)) {
            bufferSize += danmuUri.getBytes().length;
        }

        bufferSize += 4 * 13;
        ByteBuffer buf = ByteBuffer.allocate(bufferSize);
        buf.putInt(MAGIC);
        buf.putInt(sequence);
        buf.putInt(playerState);
        buf.putInt(elapsedSeconds);
        buf.putInt(totalSeconds);
        buf.putInt(volume);
        buf.putInt(speed);
        buf.putInt(flags);

        if (!TextUtils.isEmpty(deviceName)) {
            int len = deviceName.getBytes().length;
            buf.putInt(len);
            buf.put(deviceName.getBytes(), 0, len);
        } else {
            buf.putInt(0);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            int len = deviceId.getBytes().length;
            buf.putInt(len);
            buf.put(deviceId.getBytes(), 0, len);
        } else {
            buf.putInt(0);
        }

        // Always written, so every encoded message carries the tail that parse treats as optional.
        buf.putInt(protocolVersion);
        buf.putInt(statusCode);
        if (!TextUtils.isEmpty(danmuUri)) {
            int len = danmuUri.getBytes().length;
            buf.putInt(len);
            buf.put(danmuUri.getBytes(), 0, len);
        }

        return buf.array();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor below must read back identically;
     * statusCode, danmuUri and protocolVersion are not included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sequence);
        dest.writeInt(this.playerState);
        dest.writeInt(this.elapsedSeconds);
        dest.writeInt(this.totalSeconds);
        dest.writeInt(this.volume);
        dest.writeInt(this.speed);
        dest.writeInt(this.flags);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceId);
    }

    public VideoHeartBeatMsg() {
    }

    protected VideoHeartBeatMsg(Parcel in) {
        this.sequence = in.readInt();
        this.playerState = in.readInt();
        this.elapsedSeconds = in.readInt();
        this.totalSeconds = in.readInt();
        this.volume = in.readInt();
        this.speed = in.readInt();
        this.flags = in.readInt();
        this.deviceName = in.readString();
        this.deviceId = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<VideoHeartBeatMsg> CREATOR = new Parcelable.Creator<VideoHeartBeatMsg>() {
        @Override
        public VideoHeartBeatMsg createFromParcel(Parcel source) {
            return new VideoHeartBeatMsg(source);
        }

        @Override
        public VideoHeartBeatMsg[] newArray(int size) {
            return new VideoHeartBeatMsg[size];
        }
    };
}
