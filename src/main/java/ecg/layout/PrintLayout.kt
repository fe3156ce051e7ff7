package ecg.layout

/** Arrangements offered for a standard page printer. */
enum class PrintLayout {
    T3X4,
    T3X4_1,
    T3X1,
    T6X2,
    T12X1
}
