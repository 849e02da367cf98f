package com.connectsdk.service.capability.listeners;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public interface ResponseListener<T> extends ErrorListener {
    void onSuccess(T object);
}
