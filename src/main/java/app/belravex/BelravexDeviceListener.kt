package app.belravex

import remote.RemoteKey

/** The screen side of UsbDeviceMonitor: remote keys, data flow and the device's connection state. */
interface BelravexDeviceListener {
    fun onEvent(key: RemoteKey)
    fun onConnectivityChanged(connected: Boolean)
    fun onSessionChecked(isLoggedIn: Boolean?)
}
