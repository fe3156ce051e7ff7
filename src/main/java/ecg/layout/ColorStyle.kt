package ecg.layout

import android.graphics.Typeface

/** Typeface and colour of a sheet's title text. */
class ColorStyle(@JvmField val typeface: Typeface?, @JvmField val color: Int)
