/*
 * Takes a country code and phone number, posts an OTP request to "request/otp" under request code
 * 560003, and on success navigates to the OTP verification screen with the full number. The
 * fragment is its own network callback, and both response methods branch on that request code.
 * Button state moves through three paths: the text watcher enables it from seven characters, a
 * click switches to the loading state, and resetLoginButton restores it after validation or OTP
 * request failure. Separately, LoginViewModel events drive a second path: a non-empty token
 * navigates to center selection, and a true keyboard event shows the keyboard.
 */
package com.norvatra.clinics.doctor.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import viewmodel.LoginViewModel
import app.prefs.SessionPrefs
import app.support.AnalyticsTracker

import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.loopj.android.http.RequestParams
import com.rilixtech.CountryCodePicker
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils

import loginbase.LoginBaseFragment

class LoginUsingOTPFragment: LoginBaseFragment(), CallBack {

    private var phoneNumberField: EditText? = null
    private var countryCodePicker: CountryCodePicker? = null
    private var progressBar: ProgressBar? = null
    private var loginButton: Button? = null
    private var mobileNumberLoginButton: Button? = null
    /**
     * Holds country code plus trimmed digits; written by validateAndRequestOtp and read by
     * requestOtp and successResponse.
     */
    private var phoneNumber: String? = null
    private val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers use the fragment itself as lifecycle owner and are registered before any view
        // exists.
        setupObservers()
    }

    override fun createContentView(): View {
        val layoutInflater = LayoutInflater.from(activity)
        val parent = layoutInflater.inflate(R.layout.fragment_login_using_otp, null, false)
        loginButton = parent.findViewById<View>(R.id.login) as Button
        phoneNumberField = parent.findViewById(R.id.et_phone_number)
        countryCodePicker = parent.findViewById(R.id.countrycodepicker_view)
        progressBar = parent.findViewById(R.id.progressBar_request_otp)
        mobileNumberLoginButton = parent.findViewById(R.id.mobile_number_login)
        phoneNumberField?.requestFocus()
        hideBackButton()
        hideLightText()
        addPhoneTextWatcher()
        setClickListeners()
        try {
            // If time-zone country detection throws, the picker's current values and the default
            // time zone are attached as Crashlytics keys before the exception is recorded; the
            // screen still loads.
            countryCodePicker?.enableSetCountryByTimeZone(true)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().setCustomKeys(
                    CustomKeysAndValues.Builder()
                            .putString("defaultCountryName", "" + countryCodePicker?.defaultCountryName)
                            .putString("defaultCountryCode", "" + countryCodePicker?.defaultCountryCode)
                            .putString("getSelectedCountryNameCode", "" + countryCodePicker?.selectedCountryNameCode)
                            .putString("mHideNameCode", "" + countryCodePicker?.isHideNameCode)
                            .putString("selectedPhoneCode", "" + countryCodePicker?.selectedCountryCode)
                            .putString("default_time_zone", "" + java.util.TimeZone.getDefault())
                            .build())
            // record the exception
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Clearing the field fires the watcher, so the button starts disabled at alpha .2.
        phoneNumberField?.setText("")
        return parent
    }

    override fun onPause() {
        // Hides the keyboard before the base pause runs, while the view is still available.
        Utils.hideKeyboard(activity, view)
        super.onPause()
    }

    /**
     * The method ensures the login button is reset to its original state - visible and enabled -
     * and the progress bar is hidden.
     */
    private fun resetLoginButton() {
        loginButton?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        loginButton?.isEnabled = true
    }

    private fun addPhoneTextWatcher() {
        phoneNumberField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // left blank
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // left blank
            }

            override fun afterTextChanged(editable: Editable) {
                loginButton?.apply {
                    // Counts raw characters, spaces included: 6 characters gives disabled at alpha
                    // .2, 7 gives enabled at alpha 1.
                    isEnabled = phoneNumberField!!.text.length >= 7
                    alpha = if (phoneNumberField!!.text!!.length < 7) .2f else 1f
                }
            }
        })
    }

    private fun setClickListeners() {
        loginButton?.setOnClickListener { view -> onLoginButtonClick(view) }
        mobileNumberLoginButton?.setOnClickListener { view -> onUsernameLoginClick(view) }
    }

    override fun failureResponse(jsonResponse: String, requestCode: Int, statusCode: Int) {
        // Only the OTP request restores the login button; failures for other request codes just
        // show the parsed error.
        if (requestCode == 560003) {
            if (statusCode == 429) {
                val errorMessage: String
                // A 429 with an empty body uses the limit-exceeded string; any other body is shown
                // verbatim in an info dialog instead of being parsed.
                if (jsonResponse.isEmpty())
                    errorMessage = getString(R.string.text_verification_limit_exceeded);
                else {
                    errorMessage = jsonResponse
                }
                showInfoDialog(errorMessage)
            } else {
                val errorMessage = Utils.getErrorMessage(jsonResponse)
                showErrorMessage(errorMessage)
            }
            resetLoginButton()
        }
        else {
            val errorMessage = Utils.getErrorMessage(jsonResponse)
            showErrorMessage(errorMessage)
        }
    }

    override fun <T> successResponse(response: T, requestCode: Int, statusCode: Int) {
        if (requestCode == 560003) {
            val bundle = Bundle()
            bundle.putString("phoneNumber", phoneNumber)
            // Navigation waits until the fragment is resumed, so a response arriving while paused
            // is held until it returns.
            lifecycleScope.launchWhenResumed {
                findNavController().navigate(R.id.action_loginUsingOTP_to_verifyOTP, bundle)
            }
        }
    }

    private fun onLoginButtonClick(v: View?) {
        // The loading state is shown before validation; a blank number reverts it through
        // resetLoginButton.
        showLoadingState()
        Utils.hideKeyboard(activity, view)
        validateAndRequestOtp()
    }

    private fun onUsernameLoginClick(v: View?) {
        findNavController().navigate(R.id.action_loginUsingOTP_to_loginUsingUsernameFragment)
    }

    private fun showLoadingState() {
        progressBar?.visibility = View.VISIBLE
        loginButton?.visibility = View.INVISIBLE
        loginButton?.isEnabled = false
    }

    private fun setupObservers() {
        observeToken()
        observeShowKeyboard()
    }

    private fun observeShowKeyboard() {
        viewModel.showKeyboardEvent().observe(this) {
            onShowKeyboardChanged(it)
        }
    }

    private fun onShowKeyboardChanged(shouldShowKeyboard: Boolean) {
        if (shouldShowKeyboard)
            activity?.let { Utils.showKeyboard(it) }
    }

    private fun observeToken() {
        viewModel.tokenEvent().observe(this) { token ->
            onTokenReceived(token)
        }
    }

    private fun onTokenReceived(token: String?) {
        // Null or empty tokens are ignored, so no navigation happens.
        if (token == null || token.isEmpty())
            return
        // The number sent on comes from SessionPrefs "userPhone", not from the input field.
        val phoneNumber = SessionPrefs.getPreference("userPhone")
        viewModel.setShowKeyboard(false)
        val bundle = Bundle()
        bundle.putString("token", token)
        bundle.putString("phoneNumber", phoneNumber)
        findNavController().navigate(R.id.action_loginUsingOTP_to_centerSelectionFragment, bundle)
    }

    private fun validateAndRequestOtp() {
        val countryCode = countryCodePicker?.selectedCountryCodeWithPlus
        phoneNumberField?.error = null

        // For example "+91" and " 9876543210 " become "+919876543210"; this is assigned before the
        // blank check runs.
        phoneNumber = countryCode + phoneNumberField?.text?.trim()
        if (phoneNumberField?.text?.isBlank() == true) {
            phoneNumberField?.error = getString(R.string.enter_valid_mobile_number)
            resetLoginButton()
            return
        }
        requestOtp()
    }

    private fun requestOtp() {
        // An analytics event is logged on every attempt that passes validation, before the request
        // is built.
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.otp_request_event))
        val requestParams = RequestParams()
        requestParams.add("phoneNumber", phoneNumber)
        requestParams.add("buildNo", BelraVexApplication.getBuildNumber())
        // Request code 560003 is what routes the result to the OTP branches in failureResponse and
        // successResponse.
        NetworkClient.postMethod(context, this, "request/otp", 560003, null, Any().javaClass.superclass, requestParams)
    }

}
