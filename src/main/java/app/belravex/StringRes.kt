/*
 * Exposes the SDK's string ids as static fields, so Java code can pass StringRes.message and the
 * others straight to getString.
 */
package app.belravex

import belravex.R

/** String ids of the SDK's texts. */
object StringRes {
    @JvmField val demoPatientName = R.string.demo_patient_name
    @JvmField val theCapturedEcgHas = R.string.the_captured_ecg_has
    @JvmField val qcErrorNote = R.string.qc_error_note
    @JvmField val qcErrorLabel = R.string.qc_error_label
    @JvmField val lowVoltageLabel = R.string.low_voltage_label
    @JvmField val lowVoltageNote = R.string.low_voltage_note
    @JvmField val doYouWantContinue = R.string.do_you_want_continue
    @JvmField val positiveButton = R.string.capture_positive_button
    @JvmField val negativeButton = R.string.capture_negative_button
    /**
     * The three loader steps are separate ids and keep their resource names, underscores included.
     */
    @JvmField val loader_dot_step_1 = R.string.loader_dot_step_1
    @JvmField val loader_dot_step_2 = R.string.loader_dot_step_2
    @JvmField val loader_dot_step_3 = R.string.loader_dot_step_3
    /**
     * This field is named message but points at no_ecg_data_message, so a search by the resource
     * name misses it.
     */
    @JvmField val message = R.string.no_ecg_data_message
    @JvmField val yearFormat = R.string.report_year_format
}
