package app.belravex

import remote.RemoteKey

/**
 * What the preview screen takes from the ECG box: remote keys and loading changes. As the
 * listener UsbDeviceMonitor reports to, it receives the keys through onEvent.
 */
interface PreviewListener : BelravexDeviceListener {
    fun onRemoteKeyPress(key: RemoteKey)
    fun onLoadingChanged(loading: Boolean)

    override fun onEvent(key: RemoteKey) = onRemoteKeyPress(key)
    override fun onConnectivityChanged(connected: Boolean) = Unit
    override fun onSessionChecked(isLoggedIn: Boolean?) = Unit
}
