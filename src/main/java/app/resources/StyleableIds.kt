package app.resources

import com.norvatra.clinics.doctor.R

/** Styleable attribute arrays the custom views read, mapped to the generated R values. */
object StyleableIds {
    @JvmField
    val LinePinField: IntArray = R.styleable.LinePinField

    @JvmField
    val MaxHeightLinearLayout: IntArray = R.styleable.MaxHeightLinearLayout
}
