package ecg.layout

import android.graphics.Typeface

class HeaderFooterConfig(
    @JvmField val typeface: Typeface?,
    val textColor: Int,
    val headerFooterPosition: HeaderFooterPosition
) {
    /**
     * Fixed spacing that ignores the typeface and the header/footer position.
     */
    val lineSpacing = 25f

    /** EcgGraphView reads colour, text size and position as fields. */
    @JvmField
    val color: Int = textColor
    @JvmField
    val textSize: Float = lineSpacing
    @JvmField
    val position: HeaderFooterPosition = headerFooterPosition
}
