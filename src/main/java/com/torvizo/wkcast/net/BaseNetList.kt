/*
 * A base type for lists from the server, each marked with an item type id.
 */
package com.torvizo.wkcast.net

/**
 * A list from the server; type is one of the item type ids in NetItemType.kt.
 */
open class BaseNetList {
    var type: Int = TYPE_HEADER
}
