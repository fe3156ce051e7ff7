/*
 * Collects a 4-digit one-time code for a phone number passed in the fragment arguments, posts it
 * for verification, and routes the user according to the reply. createView binds the views, starts
 * a 60-second countdown that keeps the resend control disabled, and wires the listeners. Network
 * calls go through NetworkClient tagged with endpoint codes: 560003 requests a new code, 560006
 * verifies it, and 560008 changes the clinic. successResponse and failureResponse dispatch on
 * those codes. A verified existing user with exactly one center triggers a clinic change, whose
 * success saves the user and ends the login flow.
 */
package com.norvatra.clinics.doctor.activities.login

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.Boron
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.LinePinField
import base.BaseFragment
import app.support.AnalyticsTracker
import analytics.AppInitializer
import storage.PreferenceStore
import navigator.AppNavigator

class VerifyOTPFragment : BaseFragment(), CallBack, TextWatcher {
    /**
     * Created with no looper argument, so ticks run on the thread that built the fragment; the
     * same handler posts and removes the countdown runnable.
     */
    private var handler: Handler = Handler()
    /**
     * Assigned only in startOtpCountdown, so startResendTimer and resetResendButton must run after
     * createView.
     */
    private lateinit var waitForOTPRunnable: Runnable
    private val maxWaitSeconds = 60
    /**
     * Shared by the countdown runnable, which decrements it once per tick, and startResendTimer,
     * which resets it to 60.
     */
    private var remainingSeconds = maxWaitSeconds

    private var otpField: LinePinField? = null
    private var verifyButton: Button? = null
    private var resendButton: TextView? = null
    private var progressBar: ProgressBar? = null
    private var phoneNumber: String? = null
    private var user: UserBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            phoneNumber = it.getString("phoneNumber")
        }
    }

    override fun onPause() {
        Utils.hideKeyboard(activity, view)
        super.onPause()
    }

    /**
     * Keeps u in the user field so completeClinicChange can persist it after endpoint 560008
     * succeeds; u must not be null.
     */
    private fun changeClinic(u: UserBean?, phone: String, token: String) {
        user = u
        user!!.mobile = phone
        user!!.token = token
        val params = RequestParams().apply {
            this.add("centerId", user!!.centerId.toString())
            this.add("doctorId", user!!.doctorId.toString())
        }
        // Object has no superclass, so the response class passed here is null.
        NetworkClient.putMethod(context, this, "users/clinics/change",
            560008, user, Any().javaClass.superclass, params
        )
    }

    /**
     * Paired with hideProgress: the spinner replaces the verify button until a reply, an error or
     * a branch that calls hideProgress.
     */
    private fun showProgress() {
        verifyButton?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
        verifyButton?.isEnabled = false
    }

    private fun showVerifyPrompt() {
        val title = getString(R.string.verify_your_phone_number)
        setTitle(title)

        val subtitle = getString(R.string.check_otp_message) + " $phoneNumber"
        setSubtitle(subtitle)

        otpField!!.requestFocus()
    }

    /**
     * Uses the same exactly-4-characters rule as afterTextChanged, so the button state and this
     * check agree.
     */
    private fun isOtpComplete(): Boolean {
        return otpField?.text?.length == 4
    }

    override fun afterTextChanged(editableVal: Editable?) {
        // The verify button is enabled only at length 4; any other length dims it to 0.2 alpha and
        // disables it.
        if (editableVal?.length == 4) {
            Utils.hideKeyboard(activity, view)
            verifyButton!!.alpha = 1.0f
            verifyButton!!.isEnabled = true
        } else {
            verifyButton!!.alpha = 0.2f
            verifyButton!!.isEnabled = false
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    private fun navigateToNewClinic(phoneNumber: String, token: String) {
        val bundle = Bundle().apply {
            putString("phoneNumber", phoneNumber)
            putString("token", token)
        }
        findNavController().navigate(R.id.action_verifyOTP_to_newClinicIntroFragment, bundle)
    }

    private fun completeClinicChange() {
        PreferenceStore.saveUser(user!!)
        AppNavigator.navigateToDashboard()
        finishLoginFlow()
    }

    /**
     * Runs after a resend request succeeds, restarting the countdown from 60 with the resend
     * control disabled.
     */
    private fun startResendTimer() {
        remainingSeconds = maxWaitSeconds
        resendButton?.isEnabled = false
        handler.post(waitForOTPRunnable)
    }

    /**
     * Only reached for endpoint 560006, whose response class is VerifyOTPResponse, so the cast
     * matches.
     */
    private fun <T> handleVerifyResponse(response: T) {
        val verifyOTPResponse = response as VerifyOTPResponse

        // Save login data
        saveLoginSession(verifyOTPResponse)

        // Ensure centers list is not null
        if (verifyOTPResponse.centers == null) {
            // Replacing null with an empty list lets the non-null assertions below work on a size
            // of 0 instead of throwing.
            verifyOTPResponse.centers = ArrayList()
        }

        if (verifyOTPResponse.isNewUser) {
            // A New User is trying to login
            resetResendButton()

            // New users with no centers go to the new-clinic screen; otherwise they pick a center.
            if (verifyOTPResponse.centers!!.isEmpty()) {
                navigateToNewClinic(verifyOTPResponse.phoneNumber, verifyOTPResponse.token)
            } else {
                navigateToCenterSelection(verifyOTPResponse)
            }
        } else {
            // An Existing User is trying to login
            when (verifyOTPResponse.centers!!.size) {
                0 -> {
                    val noCenterMessage = getString(R.string.no_center_message)
                    showError(noCenterMessage)
                    hideProgress()
                }
                1 -> {
                    // The progress stays visible here because the flow continues with the 560008
                    // request.
                    changeClinic(verifyOTPResponse.centers!![0], verifyOTPResponse.phoneNumber,
                        verifyOTPResponse.token)
                }
                else -> {
                    navigateToCenterSelection(verifyOTPResponse)
                    hideProgress()
                }
            }
        }
    }

    /**
     * Stores the token, phone number and both keys before any routing, so every branch below
     * starts with the session saved.
     */
    private fun saveLoginSession(verifyOTPResponse: VerifyOTPResponse) {
        PreferenceStore.saveString("userToken", verifyOTPResponse.token)
        PreferenceStore.saveString("userPhone", verifyOTPResponse.phoneNumber)
        PreferenceStore.saveString("aws_access_key", verifyOTPResponse.aws_access_key)
        PreferenceStore.saveString("aws_secret_key", verifyOTPResponse.aws_secret_key)

        AnalyticsTracker.getInstance().logEvent(getString(R.string.login_success_event))
    }

    private fun setupListeners() {
        otpField!!.addTextChangedListener(this)

        // The fragment is passed in explicitly because the lambda's receiver is not the fragment.
        resendButton!!.setOnClickListener { onResendClick(this, it) }

        verifyButton?.setOnClickListener { onVerifyClick(this, it) }
    }

    /**
     * The resend control stays disabled until startResendTimer runs on success, or failureResponse
     * re-enables it for 560003.
     */
    private fun onResendClick(fragmentInstance: VerifyOTPFragment, view: View?) {
        val params = RequestParams().apply {
            this.add("phoneNumber", phoneNumber)
            this.add("buildNo", Boron.getBuildNumber())
        }

        // Disable resend button
        resendButton!!.isEnabled = false

        // Tracking
        with(AnalyticsTracker.getInstance()){
            logClick(getString(R.string.otp_resend_event))
        }

        // Make Network Call
        NetworkClient.postMethod(context, fragmentInstance, "request/otp",
            560003, null, Any().javaClass.superclass, params
        )
    }

    private fun onVerifyClick(fragmentInstance: VerifyOTPFragment, view: View?) {
        // Progress is shown before validation, so the else branch must call hideProgress itself.
        fragmentInstance.showProgress()

        // Hide keyboard
        Utils.hideKeyboard(fragmentInstance.activity, fragmentInstance.view)

        if (fragmentInstance.isOtpComplete()) {
            val otp = otpField!!.text.toString()

            // Tracking
            AnalyticsTracker.getInstance()
                .logClick(getString(R.string.otp_verify_click_event))

            // Prepare parameters
            val params = RequestParams().apply {
                this.add("phoneNumber", phoneNumber)
                this.add("otp", otp)
                this.add("buildNo", Boron.getBuildNumber())
            }

            // Make Network Call
            NetworkClient.postMethod(
                context,
                fragmentInstance,
                "verify/otp",
                560006,
                null,
                VerifyOTPResponse::class.java,
                params
            )
        } else {
            // Show Error
            val errorEnterOTP = getString(R.string.enter_valid_otp)
            showError(errorEnterOTP)
            hideProgress()
        }
    }

    private fun navigateToCenterSelection(response: VerifyOTPResponse) {
        val bundle = Bundle().apply {
            putString("token", response.token)
            putString("phoneNumber", response.phoneNumber)
        }
        findNavController().navigate(R.id.action_verifyOTP_to_centerSelectionFragment, bundle)
    }

    private fun showRateLimitDialog(message: String) {
        // Returns without a dialog when the fragment is not attached to an activity.
        val activity = activity ?: return
        val dialog = Dialog(activity).apply {
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.info_dialogue)
        }
        dialog.findViewById<TextView>(R.id.descriptionTextView)?.text = message
        dialog.findViewById<Button>(R.id.actionOk)?.setOnClickListener {
            dialog.dismiss()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun hideProgress() {
        verifyButton?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        verifyButton?.isEnabled = true
    }

    /**
     * Codes other than the three listed are ignored, and requestCode is never read.
     */
    override fun <T : Any?> successResponse(response: T, endPoint: Int, requestCode: Int) {
        when (endPoint) {
            560006 -> handleVerifyResponse(response)
            560008 -> completeClinicChange()
            560003 -> startResendTimer()
        }
    }

    override fun failureResponse(jsonResponse: String, endPoint: Int, statusCode: Int) {
        // Hide Progress Bar
        hideProgress()

        var messageToDisplay = Utils.getErrorMessage(jsonResponse)
        // Status 429 shows a dialog and falls back to a local message when the server sent none;
        // every other status uses showError.
        if (statusCode == 429) {
            if (messageToDisplay.isEmpty()) {
                messageToDisplay = getString(R.string.text_verification_limit_exceeded)
            }
            showRateLimitDialog(messageToDisplay)
        } else {
            showError(messageToDisplay)
        }

        // Only a failed resend request re-enables the control; verify and clinic-change failures
        // leave it as it was.
        if (endPoint == 560003) {
            resendButton?.isEnabled = true
        }
    }

    /**
     * Navigates to the list screen with two resume flags, stops pending countdown ticks, then
     * finishes the hosting activity.
     */
    private fun finishLoginFlow() {
        AppInitializer.initializeAfterLogin()
        val bundle = Bundle().apply {
            putBoolean("doResumeUsbReader", true)
            putBoolean("doUploadPendingECGs", true)
        }
        findNavController().navigate(R.id.action_verifyOTP_to_ecgListActivity, bundle)
        resetResendButton()
        activity?.finish()
    }

    private fun startOtpCountdown() {
        try {
            waitForOTPRunnable = Runnable {
                // At zero the control is re-enabled and relabelled, and no further tick is posted.
                if (remainingSeconds == 0) {
                    with(resendButton) {
                        this?.isEnabled = true
                        this?.text = Utils.underline(getString(R.string.resend_otp_now))
                    }
                    resetResendButton()
                }
                else if (isVisible) {
                    resendButton?.isEnabled = false
                    val resendText = resources.getString(R.string.resend_otp)
                    // Zero-pads the seconds, so 9 shows as (00:09), while the first tick at 60
                    // shows (00:60).
                    val countdown = String.format("%02d", remainingSeconds)
                    resendButton?.text = "$resendText in (00:$countdown)"
                    remainingSeconds--
                    handler.postDelayed(waitForOTPRunnable, 1000)
                }
            }
            // Posting immediately renders the first label without waiting one second.
            handler.post(waitForOTPRunnable)
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * Cancels any queued tick but leaves remainingSeconds unchanged; startResendTimer resets it.
     */
    fun resetResendButton() {
        resendButton?.text = Utils.underline(getString(R.string.resend_otp_now))
        handler.removeCallbacks(waitForOTPRunnable)
    }

    override fun createView(): View {
        // Views are bound before startOtpCountdown, showVerifyPrompt and setupListeners, because
        // each of them reads these fields.
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_verify_otp, null, false)
        resendButton = view.findViewById(R.id.button_resend)
        otpField = view.findViewById<View>(R.id.et_otp_1) as LinePinField
        verifyButton = view.findViewById<View>(R.id.button_verify_otp) as Button
        progressBar = view.findViewById<View>(R.id.progressBar_verify_otp) as ProgressBar
        startOtpCountdown()
        Utils.setupStatusBar(activity)
        showVerifyPrompt()
        setupListeners()
        return view
    }
}
