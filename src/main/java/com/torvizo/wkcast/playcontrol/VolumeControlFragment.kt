/*
 * Shows a remote-playback control panel: a navigation pad for volume, seeking and play/pause, plus
 * stop, close and current-device controls. Short taps on the pad send volume and play/pause
 * straight to the shared playControl of DeviceManager, while seek taps and every hold or release
 * are passed to the host activity when it is a PlayControlActivity. bindModel sets the pad's icon
 * state from a ControlHeartbeatModel and the host's duration, and it needs the views from
 * onCreateView first. onStart refreshes the device name and registers with EventBus, and onStop
 * unregisters it.
 */
package com.torvizo.wkcast.playcontrol

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.device.DeviceDialog
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.PlayStatus
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.widget.MultiNavigationButton

class VolumeControlFragment : Fragment(), View.OnClickListener, MultiNavigationButton.NavigationListener {
    private lateinit var rootView: ViewGroup
    private var playModel: ControlHeartbeatModel? = null
    private lateinit var navigator: MultiNavigationButton
    private lateinit var curDeviceName: TextView

    /**
     * Like the other forwarding helpers below, this does nothing when the fragment is detached
     * (activity is null) or the host is not a PlayControlActivity.
     */
    private fun fastForward() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.fastForward()
        }
    }

    private fun fastRewind() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.fastRewind()
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a device with a null or blank name also shows the
     * connect prompt.
     */
    private fun updateDeviceName() {
        val device = DeviceManager.getInstance().getCurrentDevice()
        if (device != null && !TextUtils.isEmpty(device.name)) {
            curDeviceName.text = device.name
        } else {
            curDeviceName.text = getString(R.string.click_to_connect_device)
        }
    }

    private fun volumeDown() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.volumeDown()
        }
    }

    private fun volumeUp() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.volumeUp()
        }
    }

    /**
     * The release helpers end the action that the matching long-press helper started in the host.
     */
    private fun fastForwardReleased() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.fastForwardReleased()
        }
    }

    private fun fastRewindReleased() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.fastRewindReleased()
        }
    }


    private fun fastForwardLongPressed() {
        val activity= activity;
        if (activity is PlayControlActivity) {
            activity.fastForwardLongPressed()
        }
    }

    private fun fastRewindLongPressed() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.fastRewindLongPressed()
        }
    }

    private fun volumeDownLongPressed() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.volumeDownLongPressed()
        }
    }

    private fun volumeUpLongPressed() {
        val activity = activity
        if (activity is PlayControlActivity) {
            activity.volumeUpLongPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_volume_control, container, false) as ViewGroup
        with(rootView) {
            findViewById<TextView>(R.id.button_stop).setOnClickListener(this@VolumeControlFragment)
            findViewById<ImageView>(R.id.close).setOnClickListener(this@VolumeControlFragment)
            findViewById<RelativeLayout>(R.id.current_device_layout).setOnClickListener(this@VolumeControlFragment)
            // curDeviceName is lateinit, so it must be assigned here before onStart calls
            // updateDeviceName.
            curDeviceName = findViewById<TextView>(R.id.current_device_name)
        }
        // The model may be null here, and in that case the initial bindModel call below is
        // skipped.
        playModel = PlaybackHolder.getInstance().controlModel
        navigator = rootView.findViewById<MultiNavigationButton>(R.id.navigator).apply {
            // Holds on the pad arrive in onNavigationHeld, and the matching releases arrive in
            // onNavigationReleased.
            setOnLongLongClickListener(this@VolumeControlFragment)
            // Volume taps go straight to playControl, but seek taps go through the host activity.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (v == null) {
                        return
                    }
                    // 1/2: volume up/down, 3: rewind, 4: fast forward, 5: play/pause
                    val flag = (v as MultiNavigationButton).pressedFlag
                    if (flag == 1) {
                        StatHelper.logInfo(activity, "video_control_volume_up")
                        DeviceManager.getInstance().playControl.volumeUp()
                    } else if (flag == 2) {
                        StatHelper.logInfo(activity, "video_control_volume_down")
                        DeviceManager.getInstance().playControl.volumeDown()
                    } else if (flag == 4) {
                        StatHelper.logInfo(activity, "video_control_ff")
                        fastForward()
                    } else if (flag == 3) {
                        StatHelper.logInfo(activity, "video_control_fr")
                        fastRewind()
                    } else if (flag == 5) {
                        // Play/pause acts only from PAUSED or PLAYING, so any other status makes
                        // the tap do nothing.
                        if (DeviceManager.getInstance().playControl.playingStatus === PlayStatus.PAUSED) {
                            DeviceManager.getInstance().playControl.resume()
                            StatHelper.logInfo(activity, "video_control_continue_play")
                        } else if (DeviceManager.getInstance().playControl.playingStatus === PlayStatus.PLAYING) {
                            DeviceManager.getInstance().playControl.pause()
                            StatHelper.logInfo(activity, "video_control_pause")
                        }
                    }
                }
            })
        }

        // This must run after navigator is assigned, because bindModel writes to it.
        playModel?.let {
            bindModel(it)
        }
        return rootView
    }

    /**
     * Flag 5 (play/pause) has no hold action and is ignored here.
     */
    override fun onNavigationHeld(flag: Int) {
        if (flag == 1) {
            StatHelper.logInfo(activity, "video_control_volume_up_long_click")
            volumeUpLongPressed()
        } else if (flag == 2) {
            StatHelper.logInfo(activity, "video_control_volume_down_long_click")
            volumeDownLongPressed()
        } else if (flag == 4) {
            StatHelper.logInfo(activity, "video_control_ff_long_click")
            fastForwardLongPressed()
        } else if (flag == 3) {
            fastRewindLongPressed()
            StatHelper.logInfo(activity, "video_control_fr_long_click")
        }
    }

    /**
     * Shows the pause icon while playing and the play icon while paused, and leaves the icon
     * unchanged for any other status.
     */
    fun refreshPlayIcon() {
        if (DeviceManager.getInstance().playControl.playingStatus === PlayStatus.PLAYING) {
            navigator.setOKIcon(R.drawable.pause_icn)
        } else if (DeviceManager.getInstance().playControl.playingStatus === PlayStatus.PAUSED) {
            navigator.setOKIcon(R.drawable.play_icn)
        }
    }

    /**
     * Public so that callers can rebind when a new heartbeat arrives, but calling it before
     * onCreateView fails on the uninitialised navigator.
     */
    fun bindModel(model: ControlHeartbeatModel) {
        playModel = model
        refreshPlayIcon()
        // When disconnected, the top and bottom (volume) icons are dimmed to alpha 0x33, which is
        // 51 of 255 or about one fifth opacity, and they return to full 0xff when connected.
        if (!model.isConnected) {
            navigator.setTopAndBottomIconAlpha(0x33)
        } else {
            navigator.setTopAndBottomIconAlpha(0xff)
        }
        val activity = activity
        activity?.let {
            if (it is PlayControlActivity) {
                // Seek icons are dimmed when the duration is not positive, for example 0. If the
                // host is not a PlayControlActivity, their alpha is left as it was.
                if (it.getDuration() > 0) {
                    navigator.setLeftAndRightIconAlpha(0xff)
                } else {
                    navigator.setLeftAndRightIconAlpha(0x33)
                }
            }
        }
    }

    /**
     * This is paired with onNavigationHeld: a hold on flag 1 calls volumeUpLongPressed, and the
     * release then calls volumeUp on the host.
     */
    override fun onNavigationReleased(flag: Int) {
        if (flag == 1) {
            volumeUp()
        } else if (flag == 2) {
            volumeDown()
        } else if (flag == 4) {
            fastForwardReleased()
        } else if (flag == 3) {
            fastRewindReleased()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_stop -> {
                StatHelper.logInfo(activity, "video_control_stop")
                // Stop goes straight to playControl and does not close the screen, unlike the
                // close button.
                DeviceManager.getInstance().playControl.stop()
            }
            R.id.close -> {
                StatHelper.logInfo(activity, "video_control_close_activity")
                activity?.finish()
            }
            // A fresh dialog is built on each tap. Only a successful connection refreshes the
            // shown name, and dismissing the dialog changes nothing.
            R.id.current_device_layout -> {
                val dialog = DeviceDialog()
                dialog.setConnectDialogListener(object : DeviceDialog.ConnectDialogListener {
                    override fun onDismiss() {

                    }

                    override fun onConnected() {
                        updateDeviceName()
                    }

                })
                StatHelper.logInfo(activity, "video_control_change_device")
                // activity!! throws if the fragment has been detached by the time of the click.
                dialog.show(activity!!.supportFragmentManager, "connect_device")
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // This unregisters the same instance that onStart registered, so the fragment receives
        // events only while it is started.
        EventBus.getInstance().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The name is re-read on every start because the current device may have changed while the
        // fragment was stopped.
        updateDeviceName()
        EventBus.getInstance().register(this)
    }
}
