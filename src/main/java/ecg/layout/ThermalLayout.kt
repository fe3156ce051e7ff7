package ecg.layout

/** Arrangements offered for the thermal printer. */
enum class ThermalLayout {
    T3X4,
    T3X4_1,
    T3X1
}
