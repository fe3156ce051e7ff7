/*
 * Handles the first registration step, collecting clinic name, full name and email and passing
 * them on with the phone number and token read from the hosting RegisterClinicActivity. Each edit
 * in any of the three fields reruns validation, which also stores the trimmed values and splits
 * the name into first and last name as a side effect. The next button is enabled only while the
 * whole form is valid. It bundles those stored fields for the second registration fragment, so
 * navigation relies on validation having run first. The close button opens an exit confirmation
 * whose confirm callback finishes the activity.
 */
package com.norvatra.clinics.doctor.activities.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.utils.Utils

import listeners.ActivityCloseListener

import dialogs.ExitConfirmDialog

import app.support.AnalyticsTracker

class RegisterNewUserFragment1 : Fragment(), ActivityCloseListener, TextWatcher {
    private var firstName: String? = null
    private var lastName: String? = null
    private var clinicName: String? = null
    private var email: String? = null
    private var phoneNumber: String? = null
    private var token: String? = null
    /**
     * Filled by splitFullName only when the name has a single word, and shown as the full-name
     * field error.
     */
    private var fullNameError: String? = null

    private var nextButton: TextView? = null
    private var clinicNameInput: EditText? = null
    private var fullNameInput: EditText? = null
    private var emailInput: EditText? = null
    private var closeButton: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_register_new_user1, container, false)
        // The cast requires this fragment to be hosted by RegisterClinicActivity.
        phoneNumber = (activity as RegisterClinicActivity).phoneNumber
        token = (activity as RegisterClinicActivity).token
        bindViews(rootView)
        setListeners()
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.register_1_event))
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindViews(rootView: View?) {
        nextButton = rootView?.findViewById(R.id.nextBtn)
        clinicNameInput = rootView?.findViewById(R.id.edittext_clinic_name)
        fullNameInput = rootView?.findViewById(R.id.edittext_full_name)
        emailInput = rootView?.findViewById(R.id.edittext_email)
        closeButton = rootView?.findViewById(R.id.closeBtn)
        // Starts disabled because validation only runs after the first text change.
        nextButton?.isEnabled = false
    }

    private fun setListeners() {
        this.fullNameInput?.addTextChangedListener(this)
        this.clinicNameInput?.addTextChangedListener(this)
        this.emailInput?.addTextChangedListener(this)
        nextButton?.setOnClickListener {
            navigateToNextStep()
        }
        closeButton?.setOnClickListener {
            ExitConfirmDialog(activity, this).show()
        }
    }

    /**
     * Reads the fields written by validateForm and splitFullName; the next button is enabled only
     * after they pass.
     */
    private fun navigateToNextStep() {
            val bundle = Bundle()
            bundle.putString("clinicName", clinicName)
            bundle.putString("email", email)
            bundle.putString("token", token)
            bundle.putString("phoneNumber", phoneNumber)
            bundle.putString("firstName", firstName)
            bundle.putString("lastName", lastName)
            findNavController().navigate(
                R.id.action_registerNewUser_to_registerNewUserFragment2,
                bundle
            )
        }

        override fun onCloseConfirmed() {
            activity?.finish()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * One listener serves all three inputs, so the whole form is revalidated on any keystroke.
         */
        override fun afterTextChanged(s: Editable?) {
            var isFormValid = false
            if (validateForm()) {
                isFormValid = true
                nextButton?.alpha = 1F
            } else {
                nextButton?.alpha = 0.2F
            }
            nextButton?.isEnabled = isFormValid
        }

        /**
         * Checks clinic name, then full name, then the name split, then email, stopping at the
         * first failure so only one field shows an error at a time; all errors are cleared first.
         */
        private fun validateForm(): Boolean {
            var valid = true

            var errorField: EditText? = null
            var error: String? = null

            emailInput?.error = null
            fullNameInput?.error = null
            clinicNameInput?.error = null

            val fullName = fullNameInput?.text?.trim().toString()
            clinicName = clinicNameInput?.text?.trim().toString()
            email = emailInput?.text?.trim().toString()

            if (clinicName.isNullOrEmpty()) {
                errorField = clinicNameInput
                error = resources.getString(R.string.clinic_name_required)
                valid = false
            } else if (fullName.isEmpty()) {
                errorField = fullNameInput
                error = resources.getString(R.string.user_name_required)
                valid = false
            } else {
                if (!splitFullName(fullName)) {
                    errorField = fullNameInput
                    error = fullNameError
                    valid = false
                } else if (!Utils.isValidEmail(email)) {
                    errorField = emailInput
                    error = resources.getString(R.string.enter_valid_email_id)
                    valid = false
                }
            }
            if (!valid) {
                errorField?.error = error
            }
            return valid
        }

        private fun splitFullName(fullName: String): Boolean {
            // Splits on single spaces: "Ana Maria Lopez" gives firstName "Ana" and lastName "Maria
            // Lopez " with a trailing space from the loop.
            val fullNameArray: Array<String?> = fullName.split(" ").toTypedArray()
            if (fullNameArray.size >= 2) {
                firstName = fullNameArray[0]
                lastName = ""

                var i = 1
                while (i <= fullNameArray.size - 1) {
                    lastName += "${fullNameArray[i]} "
                    i++
                }
                return true
            } else if (fullNameArray.size == 1) {
                fullNameError = getString(R.string.last_name_required)
            }
            return false
        }
}
