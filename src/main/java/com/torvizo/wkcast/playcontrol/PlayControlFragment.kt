/*
 * Shows playback position and duration from a PlayControlActivity host and seeks the device when
 * the user releases the seek bar. refreshProgress reads the host's millisecond position and
 * duration, formats them as clock text and moves the bar as a percentage unless a drag flag is
 * set. Touch start sets that flag, and release sends the scaled seek and clears the flag two
 * seconds later. EventBus registration lasts from onStart to onStop.
 */
package com.torvizo.wkcast.playcontrol

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.widget.seekbar.hint.SeekBarHintFormatter

class PlayControlFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private lateinit var rootView: ViewGroup

    private lateinit var expandedPositionView: TextView
    private lateinit var expandedDurationView: TextView
    private lateinit var seekBar: com.torvizo.wkcast.widget.seekbar.SeekBar

    private val handler = Handler()

    private var seekBarIsDragging = false

    /**
     * Takes milliseconds; e.g. 3725000 gives 01:02:05, while 65000 gives 01:05 because the hour
     * field appears only when nonzero.
     */
    private fun formatTimestamp(timestamp: Long): String {
        val seconds = timestamp / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
        } else {
            String.format("%02d:%02d", minutes, remainingSeconds)
        }
    }

    private fun updateTimeViews() {
        // Returns without changes when the host is not a PlayControlActivity.
        val activity = activity as? PlayControlActivity ?: return
        val position = activity.currentPosition
        val duration = activity.duration

        expandedPositionView.text = formatTimestamp(position)
        expandedDurationView.text = formatTimestamp(duration)

        // Percentage of elapsed time, e.g. 30000 of 120000 ms gives 25; multiplying before
        // dividing keeps the Long result from truncating to zero.
        val progress = if (duration > 0) {
            (position * 100 / duration).toInt()
        } else {
            0
        }

        // Skipped while dragging so refreshes do not pull the thumb from under the user's finger.
        if (!seekBarIsDragging) {
            seekBar.progress = progress
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_play_control, container, false) as ViewGroup
        expandedPositionView = rootView.findViewById(R.id.position)
        expandedDurationView = rootView.findViewById(R.id.duration)
        seekBar = rootView.findViewById(R.id.seekbar)
        seekBar.setOnSeekBarChangeListener(this)
        // The hint shows the time a progress value maps to, using the same percentage scaling as
        // the seek.
        seekBar.hintDelegate.formatter = object : SeekBarHintFormatter {
            override fun format(seekBar: SeekBar?, progress: Int): String {
                val activity = activity as? PlayControlActivity ?: return "00:00"
                val value = activity.duration * progress / 100
                return formatTimestamp(value)
            }

        }
        return rootView
    }

    /**
     * 刷新进度显示
     */
    fun refreshProgress() {
        updateTimeViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    class VisibilityState(val visibility: Boolean)

    override fun onStartTrackingTouch(s: SeekBar?) {
        this.seekBarIsDragging = true
    }

    override fun onProgressChanged(s: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStopTrackingTouch(s: SeekBar?) {
        if (seekBarIsDragging) {
            val value = s?.progress ?: 0
            val activity = activity as? PlayControlActivity
            if (activity != null) {
                val duration = activity.duration
                // With no positive duration there is nothing to scale the percentage against, so a
                // toast is shown instead.
                if (duration > 0) {
                    // 滑动过程中并没有调用 seekTo
                    DeviceManager.getInstance().playControl.seekTo(duration * value / 100)
                } else {
                    Toast.makeText(activity, getString(R.string.not_support_progress), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Refreshes keep leaving the bar alone for two seconds after release, giving the seek time
        // to take effect before the bar follows the reported position again.
        handler.postDelayed(object : Runnable {
            override fun run() {
                this@PlayControlFragment.seekBarIsDragging = false
            }
        }, 2000)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getInstance().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getInstance().register(this)
    }
}
