package listeners

import remote.RemoteKey

/** Receives the remote-control keys. */
interface KeyListener {
    fun onEvent(key: RemoteKey)
}
