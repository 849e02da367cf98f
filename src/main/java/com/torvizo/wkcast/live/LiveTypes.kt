/*
 * Two top-level integer codes, 1 and 0, naming entry types.
 */
package com.torvizo.wkcast.live

val AD_TYPE = 1
val LIVE_PLAY_URL_TYPE = 0
