/*
 * Data-binding adapters for a patient form. They enable the submit button only when every field
 * passes, give ID and name fields an error background, write per-field error text, and bind a
 * radio group two-way to a Gender value. The gender binding runs in a loop: setGenderChecked
 * pushes the LiveData value into the group, setGenderChangeListener reports user changes, and
 * getGenderFromRadioGroup reads the checked button back as a Gender. Character checks go to
 * TextUtil, while age and ID checks go to the view model.
 */
package app.patient

import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.lifecycle.MutableLiveData
import app.support.TextUtil
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.FormErrors
import com.norvatra.clinics.doctor.bean.Gender

object FormBindingAdapters {

    @JvmStatic
    @BindingAdapter(
        "bind:patientId",
        "bind:patientAge",
        "bind:patientGender",
        "bind:patientName",
        "bind:viewModel"
    )
    fun bindSubmitButtonEnabled(
        view: Button,
        patientId: String?,
        patientAge: String?,
        patientGender: String?,
        patientName: String?,
        viewModel: PatientDetailViewModel?
    ) {

        // The background is set again on every rebind, before the enabled state changes, so the
        // selector drawable can show that state.
        view.background = ContextCompat.getDrawable(
            view.context,
            R.drawable.button_selector
        )

        // All six conditions must hold, and they short-circuit in order. An empty ID or a null
        // view model disables the button before any view-model method is called.
        val isValid = !patientId.isNullOrEmpty() &&
                viewModel != null &&
                viewModel.isPatientIdValid() &&
                viewModel.isNonZero(patientAge) &&
                !patientGender.isNullOrEmpty() &&
                viewModel.isPatientNameValid(patientName)

        view.isEnabled = isValid
    }

    @JvmStatic
    @InverseBindingAdapter(attribute = "gender")
    fun getGenderFromRadioGroup(radioGroup: RadioGroup): Gender? {
        // An unchecked group reports -1, which like any other unknown id maps to null.
        return when (radioGroup.checkedRadioButtonId) {
            R.id.maleRB -> Gender.MALE
            R.id.femaleRB -> Gender.FEMALE
            R.id.othersRB -> Gender.OTHERS
            else -> null
        }
    }

    @JvmStatic
    @BindingAdapter("app:resetError")
    fun resetErrorText(textView: TextView?, code: String?) {
        if (code.isNullOrEmpty() || code.isNotEmpty()) {
            textView?.text = ""
        }
    }

    @JvmStatic
    @BindingAdapter("gender")
    fun setGenderChecked(radioGroup: RadioGroup, gender: MutableLiveData<Gender>?) {

        val checkedId = when (gender?.value) {
            Gender.MALE -> R.id.maleRB
            Gender.FEMALE -> R.id.femaleRB
            Gender.OTHERS -> R.id.othersRB
            else -> null
        }

        when {
            // The call is skipped when the id already matches, so a rebind does not re-fire the
            // change listener and loop back through the inverse binding.
            checkedId != null && checkedId != radioGroup.checkedRadioButtonId ->
                radioGroup.check(checkedId)

            // A null LiveData or an unset value clears the selection rather than leaving a stale
            // button checked.
            checkedId == null ->
                radioGroup.clearCheck()
        }
    }

    @JvmStatic
    @BindingAdapter("app:genderAttrChanged")
    fun setGenderChangeListener(
        radioGroup: RadioGroup,
        listener: InverseBindingListener?
    ) {
        // With no listener bound, the group's existing change listener is left in place.
        listener?.let { safeListener ->
            radioGroup.setOnCheckedChangeListener { group, checkedId ->
                onGenderChecked(safeListener, group, checkedId)
            }
        }
    }

    private fun onGenderChecked(
        listener: InverseBindingListener,
        radioGroup: RadioGroup?,
        checkedId: Int
    ) {
        // The checked id is not used here; the binding reads the new value back through
        // getGenderFromRadioGroup.
        listener.onChange()
    }

    @JvmStatic
    @BindingAdapter("app:setPatientIDValidation")
    fun setPatientIdValidation(
        editText: EditText,
        patientId: String?
    ) {
        // Null or empty input is not flagged. Only non-empty text that fails isSafeAscii gets the
        // error background.
        val isInvalid =
            patientId?.isNotEmpty() == true &&
                    !TextUtil.isSafeAscii(patientId)

        editText.background = ContextCompat.getDrawable(
            editText.context,
            if (isInvalid)
                R.drawable.edit_text_errored_background
            else
                R.drawable.edit_text_selection_2
        )
    }

    @JvmStatic
    @BindingAdapter("app:setPatientNameValidation")
    fun setPatientNameValidation(
        editText: EditText,
        patientName: String?
    ) {
        // This follows the same rule as the ID field, but uses the looser isSafeText check for
        // names.
        val isInvalid =
            patientName?.isNotEmpty() == true &&
                    !TextUtil.isSafeText(patientName)

        editText.background = ContextCompat.getDrawable(
            editText.context,
            if (isInvalid)
                R.drawable.edit_text_errored_background
            else
                R.drawable.edit_text_selection_2
        )
    }

    @JvmStatic
    @BindingAdapter("app:validateAge")
    fun validateAge(
        textView: TextView,
        patientAge: String?
    ) {
        // Null means the binding has no value yet, so the existing text is left untouched.
        if (patientAge == null) return

        val errorMessage = when {
            patientAge.isEmpty() ->
                FormErrors.MISSING_PATIENT_AGE.errorMessage

            // The age is parsed as an integer, so "0" and "00" both count as zero.
            patientAge.toInt() == 0 ->
                FormErrors.INVALID_PATIENT_AGE.errorMessage

            else -> null
        }

        textView.text = errorMessage
    }

    @JvmStatic
    @BindingAdapter("app:validatePatientId")
    fun validatePatientId(
        textView: TextView,
        patientId: String?
    ) {
        if (patientId == null) return

        val errorMessage = when {
            // One adapter serves two text views and picks the message by view id. The missing-ID
            // message appears only on errorTv, the character message only on patientIdError, and
            // any other case clears the text.
            patientId.isEmpty() &&
                    textView.id == R.id.errorTv ->
                FormErrors.MISSING_PATIENT_ID.errorMessage

            textView.id == R.id.patientIdError &&
                    patientId.isNotEmpty() &&
                    !TextUtil.isSafeAscii(patientId) ->
                FormErrors.ALLOWED_CHARACTER_PATIENT_ID.errorMessage

            else -> null
        }

        textView.text = errorMessage
    }

    @JvmStatic
    @BindingAdapter("app:validatePatientName")
    fun validatePatientName(
        textView: TextView,
        patientName: String?
    ) {
        if (patientName == null) return

        val errorMessage = when {
            // An empty name clears the error text rather than reporting the name as missing.
            patientName.isEmpty() -> null

            !TextUtil.isSafeText(patientName) ->
                FormErrors.ALLOWED_CHARACTER_PATIENT_NAME.errorMessage

            else -> null
        }

        textView.text = errorMessage
    }
}
