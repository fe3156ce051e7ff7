/*
 * First step of new-user registration: it collects a clinic name, a full name and an email, and
 * carries forward the phone number and token it received as arguments. Each edit in any of the
 * three fields runs the full validation again, and the Next button is enabled only while every
 * check passes. A successful validation also stores the trimmed values and the split name in
 * fields, so Next can put them into the navigation bundle for the second step. Close opens an exit
 * confirmation dialog and passes this fragment to it as the exit callback.
 */
package com.norvatra.clinics.doctor.ui.register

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
import app.support.AnalyticsTracker
import dialogs.ExitConfirmationDialog
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.utils.Utils
import callbacks.ExitCallback

class RegisterNewUserFragment1 : Fragment(), ExitCallback, TextWatcher {

    /**
     * View references are null until bindViews runs in onCreateView.
     */
    private var emailField: EditText? = null
    private var lastName: String? = null
    private var nextButton: TextView? = null
    private var clinicNameField: EditText? = null
    private var fullNameField: EditText? = null
    /**
     * The phone number and token are read from the arguments in onCreate and only passed on to the
     * next step.
     */
    private var phoneNumber: String? = null
    private var token: String? = null
    private var firstName: String? = null
    private var lastNameError: String? = null
    private var clinicName: String? = null
    private var email: String? = null

    private var closeButton: ImageView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_register_new_user1, container, false)
        bindViews(view)
        setListeners()
        // The analytics event is logged each time the view is created, including when the user
        // comes back from step 2.
        AnalyticsTracker.getInstance().logEvent(getString(R.string.register_1_event))
        return view
    }

    private fun setListeners() {
        // One watcher on all three fields means that a change in any of them revalidates the whole
        // form.
        fullNameField?.addTextChangedListener(this)
        clinicNameField?.addTextChangedListener(this)
        emailField?.addTextChangedListener(this)

        nextButton?.setOnClickListener {
            onNextClicked(it)
        }
        closeButton?.setOnClickListener {
            onCloseClicked(it)
        }
    }

    private fun onNextClicked(it: View) {
        goToNextStep()
    }
    private fun onCloseClicked(it: View) {
        ExitConfirmationDialog(activity, this).show()
    }

    private fun bindViews(view: View?) {
        nextButton = view?.findViewById(R.id.nextBtn)
        clinicNameField = view?.findViewById(R.id.edittext_clinic_name)
        fullNameField = view?.findViewById(R.id.edittext_full_name)
        emailField = view?.findViewById(R.id.edittext_email)
        closeButton = view?.findViewById(R.id.closeBtn)
        // Next stays disabled until a text change produces a fully valid form.
        nextButton?.isEnabled = false
    }

    // The first word becomes the first name, the remaining words the last name.
    private fun splitFullName(fullName: String): Boolean {
        // Splitting on single spaces means "Asha Rao Menon" gives firstName "Asha" and lastName
        // "Rao Menon " with a trailing space, which step 2 trims before passing it on.
        val fullNameList = fullName.split(" ")
        if (fullNameList.size >= 2) {
            firstName = fullNameList.get(0)
            lastName = ""
            for (i in 1..fullNameList.size - 1) {
                lastName = lastName + fullNameList.get(i) + " "
            }
        } else if (fullNameList.size == 1) {
            // With a single word such as "Asha", the error text is kept in lastNameError so that
            // validateFields can show it on the name field.
            lastNameError = getString(R.string.register_new_user_last_name_required)
            return false
        } else {
            return false
        }
        return true
    }

    private fun goToNextStep() {
        // The bundle keys must match the ones read in RegisterNewUserFragment2.onCreate. The
        // values come from the last successful validation, because Next can only be clicked after
        // one.
        val bundle = Bundle()
        bundle.putString("clinicName", clinicName)
        bundle.putString("email", email)
        bundle.putString("token", token)
        bundle.putString("phoneNumber", phoneNumber)
        bundle.putString("firstName", firstName)
        bundle.putString("lastName", lastName)

        findNavController().navigate(
            R.id.action_registerNewUser_to_registerNewUserFragment2, bundle
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            phoneNumber = arguments?.getString("phoneNumber")
            token = arguments?.getString("token")
        }
    }

    /**
     * Clears the old errors, then checks the fields in order: clinic name, full name, last name
     * present, email format. Only the first failing check sets an error, so one message is shown
     * at a time. As a side effect it stores clinicName, email, firstName and lastName.
     */
    private fun validateFields(): Boolean {
        emailField?.error = null
        fullNameField?.error = null
        clinicNameField?.error = null

        val fullName = fullNameField?.text?.trim().toString()
        clinicName = clinicNameField?.text?.trim().toString()
        email = emailField?.text?.trim().toString()

        when {

            clinicName.isNullOrEmpty() -> {
                clinicNameField?.error = resources.getString(R.string.clinic_name_required)
            }

            fullName.isEmpty() -> {
                fullNameField?.error = resources.getString(R.string.user_name_required)
            }

            // splitFullName runs only after the earlier checks pass, so it sees a non-empty,
            // trimmed name.
            !splitFullName(fullName) -> {
                fullNameField?.error = lastNameError
            }

            !Utils.isValidEmail(email) -> {
                emailField?.error = resources.getString(R.string.enter_valid_email_id)
            }

            else -> {
                return true
            }
        }
        return false
    }


    override fun afterTextChanged(s: Editable?) {
        if (validateFields()) {
            nextButton?.alpha = 1F
            nextButton?.isEnabled = true
        } else {
            nextButton?.alpha = 0.2F
            nextButton?.isEnabled = false
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * ExitCallback hook; this fragment is the callback given to ExitConfirmationDialog, and
     * finishing the activity leaves the whole registration flow.
     */
    override fun onExit() {
        activity?.finish()
    }
}
