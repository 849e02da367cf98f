package com.connectsdk.service.capability;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public interface CapabilityMethods {
    enum CapabilityPriorityLevel {
        VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH
    }
}
