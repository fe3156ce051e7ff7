/*
 * Signs a doctor in with an email address and password, then routes them by the centers the server
 * returns. Text watchers keep the login button enabled only while both fields pass a check; a tap
 * swaps the button for a progress bar, checks again and posts the credentials. Replies come back
 * through the CallBack methods and are told apart by request code: 5600032 for the login post, and
 * 560008 for the clinic change sent when an existing user has exactly one center. Failures restore
 * the login button; on success, only an existing user with zero or several centers gets it back.
 */
package com.norvatra.clinics.doctor.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.navigation.fragment.findNavController
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import loginbase.LoginBaseFragment
import support.ValidationPatterns

class LoginUsingUsernameFragment : LoginBaseFragment(), CallBack {

    private var loginButton: Button? = null
    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var progressBar: ProgressBar? = null
    private var mobileLoginButton: Button? = null
    private var resetPasswordButton: View? = null
    /**
     * Center chosen in the one-center case, with the login token copied onto it; it is kept so the
     * 560008 success can hand it to handleLoginSuccess.
     */
    private var user: UserBean? = null

    override fun createContentView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_login_using_username, null, false)
        
        loginButton = view.findViewById<View>(R.id.login) as Button
        emailInput = view.findViewById(R.id.et_email)
        passwordInput = view.findViewById(R.id.et_password)
        progressBar = view.findViewById(R.id.progressBar_request_otp)
        mobileLoginButton = view.findViewById(R.id.mobile_number_login)
        resetPasswordButton = view.findViewById(R.id.reset_password)

        emailInput?.requestFocus()
        hideBackButton()
        hideLightText()
        
        // Watchers and listeners are attached only after every view lookup above, because they
        // read the fields through these nullable references.
        addTextWatchers()
        setClickListeners()

        return view
    }

    private fun addTextWatchers() {
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateLoginButtonState()
            }
        })

        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateLoginButtonState()
            }
        })
    }

    private fun updateLoginButtonState() {
        val email = emailInput?.text?.toString()
        val button = loginButton ?: return
        val validEmail = ValidationPatterns.EMAIL_ADDRESS_PATTERN.matcher(email ?: "").matches()
        val validPassword = passwordInput?.text?.isBlank() == false

        button.alpha = if (validEmail && validPassword) 1f else 0.2f
        button.isEnabled = validEmail && validPassword
    }

    private fun setClickListeners() {
        loginButton?.setOnClickListener {
            // The button is hidden and disabled before validation, so a second tap cannot send
            // another request. validateAndLogin restores it when a field is rejected, and the
            // response handlers restore it later.
            showProgress()
            Utils.hideKeyboard(activity, view)
            validateAndLogin()
        }

        mobileLoginButton?.setOnClickListener {
            findNavController().navigate(R.id.action_loginUsingUsernameFragment_to_loginUsingOTP)
        }

        // A finger lifted over the end drawable counts as a tap on the eye icon. Example: width
        // 1000, icon width 48, paddingEnd 16 means x ≥ 936 toggles. Returning true consumes
        // that touch; any other touch returns false and goes to the field.
        passwordInput?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of the relative drawables is the end drawable, in the order start, top,
                // end, bottom.
                val right = passwordInput?.compoundDrawablesRelative?.get(2)
                if (right != null) {
                    val width = right.bounds.width()
                    val input = passwordInput
                    if (input != null && event.x >= (input.width - width - input.paddingEnd)) {
                        togglePasswordVisibility(input)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        // Clearing both fields fires the watchers, so the button is disabled and the inputs are
        // empty if the user comes back here.
        resetPasswordButton?.setOnClickListener {
            emailInput?.setText("")
            passwordInput?.setText("")
            findNavController().navigate(R.id.action_loginUsingUsernameFragment_to_resetPasswordFragment)
        }
    }

    /**
     * Repeats the watcher checks at tap time and shows an error on the first field that fails. The
     * password is checked only when the email passes.
     */
    private fun validateAndLogin() {
        val email = emailInput?.text?.toString()
        if (email?.isBlank() == true || !ValidationPatterns.EMAIL_ADDRESS_PATTERN.matcher(email ?: "").matches()) {
            emailInput?.error = getString(R.string.enter_valid_email)
            showLoginButton()
            return
        }

        if (passwordInput?.text?.isBlank() == true) {
            passwordInput?.error = getString(R.string.enter_valid_password)
            showLoginButton()
            return
        }

        performLogin()
    }

    /**
     * Reached only after validateAndLogin has accepted both fields, which the non-null assertions
     * rely on. The reply is parsed as VerifyOTPResponse and arrives in successResponse under
     * request code 5600032.
     */
    private fun performLogin() {
        val params = RequestParams()
        params.add("username", emailInput!!.text.toString())
        params.add("password", passwordInput!!.text.toString())

        NetworkClient.postMethod(
            context,
            this,
            "login",
            5600032,
            null,
            VerifyOTPResponse::class.java,
            params
        )
    }

    /**
     * Switches on the exact input type. Any value other than visible-password text becomes visible
     * and shows the closed-eye icon; visible becomes masked text with the open eye. The lock start
     * drawable is set again because this call replaces all four drawables, and the cursor goes
     * back to the end of the text after the type change.
     */
    private fun togglePasswordVisibility(editText: EditText) {
        var rightDrawable = R.drawable.ic_eye
        if (editText.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            rightDrawable = R.drawable.ic_eye_close
        } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock, 0, rightDrawable, 0)
        editText.requestFocus()
        editText.setSelection(editText.text.length)
    }

    private fun showProgress() {
        progressBar?.visibility = View.VISIBLE
        loginButton?.visibility = View.INVISIBLE
        loginButton?.isEnabled = false
    }

    private fun showLoginButton() {
        loginButton?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        loginButton?.isEnabled = true
    }

    /**
     * Codes other than these two are ignored.
     */
    override fun <T> successResponse(response: T, requestCode: Int, statusCode: Int) {
        when (requestCode) {
            5600032 -> handleLoginResponse(response)
            560008 -> handleLoginSuccess(user)
        }
    }

    /**
     * handleOtpVerified runs before any routing, and a null centers list is replaced by an empty
     * one so the size checks see zero. New users go to the clinic intro when they have no centers
     * and to center selection otherwise. Existing users with one center skip selection and request
     * a clinic change, those with zero get an error, and those with several go to selection.
     */
    private fun <T> handleLoginResponse(response: T) {
        val verifyResponse = response as VerifyOTPResponse
        handleOtpVerified(verifyResponse)

        if (verifyResponse.centers == null) {
            verifyResponse.centers = ArrayList()
        }

        if (verifyResponse.isNewUser) {
            if (verifyResponse.centers == null || verifyResponse.centers!!.size == 0) {
                navigateToNewClinicIntro(verifyResponse.mobile, verifyResponse.token)
            } else {
                navigateToCenterSelection(verifyResponse)
            }
        } else {
            when (verifyResponse.centers!!.size) {
                0 -> {
                    showErrorMessage(getString(R.string.no_center_message))
                }
                1 -> {
                    requestClinicChange(verifyResponse.centers!![0], verifyResponse.token)
                    // Returning here skips showLoginButton, so the progress bar stays up while the
                    // clinic change request runs.
                    return
                }
                else -> {
                    navigateToCenterSelection(verifyResponse)
                }
            }
            showLoginButton()
        }
    }

    private fun navigateToNewClinicIntro(phoneNumber: String?, token: String?) {
        val args = Bundle()
        args.putString("phoneNumber", phoneNumber)
        args.putString("token", token)
        findNavController().navigate(R.id.action_loginUsingUsernameFragment_to_newClinicIntroFragment, args)
    }

    private fun navigateToCenterSelection(response: VerifyOTPResponse) {
        val args = Bundle()
        args.putString("token", response.token)
        args.putString("phoneNumber", response.mobile)
        findNavController().navigate(R.id.action_loginUsingUsernameFragment_to_centerSelectionFragment, args)
    }

    /**
     * The center is stored in user with the login token attached, and its centerId and doctorId
     * are sent. The same user object is passed to the network call and reused when the 560008
     * success arrives.
     */
    private fun requestClinicChange(center: UserBean, token: String?) {
        user = center
        user!!.token = token

        val params = RequestParams()
        params.add("centerId", user!!.centerId.toString())
        params.add("doctorId", user!!.doctorId.toString())

        NetworkClient.putMethod(
            context,
            this,
            "users/clinics/change",
            560008,
            user,
            // superclass of Object is null: no response type to parse
            Any()::class.java.superclass,
            params
        )
    }

    override fun failureResponse(jsonResponse: String, requestCode: Int, statusCode: Int) {
        // Both the login request and the clinic change restore the login button here after
        // showing the error.
        if (requestCode == 5600032) {
            // A 429 shows a dialog with the server body, or a stock message when the body is
            // empty; other status codes go through Utils.getErrorMessage.
            if (statusCode == 429) {
                val msg = if (jsonResponse.isEmpty()) {
                    getString(R.string.text_verification_limit_exceeded)
                } else jsonResponse
                showInfoDialog(msg)
            } else {
                showErrorMessage(Utils.getErrorMessage(jsonResponse))
            }
            showLoginButton()
        } else {
            showErrorMessage(Utils.getErrorMessage(jsonResponse))
            showLoginButton()
        }
    }

    override fun onPause() {
        // Hides the keyboard, using this fragment's view, before the base pause logic runs.
        Utils.hideKeyboard(activity, view)
        super.onPause()
    }
}
