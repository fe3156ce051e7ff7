package ecg.layout

import android.graphics.Typeface

class HeaderFooterConfig(
    val typeface: Typeface?,
    val textColor: Int,
    val headerFooterPosition: HeaderFooterPosition
) {
    /**
     * Fixed spacing that ignores the typeface and the header/footer position.
     */
    val lineSpacing = 25f
}
