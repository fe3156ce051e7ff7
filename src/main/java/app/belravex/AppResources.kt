/*
 * Exposes the SDK's drawable ids as static fields through @JvmField, so Java code reads
 * AppResources.logo without a getter.
 */
package app.belravex

import belravex.R

/** Drawable ids of the SDK. */
object AppResources {
    @JvmField val logo = R.drawable.report_logo
    @JvmField val bgNotch = R.drawable.bg_notch
    @JvmField val bgNotchSelected = R.drawable.bg_notch_selected
    @JvmField val selectedItemBackground = R.drawable.spinner_selected_item_background
    @JvmField val patientNoIcon = R.drawable.ic_patient_no
}
