/*
 * Collects a phone number and requests a one-time password for it. If a token is already stored,
 * onCreate skips this screen and moves straight to center selection with the stored token and
 * phone. Otherwise the button shows a progress state, builds the number from the country picker
 * and the input, and posts to request/otp; success moves to OTP verification with that number.
 * Failures show a dialog when the server answers 429, or the parsed message otherwise.
 */
package com.norvatra.clinics.doctor.activities.login

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.loopj.android.http.RequestParams
import com.rilixtech.CountryCodePicker
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.Boron
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils

import f6.BaseFragment
import app.support.AnalyticsTracker
import t6.PreferenceStore

class LoginUsingOTPFragment : BaseFragment(), CallBack {
    /**
     * Turned off when a stored token sends the user past this screen, so the keyboard is not
     * opened for it.
     */
    private var shouldPromptLogin = true
    private var progressBar: ProgressBar? = null
    private var phoneInput: EditText? = null
    private var countryPicker: CountryCodePicker? = null
    private var requestOtpButton: Button? = null
    private var phoneNumber: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The redirect runs in onCreate, before any view is built, so a logged-in user never types
        // a number.
        val savedToken = PreferenceStore.getString("userToken")
        val savedNumber = PreferenceStore.getString("userPhone")
        if (savedToken != null && !savedToken.isEmpty()) {
            shouldPromptLogin = false
            val loginFlowData = Bundle()
            loginFlowData.putString("token", savedToken)
            loginFlowData.putString("phoneNumber", savedNumber)
            findNavController().navigate(R.id.action_loginUsingOTP_to_centerSelectionFragment, loginFlowData)
        }
    }

    override fun createView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_login_using_otp, null, false)
        requestOtpButton = view.findViewById<View>(R.id.button_request_otp) as Button
        phoneInput = view.findViewById(R.id.et_mobile_number)
        countryPicker = view.findViewById(R.id.countrycodepicker_view)
        progressBar = view.findViewById(R.id.progressBar_request_otp)
        // Focus is requested before the keyboard is shown so typing goes into the number field.
        phoneInput?.requestFocus()
        setupCountryPicker()
        if (shouldPromptLogin)
            Utils.showKeyboard(activity)
        bindRequestButton()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        Utils.hideKeyboard(activity, view)
        super.onPause()
    }


    private fun showLoading() {
        progressBar?.visibility = View.VISIBLE
        requestOtpButton?.visibility = View.INVISIBLE
        requestOtpButton?.isEnabled = false
    }

    private fun bindRequestButton() {
        requestOtpButton?.setOnClickListener { onRequestOtpClick(it) }
    }

    private fun onRequestOtpClick(view: View) {
            // The button is disabled first, and hideLoading restores it on a blank number or a
            // handled failure.
            showLoading()
        Utils.hideKeyboard(activity, this.view)
         validatePhoneAndRequestOtp()
    }

    private fun validatePhoneAndRequestOtp() {
        val countryCode = countryPicker?.selectedCountryCodeWithPlus
        phoneInput?.error = null
        // Example: picker code "+91" and input " 9876543210 " give "+919876543210", since only the
        // ends of the input are trimmed.
        phoneNumber = countryCode + phoneInput?.text?.trim()
        // Only an empty or whitespace-only input is rejected here; other checks are left to the
        // server.
        val isPhoneNumberBlank = phoneInput?.text?.isBlank() == true
        if (isPhoneNumberBlank) {
            phoneInput?.error = getString(R.string.enter_valid_mobile_number)
            hideLoading()
        } else
            sendOtpRequest()
    }

    private fun sendOtpRequest() {
        val key = getString(R.string.otp_request_event)
        val analytics = AnalyticsTracker.getInstance()
        analytics.trackEvent(key)
        val requestParams = RequestParams()
        requestParams.add("phoneNumber", phoneNumber)
        // The request sends the full number and the app build number, with no user because none is
        // logged in yet.
        requestParams.add("buildNo", Boron.getBuildNumber())
        // Object has no superclass, so no response type is passed
        NetworkClient.postMethod(context, this, "request/otp",
                560003, null, Any().javaClass.superclass, requestParams)
    }

    private fun hideLoading() {
        requestOtpButton?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        requestOtpButton?.isEnabled = true
    }

    /**
     * The second argument identifies the request; only the OTP request leads anywhere, passing the
     * number the verification screen needs.
     */
    override fun <T> successResponse(data: T, responseCode: Int, responseType: Int) {
        when (responseCode) {
            560003 -> {
                val launchIntent = Bundle()
                launchIntent.putString("phoneNumber", phoneNumber)
                findNavController().navigate(R.id.action_loginUsingOTP_to_verifyOTP, launchIntent)
            }
            else -> {
            }
        }
    }

    override fun failureResponse(dialogText: String, responseType: Int, responseCode: Int) {
        var errorText = dialogText
        when (responseType) {
            560003 -> {
                // For 429 the server's own text is shown when present, else the local
                // limit-exceeded string, in a dialog.
                if (responseCode == 429) {
                    if (errorText.isEmpty()) {
                        errorText = getString(R.string.text_verification_limit_exceeded)
                    }
                    showErrorDialog(errorText)
                } else {
                    errorText = Utils.getErrorMessage(dialogText)
                    showErrorMessage(errorText)
                }
                // The button comes back after either kind of error, so the user can retry.
                hideLoading()
            }
            else -> {
                errorText = Utils.getErrorMessage(dialogText)
                showErrorMessage(errorText)
            }
        }
    }

    private fun showErrorDialog(errorText: String) {
        val fragmentActivity = activity
        // Without an attached activity no dialog is built and each later step does nothing.
        val dialog: Dialog? = if (fragmentActivity != null) Dialog(fragmentActivity) else null
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setContentView(R.layout.info_dialogue)
        var errorTextView: TextView? = null
        if (dialog != null)
            errorTextView = dialog.findViewById(R.id.descriptionTextView)
        errorTextView?.text = errorText
        if (dialog != null) {
            val actionButton = dialog.findViewById<Button>(R.id.actionOk)
            actionButton?.setOnClickListener { view -> dismissDialog(dialog, view) }
        }
        if (dialog != null)
            // The show is skipped if the dialog is already on screen.
            if (!dialog.isShowing)
                dialog.show()
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        countryPicker?.g(true)
        // The field is cleared on every resume, so coming back from verification starts with an
        // empty number.
        phoneInput?.setText("")
    }

}
