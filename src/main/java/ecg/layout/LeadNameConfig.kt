package ecg.layout

import android.graphics.Typeface

/**
 * Typeface may be null; margin is a FontSize, not a number. EcgGraphView reads the fields
 * directly, and the margin as placement.
 */
class LeadNameConfig(@JvmField val textSize: Float, @JvmField val typeface: Typeface?, @JvmField val color: Int, @JvmField val margin: FontSize) {
    @JvmField
    val placement: FontSize = margin
}
