package com.norvatra.clinics.doctor.ui.print.domain.entity

/** A listed printer's state; value() is the status text shown on its row. */
enum class BluetoothSate {
    NOTHING, PAIRING, PAIRED, SELECTED;

    fun value(): String = when (this) {
        NOTHING -> ""
        PAIRING -> "Pairing..."
        PAIRED -> "Paired"
        SELECTED -> "Selected"
    }
}
