/*
 * Models what gets cast: a base of URL and MIME type, with subclasses for videos, images and media
 * with names of their own. The default arguments let Java callers leave out the trailing values.
 */
package com.torvizo.wkcast.device.media

/**
 * Something to cast to a TV: where the TV fetches it, and its MIME type.
 */
open class Media(val url: String, val mimeType: String)

/**
 * A video, with the title and cover the TV shows, and when it was cast.
 */
class Video @JvmOverloads constructor(
    url: String,
    val videoTitle: String,
    val coverUrl: String = "",
    mimeType: String = "video/mp4",
    val timestamp: Long = System.currentTimeMillis()
) : Media(url, mimeType) {
    /**
     * Mirrors videoTitle, so code that reads name gets the same kind of text from a Video as from
     * an ExtendedMedia.
     */
    val name: String
        get() = videoTitle
}

class ImageMedia @JvmOverloads constructor(url: String, mimeType: String = "image/jpeg") : Media(url, mimeType)

/**
 * Media with a name, title and description of its own, such as a song.
 */
class ExtendedMedia @JvmOverloads constructor(
    url: String,
    mimeType: String,
    val name: String,
    val title: String,
    val description: String = ""
) : Media(url, mimeType)
