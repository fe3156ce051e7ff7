package ecg.layout

/** Arrangements of the live graph: twelve leads in 3x4, or three chosen leads in 3x1. */
enum class DisplayLayout {
    L3X4,
    L3x1
}
