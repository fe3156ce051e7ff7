/*
 * Keeps printer settings, namely the chosen Bluetooth printer address and the auto-print and
 * thermal-printer flags, in a SharedPreferences file, and returns each outcome as a TaggedValue:
 * DefaultValue holds a result, NamedValue a user-facing message. Setters write keys that the
 * getters read back, and getSelectedDevice maps the stored address to a paired printer connection.
 */
package app.printer

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.support.TaggedValue
import app.support.TaggedValue.DefaultValue
import app.support.TaggedValue.NamedValue
import bluetooth.BluetoothPrinterConnection
import bluetooth.PairedPrinters
import settings.UserSessionStore

class PrinterConfigStore : UserSessionStore {
    /**
     * Null until getInstance assigns it; while null, writes are skipped yet still report
     * DefaultValue, flag getters return DefaultValue(null), and the address getter returns the
     * pairing message.
     */
    private var preferences: SharedPreferences? = null

    companion object Provider {
        @Volatile
        private var instance: PrinterConfigStore? = null

        fun getInstance(context: Context) = instance ?: synchronized(this) {
            PrinterConfigStore().also { store ->
                store.preferences =
                    context.getSharedPreferences("printer configuration", Context.MODE_PRIVATE)
            }
        }
    }

    /**
     * A missing key, null preferences or any exception all collapse to the same pairing message.
     */
    override fun getSelectedAddress(): TaggedValue<String> =
        try {
            preferences?.let {
                val address = it.getString("bluetoothPrinterSelectedAddress", null)
                if (address != null)
                    DefaultValue(address)
                else
                    NamedValue("No Bluetooth device selected. Please pair a device to establish a connection")
            } ?: NamedValue("No Bluetooth device selected. Please pair a device to establish a connection")
        } catch (e: Exception) {
            NamedValue("No Bluetooth device selected. Please pair a device to establish a connection")
        }

    override fun setAutoPrint(isAutoPrint: Boolean): TaggedValue<Unit> = try {
        // apply() writes asynchronously, so DefaultValue means the edit was queued, not that it
        // reached disk.
        preferences?.edit()?.putBoolean("isAutoPrint", isAutoPrint)?.apply()
        DefaultValue()
    } catch (e: Exception) {
        NamedValue("Failed to configuring auto print.")
    }

    override fun setThermalPrinterEnabled(isThermalPrinterEnabled: Boolean): TaggedValue<Unit> = try {
        preferences?.edit()?.putBoolean("isThermalPrinterEnabled", isThermalPrinterEnabled)?.apply()
        DefaultValue()
    } catch (e: Exception) {
        NamedValue("Failed to configuring auto print.")
    }

    override fun isAutoPrintEnabled(): TaggedValue<Boolean> = try {
        preferences?.let { DefaultValue(it.getBoolean("isAutoPrint", false)) } ?: DefaultValue(null)
    } catch (e: Exception) {
        NamedValue("Failed to check auto paint configuration.")
    }

    /**
     * Tells an unset auto-print flag apart from an explicit false, which isAutoPrintEnabled
     * cannot, since it defaults a missing key to false.
     */
    override fun hasAutoPrintSetting(): TaggedValue<Boolean> = try {
        preferences?.let { DefaultValue(it.contains("isAutoPrint")) } ?: DefaultValue(null)
    } catch (e: Exception) {
        DefaultValue(false)
    }

    override fun isThermalPrinterEnabled(): TaggedValue<Boolean> = try {
        preferences?.let { DefaultValue(it.getBoolean("isThermalPrinterEnabled", false)) }
            ?: DefaultValue(null)
    } catch (e: Exception) {
        NamedValue("Failed to check printer type configuration.")
    }

    /**
     * Matches the saved address exactly against PairedPrinters' list; a null list or no match
     * gives the pairing message, while a failed address lookup passes its own tag through.
     */
    fun getSelectedDevice(): TaggedValue<BluetoothPrinterConnection> =
        when (val result = getSelectedAddress()) {
            is DefaultValue -> {
                val address = result.value
                PairedPrinters().getList()?.find { device ->
                    Log.e("TAG", "getSelectedDevice: ${device.getDevice().address} :: $address" )
                    device.getDevice().address == address
                }?.let { device ->
                    DefaultValue(device)
                } ?: NamedValue("No Bluetooth device selected. Please pair a device to establish a connection")
            }

            else -> NamedValue(result.tag)
        }

    /**
     * Stored without checks; getSelectedDevice later needs it to equal a paired device's address
     * exactly.
     */
    override fun selectPrinter(address: String): TaggedValue<Unit> = try {
        preferences?.edit()?.putString("bluetoothPrinterSelectedAddress", address)?.apply()
        DefaultValue()
    } catch (e: Exception) {
        NamedValue("Failed to selected printer.")
    }

}
