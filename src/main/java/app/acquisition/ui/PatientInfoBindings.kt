/*
 * Data-binding adapters that fill text views with patient text: one shows age and the capitalised
 * first letter of gender as "age/G", and the other shows the first name with the last name in
 * parentheses, trimmed to about 30 characters.
 */
package app.acquisition.ui

import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.BindingAdapter
import patient.PatientDetails
import app.belravex.StringRes
import kotlin.math.min

internal object PatientInfoBindings {

    @JvmStatic
    @BindingAdapter("setPatientAgeGenderText")
    fun setPatientAgeGenderText(view: AppCompatTextView, patientDetails: PatientDetails?) {
        val age = if (patientDetails?.age.isNullOrEmpty()) {
            "-"
        } else {
            patientDetails?.age
        }
        val gender = if (patientDetails?.gender.isNullOrEmpty()) {
            "-"
        } else {
            // Only the first character of gender is kept and upper-cased, so "female" gives "F"; a
            // null or empty value gives "-".
            patientDetails?.gender?.get(0)?.uppercaseChar()
        }
        view.text = StringBuilder().append(age).append('/').append(gender).toString()
    }

    @JvmStatic
    @BindingAdapter("bind:setPatientIdNameText", "bind:isDemoECG")
    fun setPatientIdNameText(
        view: AppCompatTextView, patientDetails: PatientDetails?,
        isDemoECG: Boolean
    ) {
        val name = if (isDemoECG) {
            view.context.getString(StringRes.demoPatientName)
        } else {
            var firstName = patientDetails?.firstName ?: "----"
            var lastName = patientDetails?.lastName ?: ""
            // Trimming starts only when the two names together exceed 30 characters; a first name
            // over 15 is cut to 15 plus "...", and the last name is cut to at most 15.
            if (firstName.length + lastName.length > 30) {
                if (firstName.length > 15) {
                    firstName = firstName.substring(0, 15) + "..."
                    lastName = lastName.substring(
                        0,
                        min(15, lastName.length)
                    ) + if (lastName.length > 15) "..." else ""
                } else {
                    // Otherwise the last name gets the room that is left: a 10-character first
                    // name and a 25-character last name leave 20, so 20 characters plus "..."
                    // remain.
                    lastName = lastName.substring(
                        0,
                        min(30 - firstName.length, lastName.length)
                    ) + if (lastName.length > 30 - firstName.length) {
                        "..."
                    } else {
                        ""
                    }
                }
            }
            val lastNameStr = if (lastName.isNotEmpty()) " ($lastName)" else ""
            "$firstName$lastNameStr"
        }
        view.text = name
    }
}
