/*
 * Turns adapter state broadcasts into a boolean callback, with false only for STATE_OFF.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BluetoothStateReceiver(
private val onStateChange: (Boolean) -> Unit
) : BroadcastReceiver() {
override fun onReceive(context: Context?, intent: Intent?) {
if (intent != null) {
if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
Log.e("TAG", "onReceive: $state")
// A missing extra gives -1, which, like the turning-on, on and turning-off states, reports true.
when (state) {
BluetoothAdapter.STATE_OFF -> onStateChange(false)
else -> {
onStateChange(true)
}
}
}
}
}
}
