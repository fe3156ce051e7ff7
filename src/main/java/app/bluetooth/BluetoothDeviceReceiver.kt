/*
 * Listens for Bluetooth discovery and bond-state broadcasts and reads the device carried in each
 * intent. The device reaches onDeviceFound or onBondChange only from inside the lambda given to
 * PrintUtil.isPrinter, so that call decides whether each device is forwarded.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.bluetooth2.PrintUtil

class BluetoothDeviceReceiver(
    private val onDeviceFound: (BluetoothDevice) -> Unit,
    private val onBondChange: (BluetoothDevice) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored.
        intent ?: return
        when (intent.action) {
            BluetoothDevice.ACTION_FOUND -> {
                var device: BluetoothDevice? = null
                // The typed getParcelableExtra overload exists only from API 33, so older releases
                // fall back to the untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

                device?.let {
                    // A null context means isPrinter is not called, so the device is dropped.
                    if (context != null) PrintUtil.isPrinter(it, context) {
                            onDeviceFound(it)
                    }
                }
            }

            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                var device: BluetoothDevice? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

                device?.let {
                    if (context != null) PrintUtil.isPrinter(it, context) {
                        onBondChange(it)
                    }
                }
            }
        }
    }
}
