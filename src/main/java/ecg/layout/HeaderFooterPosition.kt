package ecg.layout

/** Where a sheet's footer goes: along the bottom (HORIZONTAL) or in the page corner (DEFAULT). */
enum class HeaderFooterPosition {
    DEFAULT,
    HORIZONTAL
}
