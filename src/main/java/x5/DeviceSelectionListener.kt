package x5

/** Told when a device network is picked from the scan list. */
interface DeviceSelectionListener {
    fun onDeviceSelected(ssid: String?)
}
