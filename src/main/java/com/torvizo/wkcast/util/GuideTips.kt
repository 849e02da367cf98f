package com.torvizo.wkcast.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.torvizo.wkcast.intl.R

/**
 * A one-time tip bubble under a control: each key shows once, until the bubble is tapped.
 */
object GuideTips {

    @JvmStatic
    fun show(activity: Activity?, anchor: View, key: String, text: String) {
        activity ?: return
        val shownKey = "GUIDE_TIPS_$key"
        if (PreferenceStore.get(activity, shownKey, false) as Boolean) {
            return
        }
        val bubble = TextView(activity)
        bubble.text = text
        bubble.setTextColor(activity.resources.getColor(R.color.white))
        bubble.setBackgroundResource(R.drawable.guide_tips_background)
        val padding = DisplayUtil.dpToPx(activity, 10f)
        bubble.setPadding(padding, padding, padding, padding)
        val popup = PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bubble.setOnClickListener {
            PreferenceStore.put(activity, shownKey, true)
            popup.dismiss()
        }
        // The anchor has a window only once it is laid out.
        anchor.post {
            if (!activity.isFinishing && anchor.windowToken != null) {
                popup.showAsDropDown(anchor)
            }
        }
    }
}
