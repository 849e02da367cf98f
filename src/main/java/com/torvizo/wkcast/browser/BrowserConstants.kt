/*
 * Shared constants for the browser package: a JavaScript interface name, an injected script path,
 * numeric API type codes and prefixes that identify blob URLs by scheme.
 */
package com.torvizo.wkcast.browser

internal const val INTERFACE_NAME = "CASTAPI"
internal const val INJECT_JS_NAME = "/qcast_723895782397917734917578.js"

internal const val API_TYPE_SAVEOFFLINE = 1
internal const val API_TYPE_OPENLOAD = 2
internal const val API_TYPE_YOUTUBE_DL = 3
internal const val API_TYPE_YOUTUBE_CONVERTER = 4
internal const val API_TYPE_STREAM_LINK = 5

internal const val BLOB_HTTPS_URL_PREFIX = "blob:https://"
internal const val BLOB_HTTP_URL_PREFIX = "blob:http://"
