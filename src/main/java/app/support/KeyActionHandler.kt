package app.support

import android.content.Context
import app.ecg.VolumeBeeper

/**
 * Sound feedback for the remote-control keys of a screen: a high beep for a key that did
 * something, a low beep for one that was refused. Made while the screen is in front, released
 * when it leaves.
 */
class KeyActionHandler(context: Context?) {
    private var beeper: VolumeBeeper? = VolumeBeeper(context)

    fun onKeyHandled() {
        beeper?.playHighBeep()
    }

    fun onKeyRejected() {
        beeper?.playLowBeep()
    }

    fun onKeyIgnored() = onKeyRejected()

    fun onConfirm() = onKeyHandled()

    fun onMoveNext() = onKeyHandled()

    fun onOtherKey() = onKeyRejected()

    fun onDismiss() = release()

    fun release() {
        beeper?.toneGenerator?.release()
        beeper = null
    }
}
