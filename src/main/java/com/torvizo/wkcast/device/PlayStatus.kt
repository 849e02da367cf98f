/*
 * The three playback states a TV can report for cast media.
 */
package com.torvizo.wkcast.device

/**
 * What the TV is doing with the media cast to it.
 */
enum class PlayStatus {
    PLAYING, PAUSED, STOPPED
}
