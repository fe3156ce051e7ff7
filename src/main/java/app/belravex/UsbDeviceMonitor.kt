/*
 * Bridges the USB reader and device-connection callbacks to a BelravexDeviceListener for one
 * activity. Construction registers this object with DeviceConnection, asks the reader for
 * permission, initializes the reader with this object as its listener, and registers a receiver
 * for attach and detach broadcasts. release drops the connection listener and unregisters that
 * receiver. Keys and data flags are moved onto the UI thread before they reach the listener, while
 * device state checks are passed on from the calling thread.
 */
package app.belravex

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import app.device.DeviceConnection
import app.device.DeviceStateListener
import remote.RemoteKey
import app.usb2.UsbAttachReceiver
import com.norvatra.vcardiasdk.usb.UsbReader
import com.norvatra.vcardiasdk.usb.UsbReaderListener

class UsbDeviceMonitor(
    belravexDeviceListener: BelravexDeviceListener,
    context: Context,
    private val activity: Activity
) : UsbReaderListener, DeviceStateListener {

    private val listener: BelravexDeviceListener = belravexDeviceListener
    private var receiver: UsbAttachReceiver? = null

    init {
        DeviceConnection.register(this)
        UsbReader.getInstance(context).checkUSBPermission(context)
        UsbReader.getInstance(context).initialize(this, activity, false)
        registerUsbReceiver()
    }

    private fun registerUsbReceiver() {
        receiver = UsbAttachReceiver()
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        // The receiver is tied to the activity, so release has to be called from that activity's
        // lifetime to unregister it.
        activity.registerReceiver(receiver, filter)
    }

    private fun unregisterUsbReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching every exception here lets release run more than once.
        try {
            receiver?.let { activity.unregisterReceiver(it) }
        } catch (_: Exception) {}
    }

    // Like keys, the flag reaches the listener on the UI thread, as it updates views.
    fun onDataFlag(hasData: Boolean) = activity.runOnUiThread { listener.onConnectivityChanged(hasData) }

    override fun onKey(key: RemoteKey) {
        // onEvent always runs on the UI thread, whichever thread delivers the key.
        activity.runOnUiThread { listener.onEvent(key) }
    }

    /**
     * Both listener methods receive the same nullable value, with the session check first.
     */
    override fun onDeviceStateCheck(connected: Boolean?) {
        listener.onSessionChecked(connected)
        listener.onDeviceConnectionStatusChange(connected)
    }

    override fun updatePacketData(hasData: Boolean?) =
        onDataFlag(hasData!!)

    // Required by UsbReaderListener
    override fun onEcgCaptureComplete() {}
    override fun updateEcgCapturingProgress(progress: Int) {}
    override fun onPacketError(error: String?) {}
    override fun onUsbPermissionChange(granted: Boolean?) {}
    override fun updateBLResetData() {}
    override fun updateMTFilterData() {}

    fun release() {
        DeviceConnection.listener = null
        unregisterUsbReceiver()
    }
}
