package app.device

import remote.RemoteKey

/** Receives the keys pressed on the ECG box's remote keypad. */
interface DeviceStateListener {
    fun onKey(key: RemoteKey)
}
