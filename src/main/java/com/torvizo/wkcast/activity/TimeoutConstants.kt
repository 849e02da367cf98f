/*
 * Two shared timeouts in milliseconds: 10000 and 6000.
 */
package com.torvizo.wkcast.activity

/**
 * 10s
 */
const val MAX_AD_TIMEOUT = 10000L

const val DEFAULT_TIMEOUT = 6000L
