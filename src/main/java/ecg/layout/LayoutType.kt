package ecg.layout

/**
 * Arrangements of a printed sheet. EcgGraphView reads the ordinal: 3x4 and 3x4+1 have four
 * columns, 3x1 and 12x1 one, 6x2 two.
 */
enum class LayoutType {
    T3x4,
    T3x4_1,
    T3x1,
    T6x2,
    T12x1
}
