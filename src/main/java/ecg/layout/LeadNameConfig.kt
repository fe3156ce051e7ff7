package ecg.layout

import android.graphics.Typeface

/**
 * Typeface may be null; margin is a FontSize, not a number.
 */
class LeadNameConfig(val textSize: Float, val typeface: Typeface?, val color: Int, val margin: FontSize)
