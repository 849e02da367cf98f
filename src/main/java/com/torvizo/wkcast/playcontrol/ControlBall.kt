/*
 * A styled TextView for the floating control ball. initialize sets its look once, while attach and
 * detach only switch its visibility.
 */
package com.torvizo.wkcast.playcontrol

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.DisplayUtil

/**
 * The floating ball shown over the app while the TV plays; it is visible only while attached to
 * the screen.
 */
class ControlBall(context: Context) : TextView(context) {

    fun initialize() {
        val size = DisplayUtil.dpToPx(context, BALL_SIZE_DP)
        width = size
        height = size
        gravity = Gravity.CENTER
        setText(R.string.control_ball)
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundResource(R.drawable.control_ball)
    }

    fun attach() {
        visibility = View.VISIBLE
    }

    fun detach() {
        // GONE rather than INVISIBLE, so the hidden ball takes no layout space.
        visibility = View.GONE
    }

    private companion object {
        const val BALL_SIZE_DP = 66f
    }
}
