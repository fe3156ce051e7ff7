package app.belravex

import remote.RemoteKey

/** The screen side of UsbDeviceMonitor: remote keys, data flow and the device's connection state. */
interface BelravexDeviceListener {
    fun onEvent(key: RemoteKey)
    fun onConnectivityChanged(connected: Boolean)
    fun onSessionChecked(isLoggedIn: Boolean?)

    /** The box is attached (true) or not (false, null); screens that follow it override this. */
    fun onDeviceConnectionStatusChange(connect: Boolean?) {}
}
