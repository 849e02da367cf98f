package com.connectsdk.service.config;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public class ServiceConfig {
    public ServiceConfig(String serviceUUID) {
    }
}
