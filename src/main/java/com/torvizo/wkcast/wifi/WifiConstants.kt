/*
 * Holds a private placeholder string constant, visible only within this file.
 */
package com.torvizo.wkcast.wifi

private const val DEFAULT_WIFI_PLACEHOLDER = "DEFAULT_WIFI_PLACEHOLDER"
