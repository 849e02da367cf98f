package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public interface ErrorListener {
    void onError(ServiceCommandError error);
}
