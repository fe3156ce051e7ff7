package com.norvatra.clinics.doctor.ui.print.domain.entity

/** A Bluetooth device's bond as PrintUtil.getBondState reads it. */
enum class BluetoothBondState {
    UNKNOWN, UNPAIRED, PAIRING, PAIRED
}
