/*
 * Controls video playback on a networked receiver, building each command as a control URL on the
 * device's address and port and sending it through the shared HttpFetcher. Play state and position
 * are never asked of the device directly: they come from the latest heartbeat held by the
 * HeartBeatClient singleton. setListener registers this object with that client so each heartbeat
 * reaches the StateListener through onHeartBeat, and release undoes it. The setters return this
 * for chaining, and copy duplicates the settings but not the listener.
 */
package com.torvizo.wkcast.device.protocol;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.torvizo.sdk.video.VideoInfo;
import com.torvizo.wkcast.network.HttpFetcher;
import com.torvizo.wkcast.download.NoOpCallbackHolder;
import com.torvizo.wkhelper.common.DeviceInfoHolder;
import com.torvizo.wkhelper.common.ProtocolConstants;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;

import java.net.InetAddress;

public class RemoteVideoDevice implements MediaControl, HeartBeatClient.OnHeartBeatListener {

    /**
     * Filled in order with host, port, operation code and integer param; a seek to 90500 ms puts
     * the seek code in operation and 90 in param.
     */
    private static final String URL_TEMPLATE = "http://%s:%s?action=pushvideocontrol&operation=%s&param=%s";

    /**
     * Called from onHeartBeat with the mapped state and the shared position object, in
     * milliseconds.
     */
    public interface StateListener {
        void onStateChanged(PlayStateStatus newState, MediaControl.PositionInfo position);
    }

    private StateListener listener;

    public InetAddress address;
    public int port;
    public int mode;
    public int channel;
    public int extra;
    public String name;
    @Nullable
    public DeviceInfoHolder.DeviceInfo deviceInfo;

    /**
     * One instance is reused by getPositionInfo and onHeartBeat and handed to callers, so a value
     * a caller keeps changes with the next heartbeat or query.
     */
    private MediaControl.PositionInfo position = new MediaControl.PositionInfo(0L, 0L);

    private RemoteVideoDevice(InetAddress address) {
        this.address = address;
        // Every new device starts with port 12104, mode 7, channel 0, an empty name and no
        // device info until the setters change them.
        resetDefaults();
    }

    /**
     * Maps the heartbeat's player code to the MediaControl states; STOPPED becomes Finished, and
     * codes outside the four cases become Unknown.
     */
    private PlayStateStatus toPlayState(VideoHeartBeatMsg msg) {
        VideoInfo.PlayState fromCode = VideoInfo.PlayState.fromCode(msg.playerState);
        switch (fromCode) {
            case BUFFERING:
                return PlayStateStatus.Buffering;
            case PAUSED:
                return PlayStateStatus.Paused;
            case PLAYING:
                return PlayStateStatus.Playing;
            case STOPPED:
                return PlayStateStatus.Finished;
            default:
                return PlayStateStatus.Unknown;
        }
    }

    /**
     * Commands without an argument send param 0.
     */
    private String buildOperationUrl(int command) {
        return buildControlUrl(command, 0);
    }

    private String buildControlUrl(int command, int param) {
        return String.format(URL_TEMPLATE, address.getHostAddress(), port, command, param);
    }

    /**
     * The constructor is private, so instances come only from here or from copy.
     */
    static RemoteVideoDevice create(InetAddress address) {
        return new RemoteVideoDevice(address);
    }

    /**
     * extra is not touched here, so it keeps Java's default of 0 unless copy sets it.
     */
    private void resetDefaults() {
        name = "";
        port = ProtocolConstants.CONTROL_PORT;
        mode = 7;
        channel = 0;
        deviceInfo = null;
    }

    /**
     * A null or empty name is replaced with a fixed fallback string, so name is never left empty
     * after this call.
     */
    public RemoteVideoDevice setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        } else {
            this.name = "智能电视";
        }
        return this;
    }

    public RemoteVideoDevice setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void stop(ResponseListener<Object> callback) {
        // Sends the stop code with param 0; the request's outcome goes to NoOpCallbackHolder's
        // callback.
        HttpFetcher.DefaultFetcher.getInstance().fetch(buildOperationUrl(ProtocolConstants.PUSH_VIDEO_STOP), null, NoOpCallbackHolder.getCallback());
    }

    public RemoteVideoDevice setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Starts from constructor defaults and then overwrites every setting, including extra; the
     * listener and position are not carried over, so the copy starts with no listener and zero
     * position.
     */
    public RemoteVideoDevice copy() {
        RemoteVideoDevice copy = new RemoteVideoDevice(address);
        copy.name = name;
        copy.address = address;
        copy.port = port;
        copy.mode = mode;
        copy.channel = channel;
        copy.deviceInfo = deviceInfo;
        copy.extra = extra;
        return copy;
    }

    @Override
    public void getPlayState(PlayStateListener callback) {
        // With no heartbeat yet this reports Idle, while onHeartBeat reports a null heartbeat as
        // Finished.
        VideoHeartBeatMsg heartBeat = HeartBeatClient.getInstance().getHeartBeat();
        if (heartBeat != null) {
            callback.onSuccess(toPlayState(heartBeat));
            return;
        }
        callback.onSuccess(PlayStateStatus.Idle);
    }

    @Override
    public void play(ResponseListener<Object> callback) {
        HttpFetcher.DefaultFetcher.getInstance().fetch(buildOperationUrl(ProtocolConstants.PUSH_VIDEO_PLAY), null, NoOpCallbackHolder.getCallback());
    }

    @Override
    public void getPositionInfo(MediaControl.PositionInfoListener callback) {
        VideoHeartBeatMsg heartBeat = HeartBeatClient.getInstance().getHeartBeat();
        if (heartBeat != null) {
            // Heartbeats carry seconds, so a total of 120 becomes a duration of 120000 ms.
            position.duration = heartBeat.totalSeconds * 1000L;
            position.position = heartBeat.elapsedSeconds * 1000L;
            callback.onSuccess(position);
            return;
        }
        position.duration = 0L;
        position.position = 0L;
        callback.onSuccess(position);
    }

    @Override
    public void seek(long time, ResponseListener<Object> callback) {
        // Integer division drops sub-second precision: 90500 ms is sent as 90 seconds, and 999 ms
        // as 0.
        HttpFetcher.DefaultFetcher.getInstance().fetch(
                buildControlUrl(ProtocolConstants.PUSH_VIDEO_SEEK, (int) (time / 1000L)),
                null,
                NoOpCallbackHolder.getCallback());
    }

    @Override
    public boolean equals(Object obj) {
        // Only the address reference is compared, so the port, mode and name play no part in
        // equality.
        return obj instanceof RemoteVideoDevice && ((RemoteVideoDevice) obj).address == address;
    }

    @Override
    public void onHeartBeat(@Nullable VideoHeartBeatMsg data) {
        if (listener != null) {
            // A null heartbeat is reported as Finished with zero duration and position.
            if (data == null) {
                position.duration = 0L;
                position.position = 0L;
                listener.onStateChanged(PlayStateStatus.Finished, position);
            } else {
                position.duration = data.totalSeconds * 1000L;
                position.position = data.elapsedSeconds * 1000L;
                listener.onStateChanged(toPlayState(data), position);
            }
        }
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityMethods.CapabilityPriorityLevel.HIGH;
    }

    /**
     * After this no heartbeat reaches a StateListener until setListener is called again.
     */
    public void release() {
        listener = null;
        HeartBeatClient.getInstance().clearHeartBeatListener();
    }

    @Override
    public void pause(ResponseListener<Object> callback) {
        HttpFetcher.DefaultFetcher.getInstance().fetch(buildOperationUrl(ProtocolConstants.PUSH_VIDEO_PAUSE), null, NoOpCallbackHolder.getCallback());
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    /**
     * The listener is stored before registration so the first heartbeat delivered finds it set.
     */
    public void setListener(StateListener lis) {
        listener = lis;
        HeartBeatClient.getInstance().setHeartBeatListener(this);
    }

    public RemoteVideoDevice setAddress(InetAddress address) {
        this.address = address;
        return this;
    }

    public RemoteVideoDevice setDeviceInfo(@Nullable DeviceInfoHolder.DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public RemoteVideoDevice setPort(int port) {
        // Zero or negative ports are ignored, keeping the previous port.
        if (port > 0) {
            this.port = port;
        }
        return this;

    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }
}
