/*
 * Builds a list of video items from a JSON array, reading six string fields from each object and
 * keeping only items whose checkRight passes.
 */
package com.torvizo.wkcast.net

import org.json.JSONArray

class VideoList(): BaseNetList() {

    var videoList = ArrayList<VideoItem>()

    constructor(videoLineArray: JSONArray) : this() {
        for (i in 0 until videoLineArray.length()) {
            val videoObj = videoLineArray.optJSONObject(i)
            val name = videoObj.optString("name")
            val cover = videoObj.optString("cover")
            val router = videoObj.optString("router")
            val showtime = videoObj.optString("showtime")
            val desc = videoObj.optString("desc")
            val sign = videoObj.optString("sign")
            val videoItem = VideoItem(name, cover, router, showtime, desc, sign)
            // Entries failing checkRight are dropped, so videoList can be shorter than the source
            // array.
            if (videoItem.checkRight()) {
                videoList.add(videoItem)
            }
        }
    }
}
