// Stand-in for a Bluetooth ESC/POS thermal printer, the device, played on Robolectric's Bluetooth shadows
// (the host): compiled with the tests, so that runs (LaunchApp) and tests can print to it.
package stubs.printer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import bluetooth.BluetoothPrinterConnection
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import java.io.ByteArrayOutputStream

/**
 * Stand-in for a Bluetooth ESC/POS thermal printer (80 mm paper, 72 mm = 576 dots at 203 dpi),
 * played through Robolectric's Bluetooth shadows: a device of the printer class that can be in
 * range, answers bonding and unbonding as the radio would, and an RFCOMM socket whose received
 * bytes the test reads.
 */
class PrinterStandIn(val address: String, val name: String) {
    val dotsPerLine = 576
    val device: BluetoothDevice = ShadowBluetoothDevice.newInstance(address)
    private val context: Context = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val received = ByteArrayOutputStream()
    private var reader: Thread? = null

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setBluetoothClass(printerClass())
        // The printer accepts a bond request.
        shadowOf(device).setCreatedBond(true)
        shadowOf(adapter).setEnabled(true)
    }

    private fun printerClass(): BluetoothClass {
        val parcel = Parcel.obtain()
        parcel.writeInt(0x0680) // major class IMAGING, printer bit
        parcel.setDataPosition(0)
        return BluetoothClass.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /** Already paired with the phone. */
    fun bonded(): PrinterStandIn {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
        return this
    }

    /** Answers a running discovery. */
    fun announce() {
        check(adapter.isDiscovering) { "no discovery running" }
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    /** Completes a bond the phone asked for, or drops one it removed, and tells the phone. */
    fun answerBondChange() {
        val bonded = adapter.bondedDevices.filter { it.address != address }.toMutableSet()
        if (device.bondState == BluetoothDevice.BOND_BONDED) bonded.add(device)
        shadowOf(adapter).setBondedDevices(bonded)
        context.sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, device.bondState)
        )
    }

    /** Starts taking in what the phone sends over the printer's socket. */
    fun listen() {
        val socket: BluetoothSocket = device.createRfcommSocketToServiceRecord(BluetoothPrinterConnection.SPP_UUID)
        val sink = Shadow.extract<ShadowBluetoothSocket>(socket).outputStreamSink
        reader = Thread {
            val buffer = ByteArray(4096)
            try {
                while (true) {
                    val n = sink.read(buffer)
                    if (n < 0) break
                    synchronized(received) { received.write(buffer, 0, n) }
                }
            } catch (e: Exception) {
                // The phone closed the socket.
            }
        }.apply { isDaemon = true; start() }
    }

    fun received(): ByteArray = synchronized(received) { received.toByteArray() }
}

/** One GS v 0 raster image found in what the printer received. */
class Raster(val bytesPerRow: Int, val rows: Int, private val data: ByteArray, private val offset: Int) {
    fun black(x: Int, y: Int): Boolean =
        data[offset + y * bytesPerRow + x / 8].toInt() and (0x80 shr (x % 8)) != 0

    fun blackInRow(y: Int): Int = (0 until bytesPerRow * 8).count { black(it, y) }

    companion object {
        /** The first complete raster image in [bytes], or null while it is still arriving. */
        fun find(bytes: ByteArray): Raster? {
            for (i in 0 until bytes.size - 8) {
                if (bytes[i] == 0x1D.toByte() && bytes[i + 1] == 0x76.toByte() && bytes[i + 2] == 0x30.toByte()) {
                    val w = (bytes[i + 4].toInt() and 0xFF) or ((bytes[i + 5].toInt() and 0xFF) shl 8)
                    val h = (bytes[i + 6].toInt() and 0xFF) or ((bytes[i + 7].toInt() and 0xFF) shl 8)
                    return if (bytes.size >= i + 8 + w * h) Raster(w, h, bytes, i + 8) else null
                }
            }
            return null
        }
    }
}
