package ecg.layout

/** Size class of the lead names; its ordinal scales their offset from the separator. */
enum class FontSize {
    SMALL,
    MEDIUM,
    LARGE
}
