package ecg.layout

/** How lead separators are drawn. */
enum class DashStyle {
    STRAIGHT,
    DOTTED
}
