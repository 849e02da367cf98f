/*
 * Integer tags that mark which kind of entry a list item is.
 */
package com.torvizo.wkcast.net

val TYPE_HEADER = 0
val TYPE_WEB = 1 // 用于展示多个平台入口
val TYPE_LIVE = 2
val TYPE_TITLE = 3 // 标题
val TYPE_VIDEO = 4
val TYPE_VIDEO_HORIZONTAL_PIC = 5
