package com.connectsdk.service.command;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public class ServiceCommandError extends Error {
    private final int code;
    private final Object payload;

    public ServiceCommandError(int code, String message, Object payload) {
        super(message);
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}
