/*
 * One callback that carries a purchase's result code, its message and an untyped extra.
 */
package com.torvizo.wkcast.pay;

/**
 * The outcome of a purchase: a Play Billing response code (0 paid, 1 cancelled, 7 already
 * owned ...) or one of GooglePlayChecker's own codes, with its message.
 */
public interface PaymentCallback {
    void onPaymentResult(int code, String msg, Object extra);
}
