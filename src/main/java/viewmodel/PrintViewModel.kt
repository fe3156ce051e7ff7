/*
 * The screens set the permission, Bluetooth and thermal states here and collect them as
 * StateFlows. The thermal flag is also written through to PrinterConfigStore and starts from the
 * value saved there. The printer selection is not cached: each call reads or writes the store
 * directly.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.printer.PrinterConfigStore
import app.support.TaggedValue
import com.norvatra.clinics.doctor.bean.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of the printer settings screen, shared by PrintConfigurationActivity and its
 * ConnectivityFragment (activity scope): permission, Bluetooth and thermal switches, and the
 * selected printer kept in PrinterConfigStore.
 */
class PrintViewModel(application: Application) : AndroidViewModel(application) {

    private val store = PrinterConfigStore.getInstance(application)

    val orientationEvent = MutableLiveData<Event<Boolean>>()
    val permissionResult = MutableLiveData<Boolean>()
    private val refreshRequested = MutableLiveData<Boolean>()

    private val _locationPermission = MutableStateFlow(false)
    val locationPermission: StateFlow<Boolean> = _locationPermission

    private val _bluetoothEnabled = MutableStateFlow(false)
    val bluetoothEnabled: StateFlow<Boolean> = _bluetoothEnabled

    /**
     * A null stored value reads as false because of the == true check.
     */
    private val _thermalEnabled = MutableStateFlow(store.isThermalPrinterEnabled().value == true)
    val thermalEnabled: StateFlow<Boolean> = _thermalEnabled

    fun setLocationPermission(granted: Boolean) {
        _locationPermission.value = granted
    }

    fun setBluetoothEnabled(enabled: Boolean) {
        _bluetoothEnabled.value = enabled
    }

    fun setThermalEnabled(enabled: Boolean) {
        // The store is written first. The flow then takes the passed value whatever the returned
        // TaggedValue holds.
        store.setThermalPrinterEnabled(enabled)
        _thermalEnabled.value = enabled
    }

    /**
     * This and the next two getters return the same bluetoothEnabled flow, so their collectors see
     * identical values.
     */
    fun bluetoothEnabled(): Flow<Boolean> = bluetoothEnabled

    fun bluetoothEnabledEvents(): Flow<Boolean> = bluetoothEnabled

    fun bluetoothStateFlow(): Flow<Boolean> = bluetoothEnabled

    fun thermalState(): Flow<Boolean> = thermalEnabled

    fun refreshRequested(): MutableLiveData<Boolean> = refreshRequested

    fun selectedAddress(): TaggedValue<String> = store.getSelectedAddress()

    fun selectDevice(address: String): TaggedValue<Unit> = store.selectPrinter(address)

    /** A forgotten printer is no longer the selected one. */
    fun forgetDevice(address: String) {
        // The selection is replaced with an empty address only when the forgotten address is the
        // selected one. Forgetting any other address writes nothing.
        if (store.getSelectedAddress().value == address) store.selectPrinter("")
    }
}
