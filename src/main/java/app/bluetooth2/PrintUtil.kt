/*
 * Helpers for a Bluetooth printer: reading a device's pairing state, recognizing printers from
 * their Bluetooth class, opening a PrinterConnection, sending a dithered bitmap and unpairing. A
 * caller gets an open PrinterConnection from connect and passes it to printImage, which closes it
 * after sending, so each print needs a new connection. The suspend functions switch to the main
 * dispatcher only to run the caller's callbacks. Any exception is logged, and the caller gets a
 * fixed message instead. On Android 12 and later, the device queries first need the
 * BLUETOOTH_CONNECT permission.
 */
package app.bluetooth2

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import app.image.ImageSaver
import com.norvatra.clinics.doctor.ui.print.domain.entity.BluetoothBondState
import connection.PrinterConnection
import device.PrinterDevice
import image.RasterPrinter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PrintUtil {

    /**
     * Maps the platform bond constant to the app's enum; a missing permission or an unrecognized
     * constant gives UNKNOWN.
     */
    fun getBondState(device: BluetoothDevice, context: Context): BluetoothBondState {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Return early because reading bondState without this runtime permission throws
            // SecurityException on these versions.
            if (ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return BluetoothBondState.UNKNOWN
            }
        }
        return when {
            device.bondState == BluetoothDevice.BOND_NONE -> BluetoothBondState.UNPAIRED
            device.bondState == BluetoothDevice.BOND_BONDING -> BluetoothBondState.PAIRING
            device.bondState == BluetoothDevice.BOND_BONDED -> BluetoothBondState.PAIRED
            else -> BluetoothBondState.UNKNOWN
        }
    }

    /**
     * Builds, initializes and opens the connection in that order on the caller's dispatcher; on
     * success the open connection goes to onSuccess on the main thread, while a failure in any of
     * those steps is logged and onError gets a fixed message instead of e.message.
     */
    suspend fun connect(
        device: PrinterDevice,
        onSuccess: (PrinterConnection, String) -> Unit,
        onError: (String) -> Unit,
        ) {
        try {
            val connect = PrinterConnection(device)
            connect.initialize()
            connect.open()
            withContext(Dispatchers.Main) {
                onSuccess.invoke(connect, "Device connected successfully")
            }
        } catch (e: Exception) {
            Log.e("PrintUtil", "connect: " + e.message)
            withContext(Dispatchers.Main) {
                onError.invoke("Printer not available. Please ensure the printer is powered on and connected")
            }
        }
    }

    /**
     * Returns null when the file can't be decoded as an image.
     */
    fun loadBitmap(imageFile: File): Bitmap? {
        return BitmapFactory.decodeFile(imageFile.absolutePath)
    }

    /**
     * Returns true only when the major class is imaging and the device class matches; the callback
     * runs only then, before returning, and a missing permission returns false without calling it.
     */
    fun isPrinter(device: BluetoothDevice, context: Context, callback: (() -> Unit)?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        // A null bluetoothClass or any other exception in these checks is logged and falls through
        // to false.
        try {
            val majorClass = device.bluetoothClass.majorDeviceClass
            val deviceClass = device.bluetoothClass.deviceClass
            if (majorClass == BluetoothClass.Device.Major.IMAGING) {
                // 1664 (0x0680) is the imaging-class printer device class
                if (deviceClass == 1664 || deviceClass == BluetoothClass.Device.Major.IMAGING) {
                    callback?.invoke()
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            Log.d("Error", "" + e.localizedMessage)
        }
        return false
    }

    /**
     * Converts the bitmap to raster data, saves the converted image through ImageSaver, writes the
     * data to the printer and reports success, then waits before closing the connection; an
     * exception at any step, including close, goes to onFailure.
     */
    suspend fun printImage(
        connection: PrinterConnection,
        bitmap: Bitmap,
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit,
        context: Context) {

        try {
            Log.d("BITMAP", "BITMAP TO PRINT: ${bitmap.width}x${bitmap.height}")
            Log.d("BITMAP", "BITMAP DENSITY: ${bitmap.density}")
            val rasterPrinter =  RasterPrinter(bitmap)
            // Dithering runs before the output bitmap and byte data are read below.
            rasterPrinter.applyDithering(RasterPrinter.Dithering.floyd_steinberg, 128)
            val outputBitmap = rasterPrinter.printImage
            // The millisecond timestamp gives each saved file a distinct name across prints.
            ImageSaver.saveEcgImage(outputBitmap, "printRasterImage_" + System.currentTimeMillis(), context)
            val data = rasterPrinter.printImageData
            connection.write(data)
            // Success is reported once the bytes are written, before the wait and close, so the
            // connection is still open when the caller hears of it.
            withContext(Dispatchers.Main) {
                onSuccess.invoke("Image sent for printing")
            }
            withContext(Dispatchers.IO) {
                // The connection stays open for 30 seconds after writing; close runs only after
                // this wait.
                Thread.sleep(30000)
            }

            connection.close()

        } catch (e: Exception) {
            Log.e("PrintUtil", "connect: " + e.message)
            withContext(Dispatchers.Main) {
                onFailure.invoke("Print incomplete. Retry printing")
            }
        }
    }

    /**
     * Calls removeBond by reflection; the result is true only when the call returns Boolean true,
     * and false when the method is absent, the call throws, or it returns anything else.
     */
    fun removeBond(device: BluetoothDevice): Boolean {
        var bonded = false
        try {
            val method = device.javaClass.getMethod("removeBond")
            bonded = method.invoke(device) == true
        } catch (e: java.lang.Exception) {
            Log.d("Error", "" + e.localizedMessage)
        }
        return bonded
    }
}
