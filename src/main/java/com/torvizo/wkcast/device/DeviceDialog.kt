/*
 * Keeps a list view in step with the shared device list while the dialog is started. onStart
 * registers for changes and starts searching, and onStop undoes both. Every change rebuilds the
 * names from a fresh snapshot, which is also what taps are resolved against. A successful
 * connection saves the device, tells the owner and closes the dialog; showThen wraps this so that
 * one callback runs after the connection.
 */
package com.torvizo.wkcast.device

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torvizo.wkcast.activity.FindDeviceHelpActivity
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.device.discovery.ConnectListener
import com.torvizo.wkcast.device.discovery.Device
import com.torvizo.wkcast.device.discovery.DeviceListener
import com.torvizo.wkcast.device.protocol.HeartBeatClient
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.PreferenceStore

/**
 * The TVs on the network, listed as they are found; a tap connects to one and makes it the TV the
 * app casts to.
 */
class DeviceDialog : DialogFragment(), DeviceListener, AdapterView.OnItemClickListener {

    interface ConnectDialogListener {
        fun onDismiss()

        fun onConnected()
    }

    private var connectDialogListener: ConnectDialogListener? = null
    /**
     * A snapshot whose order matches the adapter's rows; both are refreshed together, so a tapped
     * position maps to the right device.
     */
    private var devices = emptyArray<Device>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var emptyView: TextView

    fun setConnectDialogListener(listener: ConnectDialogListener) {
        connectDialogListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_device, container, false)
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        root.findViewById<ListView>(R.id.device_list).also {
            it.adapter = adapter
            it.onItemClickListener = this
        }
        emptyView = root.findViewById(R.id.device_empty)
        root.findViewById<TextView>(R.id.device_help).setOnClickListener {
            startActivity(Intent(requireContext(), FindDeviceHelpActivity::class.java))
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        val manager = DeviceManager.getInstance()
        // Registers before the first fill so that no change is missed; the null call lists the
        // devices found so far.
        manager.deviceList.addListener(this)
        onDeviceChanged(null)
        // The search runs only while the dialog is started; onStop stops it.
        manager.discoveryManager.startSearch()
    }

    /**
     * Back from the help page with "search again" chosen, the search starts over.
     */
    override fun onResume() {
        super.onResume()
        // Clears the flag before restarting, so one request from the help page restarts discovery
        // only once.
        if (PreferenceStore.get(requireContext(), PreferenceStore.refreshDevice, false) as Boolean) {
            PreferenceStore.put(requireContext(), PreferenceStore.refreshDevice, false)
            HeartBeatClient.getInstance().restartDiscovery()
        }
    }

    override fun onStop() {
        val manager = DeviceManager.getInstance()
        // Removes the listener and stops the search before super.onStop, mirroring onStart, so no
        // list update reaches a stopped dialog.
        manager.deviceList.removeListener(this)
        manager.discoveryManager.stopSearch()
        super.onStop()
    }

    override fun onDeviceChanged(device: Device?) {
        // Rebuilds the whole list and ignores which device changed.
        devices = DeviceManager.getInstance().deviceList.toArray()
        adapter.clear()
        adapter.addAll(devices.map { it.name })
        emptyView.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // getOrNull ignores a position beyond the snapshot.
        val device = devices.getOrNull(position) ?: return
        // The connect callbacks capture this context and may run after the dialog has gone, which
        // is why the success path checks isAdded.
        val context = requireContext()
        StatHelper.logEventWithValue(context, StatHelper.EventName.CONNECT_DEVICE_NAME, device.name)
        device.connect(context, object : ConnectListener {
            override fun onConnected() {
                // The device is saved as the last connected one before the owner hears of it.
                device.saveAsLastConnected(context)
                StatHelper.logInfo(context, StatHelper.EventName.CONNECT_DEVICE_SUCCEED)
                connectDialogListener?.onConnected()
                // dismiss() on a fragment that is no longer added would throw, so a late
                // connection skips it.
                if (isAdded) {
                    dismiss()
                }
            }

            override fun onPairingRequired() {
                StatHelper.logInfo(context, StatHelper.EventName.CONNECT_DEVICE_NEED_PAIR)
                // On pairing or failure the dialog stays open, so the user can tap again or pick
                // another TV.
                Toast.makeText(context, R.string.device_pairing_required, Toast.LENGTH_SHORT).show()
            }

            override fun onConnectionFailed() {
                StatHelper.logInfo(context, StatHelper.EventName.CONNECT_DEVICE_FAILED)
                Toast.makeText(context, R.string.device_connect_failed, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether after a connection or when the user closes the dialog.
        connectDialogListener?.onDismiss()
    }

    companion object {
        /**
         * Shows the TV list over the activity and runs then once a TV connects; nothing shows while
         * the activity's state is saved.
         */
        fun showThen(activity: FragmentActivity, then: () -> Unit) {
            // Showing after onSaveInstanceState would throw; in that case then() is dropped too
            // and never runs.
            if (activity.supportFragmentManager.isStateSaved) {
                return
            }
            DeviceDialog().also {
                it.setConnectDialogListener(object : ConnectDialogListener {
                    // Closing without a connection runs nothing.
                    override fun onDismiss() {}

                    override fun onConnected() {
                        then()
                    }
                })
            }.show(activity.supportFragmentManager, "device_dialog")
        }
    }
}
