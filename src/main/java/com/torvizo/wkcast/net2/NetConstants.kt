/*
 * Holds a private default port constant, visible only within this file.
 */
package com.torvizo.wkcast.net2

private const val DEFAULT_PORT = 12115
