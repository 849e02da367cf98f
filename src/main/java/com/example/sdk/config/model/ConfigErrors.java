/*
 * Maps the sdk's error codes to fixed messages; getMessage never returns null and gives a fallback
 * text for any unknown code.
 */
package com.example.sdk.config.model;

/**
 * Error codes of the remote config sdk.
 */
public class ConfigErrors {

    public static final int INIT_ERROR = 20001;
    public static final int FETCH_ERROR = 20002;

    public static String getMessage(int code) {
        switch (code) {
            case INIT_ERROR:
                return "config sdk init error.";
            case FETCH_ERROR:
                return "config fetch error.";
            default:
                return "no such code or message.";
        }
    }
}
