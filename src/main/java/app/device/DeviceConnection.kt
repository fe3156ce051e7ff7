package app.device

import remote.RemoteKey

/** Holds the one listener that keys from the ECG box go to. */
object DeviceConnection {
    @Volatile
    var listener: DeviceStateListener? = null

    fun register(listener: DeviceStateListener) {
        this.listener = listener
    }

    /** Passes a key read from the box to the registered listener, if any. */
    fun dispatchKey(key: RemoteKey) {
        listener?.onKey(key)
    }
}
