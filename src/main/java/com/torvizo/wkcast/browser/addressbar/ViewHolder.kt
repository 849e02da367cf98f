/*
 * Holds the four views of one completion row: two icons, two texts.
 */
package com.torvizo.wkcast.browser.addressbar

import android.widget.ImageView
import android.widget.TextView

internal class ViewHolder(
    val icon: ImageView,
    val primaryText: TextView,
    val secondaryText: TextView,
    val returnIcon: ImageView
)
