package x5

/** Told when a Wi-Fi network is picked from the list of networks in range. */
interface WifiItemListener {
    fun onWifiSelected(ssid: String?)
}
