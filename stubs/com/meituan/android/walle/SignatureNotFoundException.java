package com.meituan.android.walle;

/**
 * Part of the stand-in for Meituan's Walle (see WalleChannelReader): the APK has no signing block.
 */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
