/*
 * Callbacks that report how one cast ended: success, an error with its code and message, or a
 * retry.
 */
package com.torvizo.wkcast.device.discovery

import com.torvizo.wkcast.device.media.Media

/**
 * The outcome of casting a media to a device. onRetry asks the caller to cast again, as the
 * device could not take it yet.
 */
interface CastListener {
    fun onCastSuccess()

    fun onCastError(media: Media, errorCode: Int, msg: String?)

    fun onRetry()
}
