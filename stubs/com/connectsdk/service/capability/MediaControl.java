package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/**
 * Part of the stand-in for LG's Connect SDK (see service/DeviceService): control of what a TV
 * plays. Position and duration come together in one PositionInfo, in milliseconds.
 */
public interface MediaControl extends CapabilityMethods {

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    interface PositionInfoListener extends ResponseListener<PositionInfo> {
    }

    final class PositionInfo {
        public long position;
        public long duration;

        public PositionInfo(long position, long duration) {
            this.position = position;
            this.duration = duration;
        }
    }

    MediaControl getMediaControl();

    CapabilityPriorityLevel getMediaControlCapabilityLevel();

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getPlayState(PlayStateListener listener);

    void getPositionInfo(PositionInfoListener listener);
}
