/*
 * Handler that holds its target only weakly, so subclasses must expect reference.get() to return
 * null once the target is collected.
 */
package com.torvizo.wkcast;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {
    protected WeakReference<T> reference;

    public WeakReferenceHandler(T t) {
        this.reference = new WeakReference<>(t);
    }
}
