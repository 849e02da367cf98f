/*
 * One video entry from the server, with its display fields and a check that it can be opened.
 */
package com.torvizo.wkcast.net

import android.text.TextUtils

class VideoItem(
    val name: String,
    val cover: String,
    val router: String,
    val showtime: String,
    val desc: String,
    val sign: String
) {
    /**
     * A video can be shown only with a name and a router to open.
     */
    fun checkRight(): Boolean = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(router)
}
