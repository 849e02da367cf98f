package com.torvizo.wkcast.pushlocalresource

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.torvizo.wkcast.device.DeviceDialog
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.discovery.CastListener
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.intl.R
import java.io.File

/** The address a local file is handed to the TV under. */
internal fun localUrl(path: String): String = "file://" + File(path).absolutePath

/**
 * Casts the phone's own media to the current TV. With none connected, the list of TVs comes
 * first, and the media is cast once one connects.
 */
internal fun castToTv(activity: FragmentActivity, media: Media) {
    val device = DeviceManager.getInstance().getCurrentDevice()
    if (device == null) {
        // Calls itself again once a TV connects, and then takes the branch below.
        DeviceDialog.showThen(activity) { castToTv(activity, media) }
        return
    }
    val listener = object : CastListener {
        override fun onCastSuccess() {}

        override fun onCastError(media: Media, errorCode: Int, msg: String?) {
            Toast.makeText(activity, R.string.cast_failed, Toast.LENGTH_SHORT).show()
        }

        override fun onRetry() {
            // Starts the whole cast again with the same media, so a TV that disconnected in the
            // meantime brings up the list again.
            castToTv(activity, media)
        }
    }
    if (media is Video) {
        // Videos go through playVideo with a fixed tag, and anything else goes through playMedia.
        device.playVideo(activity, media, listener, "play_local_video")
    } else {
        device.playMedia(activity, media, listener)
    }
}
