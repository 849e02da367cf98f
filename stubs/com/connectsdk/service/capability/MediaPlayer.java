package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public interface MediaPlayer extends CapabilityMethods {

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    /**
     * Empty; Connect SDK's carries the launch session and controls.
     */
    final class MediaLaunchObject {
    }
}
