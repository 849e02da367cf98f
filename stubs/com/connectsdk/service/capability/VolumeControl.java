package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public interface VolumeControl extends CapabilityMethods {
    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);
}
