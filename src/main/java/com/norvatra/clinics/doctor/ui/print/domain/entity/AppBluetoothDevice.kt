/*
 * Immutable value pairing a Bluetooth device's name and address with its UI state, delete-button
 * flag and optional platform handle.
 */
package com.norvatra.clinics.doctor.ui.print.domain.entity

import android.bluetooth.BluetoothDevice
import androidx.annotation.Keep

@Keep
data class AppBluetoothDevice(
    val name: String,
    val address: String,
    val state: BluetoothSate = BluetoothSate.NOTHING,
    val showDeleteButton: Boolean = false,
    val device: BluetoothDevice? = null
)
