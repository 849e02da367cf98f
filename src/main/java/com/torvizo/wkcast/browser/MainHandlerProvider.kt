/*
 * Supplies, on each call, a new Handler bound to the main thread's Looper.
 */
package com.torvizo.wkcast.browser

import android.os.Handler
import android.os.Looper

internal object MainHandlerProvider : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
