/*
 * Lets the user enter a four-digit OTP sent to a phone number, verify it over the network, and
 * route on the reply. createContentView wires the views and starts a one-second resend countdown
 * on a main-looper Handler. The resend, verify and clinic-change requests all report back through
 * successResponse and failureResponse, which dispatch on request codes 560003, 560006 and 560008.
 * The countdown methods share secondsLeft and otpTimerRunnable. changeClinic stores the chosen
 * user, which the 560008 success handler later reads.
 */
package com.norvatra.clinics.doctor.ui.login

import app.support.AnalyticsTracker
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.LinePinField
import loginbase.LoginBaseFragment

class VerifyOTPFragment : LoginBaseFragment(), CallBack, TextWatcher {

    private var resendButton: TextView? = null
    /**
     * Assigned only in scheduleCountdown, so startCountdown, stopCountdown or a tick before
     * createContentView would throw UninitializedPropertyAccessException.
     */
    private lateinit var otpTimerRunnable: Runnable
    private val handler = Handler(Looper.getMainLooper())
    private val resendTimeout = 60
    private var otpField: LinePinField? = null
    private var verifyButton: Button? = null
    private var progressBar: ProgressBar? = null
    /**
     * Counts down from resendTimeout (60) to 0, one step per tick, and is reset by startCountdown.
     */
    private var secondsLeft = resendTimeout
    private var phoneNumber: String? = null
    private var user: UserBean? = null

    override fun createContentView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_verify_otp, null, false)
        resendButton = view.findViewById(R.id.button_resend)
        otpField = view.findViewById<View>(R.id.et_otp_1) as LinePinField
        verifyButton = view.findViewById<View>(R.id.verify_otp) as Button
        progressBar = view.findViewById<View>(R.id.progress_bar) as ProgressBar
        // The countdown starts as soon as the view is built, so resend stays disabled until the
        // first 60 seconds run out.
        scheduleCountdown()
        Utils.showKeyboard(activity)
        showVerifyPrompt()
        setListeners()
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phoneNumber = arguments?.getString("phoneNumber")
    }

    private fun setListeners() {
        otpField!!.addTextChangedListener(this)
        resendButton!!.setOnClickListener { resendOtp(it) }
        verifyButton?.setOnClickListener { verifyOtp(it) }
    }

    private fun resendOtp(view: View) {
        val params = RequestParams()
        params.add("phoneNumber", phoneNumber)
        params.add("buildNo", BelraVexApplication.getBuildNumber())
        // Disabled until the request finishes, so repeated taps don't send duplicates;
        // failureResponse re-enables it for 560003, and on success the new countdown re-enables it
        // when it reaches zero.
        resendButton!!.isEnabled = false
        AnalyticsTracker.getInstance().logEvent(getString(R.string.otp_resend_event))
        NetworkClient.postMethod(
            context, this, "request/otp", 560003, null,
            Any().javaClass.superclass, params
        )
    }

    private fun verifyOtp(view: View) {
        // The spinner is shown before the completeness check, which is why the else branch has to
        // hide it again.
        showProgress()
        Utils.hideKeyboard(activity, this.view)
        if (isOtpComplete) {
            val otp = otpField!!.text.toString()
            AnalyticsTracker.getInstance().logEvent(getString(R.string.otp_verify_click_event))
            val params = RequestParams()
            params.add("phoneNumber", phoneNumber)
            params.add("otp", otp)
            params.add("buildNo", BelraVexApplication.getBuildNumber())
            NetworkClient.postMethod(
                context,
                this,
                "verify/otp",
                560006,
                null,
                VerifyOTPResponse::class.java,
                params
            )
        } else {
            showErrorMessage(getString(R.string.enter_valid_otp))
            hideProgress()
        }
    }

    private fun <T> handleVerifyResponse(jsonResponse: T) {
        // Unchecked cast that relies on the 560006 request having been registered with
        // VerifyOTPResponse as its response type.
        val response = jsonResponse as VerifyOTPResponse
        handleOtpVerified(response)
        // A null list is replaced by an empty one so the size checks below can use !!.
        if (response.centers == null) {
            response.centers = ArrayList()
        }
        // New users leave this screen in either branch, so the progress indicator is not hidden
        // here.
        if (response.isNewUser) {
            stopCountdown()
            if (response.centers != null && response.centers!!.size != 0) {
                navigateToCenterSelection(response)
            } else {
                navigateToNewClinicIntro(response.mobile, response.token)
            }
        } else {
            // Existing user: zero centers shows an error, exactly one switches to that clinic, and
            // more than one opens center selection.
            if (response.centers!!.size == 0) {
                showErrorMessage(getString(R.string.no_center_message))
            } else if (response.centers!!.size == 1) {
                val user = response.centers!![0]
                changeClinic(user, response.token)
                // Returning skips hideProgress, so the spinner stays up until the 560008
                // clinic-change reply arrives.
                return
            } else {
                navigateToCenterSelection(response)
            }
            hideProgress()
        }
    }

    private fun navigateToCenterSelection(response: VerifyOTPResponse) {
        val args = Bundle()
        args.putString("token", response.token)
        args.putString("phoneNumber", response.mobile)
        findNavController().navigate(R.id.action_verifyOTP_to_centerSelectionFragment, args)
    }

    private fun navigateToNewClinicIntro(phoneNumber: String?, token: String?) {
        val args = Bundle()
        args.putString("phoneNumber", phoneNumber)
        args.putString("token", token)
        findNavController().navigate(R.id.action_verifyOTP_to_newClinicIntroFragment, args)
    }

    override fun <T> successResponse(jsonResponse: T, requestCode: Int, statusCode: Int) {
        // 560003: resend OTP, 560006: verify OTP, 560008: change clinic
        when (requestCode) {
            560003 -> startCountdown()
            560006 -> handleVerifyResponse(jsonResponse)
            // user was stored by changeClinic just before the 560008 request was sent.
            560008 -> handleLoginSuccess(user)
        }
    }

    override fun failureResponse(jsonResponse: String, requestCode: Int, statusCode: Int) {
        hideProgress()
        val msg = Utils.getErrorMessage(jsonResponse)
        // HTTP 429 shows a dialog with the server's message, or a fixed limit-exceeded text when
        // that message is empty.
        if (statusCode == 429) {
            showInfoDialog(if (msg.isEmpty()) getString(R.string.text_verification_limit_exceeded) else msg)
        } else {
            showErrorMessage(msg)
        }
        // Only resend failures re-enable the resend button; verify failures are covered by
        // hideProgress above.
        if (requestCode == 560003) {
            resendButton?.isEnabled = true
        }
    }


    private fun startCountdown() {
        // Resets the counter to 60 and posts the runnable at once, so the first tick shows the
        // full time.
        secondsLeft = resendTimeout
        resendButton?.isEnabled = false
        handler.post(otpTimerRunnable)
    }

    private fun showVerifyPrompt() {
        val verifyPrompt = getString(R.string.verify_your_phone_number)
        changeBoldText(verifyPrompt)
        showLightText(getString(R.string.check_otp_message) + " " + phoneNumber)
        otpField!!.requestFocus()
    }

    /**
     * True only at exactly four characters; a null field or null text gives false.
     */
    private val isOtpComplete: Boolean
        get() = otpField?.text?.length == 4

    private fun scheduleCountdown() {
        try {
            otpTimerRunnable = Runnable { tickCountdown() }
            handler.post(otpTimerRunnable)
        } catch (e: Exception) {
            var localizedMessage = e.localizedMessage
            if (localizedMessage != null) {
                Log.e("Verify OTP Error", localizedMessage)
            }
        }
    }

    /**
     * Removing pending callbacks ends the repost chain that tickCountdown keeps going; the button
     * is not enabled here.
     */
    fun stopCountdown() {
        resendButton?.text =
            Utils.fromHtml(getString(R.string.resend_otp_now))
        handler.removeCallbacks(otpTimerRunnable)
    }

    /**
     * Each visible tick shows the time left and reposts itself after 1000 ms, so 60 runs as
     * (00:60), (00:59) … (00:01), and the next tick at 0 enables resend. If the fragment is not
     * visible, nothing is reposted and the countdown halts.
     */
    private fun tickCountdown() {
        when {
            secondsLeft == 0 -> {
                resendButton?.isEnabled = true
                resendButton?.text = Utils.fromHtml(getString(R.string.resend_otp_now))
                stopCountdown()
            }
            isVisible -> {
                resendButton?.isEnabled = false
                resendButton?.text =
                    resources.getString(R.string.resend_otp)
                        .toString() + " in " + "(00:" + String.format(
                        "%02d",
                        secondsLeft
                    ) + ")"
                secondsLeft--
                handler.postDelayed(otpTimerRunnable, 1000)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Verify stays dimmed to 0.2 alpha and disabled until exactly four characters are entered.
        if (s == null || s.length != 4) {
            verifyButton!!.alpha = 0.2f
            verifyButton!!.isEnabled = false
        } else {
            // The keyboard is hidden once all four digits are in, leaving the verify button in
            // view.
            Utils.hideKeyboard(activity, view)
            verifyButton!!.alpha = 1f
            verifyButton!!.isEnabled = true
        }
    }

    override fun onPause() {
        Utils.hideKeyboard(activity, view)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The button is hidden and disabled while a verify request is in flight, so it can't be
     * submitted twice.
     */
    private fun showProgress() {
        verifyButton?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
        verifyButton?.isEnabled = false
    }

    private fun hideProgress() {
        verifyButton?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        verifyButton?.isEnabled = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * The token from the verify reply is attached to the chosen user before the PUT, and the same
     * user object is passed in the request call.
     */
    private fun changeClinic(user: UserBean, token: String?) {
        this.user = user
        user.token = token
        val params = RequestParams()
        params.add("centerId", this.user!!.centerId.toString())
        params.add("doctorId", this.user!!.doctorId.toString())
        NetworkClient.putMethod(
            context,
            this,
            "users/clinics/change",
            560008,
            this.user,
            Any().javaClass.superclass,
            params
        )
    }
}
