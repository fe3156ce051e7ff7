/*
 * Handles the step where a newly registered clinic enters its activation code and is activated on
 * the server. Typing into the code field enables the verify button only at exactly six characters,
 * and tapping it shows a loading overlay and posts the code with the phone number and order id
 * from the fragment arguments. The network client answers through successResponse or
 * failureResponse. On success the user is stored, a pair-success state is shown, and navigation to
 * the add-contacts screen follows after a delay that is held across pause and resume. A bottom
 * sheet offering a support call opens from the "didn't receive code" link and is hidden whenever
 * the keyboard appears.
 */
package com.norvatra.clinics.doctor.activities.register

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import app.resources.ViewIds

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.login.LoginActivity
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils

import app.support.AnalyticsTracker
import preferences.PreferenceStore

class ClinicVerificationFragment : Fragment(), TextWatcher, CallBack {
    private var token: String? = null
    private var orderId: Int = 0
    private var phoneNumber: String? = null
    /**
     * Holds the last six-character entry; shorter or longer edits leave it unchanged but disable
     * the verify button.
     */
    private var code = ""
    private var isFromOtpScreen = false

    private var verifyButton: TextView? = null
    private var backButton: ImageView? = null
    private var codeEditText: EditText? = null
    private var loadingLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var progressImage: ImageView? = null
    private var progressText: TextView? = null
    private lateinit var bottomSheet: View
    private var closeButton: ImageButton? = null
    private var callTeamButton: LinearLayout? = null
    private var didntReceiveCodeButton: TextView? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private val navigationHandler = Handler(Looper.getMainLooper())
    /**
     * Stays true from scheduling until the runnable runs, so a navigation cancelled in onPause is
     * re-posted in onResume.
     */
    private var navigationPending = false
    private val navigationRunnable = Runnable {
        navigationPending = false
        navigateToAddContacts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            orderId = getInt("orderId", 0)
            token = getString("token")
            phoneNumber = getString("phoneNumber")
            // Set when this screen was reached from the OTP screen; the back button then pops the
            // back stack instead of restarting at login.
            isFromOtpScreen = getBoolean("isFromOTPVerificationScreen")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_clinic_verification, container, false)
        initViews(view)
        setListeners()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Re-posted without the original 1500 ms delay, so navigation happens as soon as the
        // screen resumes.
        if (navigationPending) navigationHandler.post(navigationRunnable)
    }

    override fun onPause() {
        // Removing the callback while paused keeps navigation from running while the fragment is
        // not resumed.
        navigationHandler.removeCallbacks(navigationRunnable)
        super.onPause()
    }

    override fun onDestroyView() {
        layoutListener?.let { activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        super.onDestroyView()
    }

    private fun setListeners() {
        codeEditText?.addTextChangedListener(this)
        backButton?.setOnClickListener {
            // Any other route clears the task and starts a fresh login screen.
            if (isFromOtpScreen) findNavController().popBackStack()
            else navigateToLogin()
        }
        callTeamButton?.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // Opens the dialer pre-filled with the support number; the user still has to place
                // the call.
                data = Uri.parse("tel:${getString(R.string.call_support_phone_number)}")
            }
            startActivity(intent)
        }
        verifyButton?.setOnClickListener {
            showLoading()
            activateClinic(code)
        }
    }

    private fun navigateToLogin() {
        val loginIntent = Intent(activity, LoginActivity::class.java)
        // Clearing the task removes the registration screens from the back stack.
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(loginIntent)
    }

    private fun initViews(view: View) {
        backButton = view.findViewById(R.id.button_back)
        didntReceiveCodeButton = view.findViewById(R.id.button_didnt_receive_code)
        bottomSheet = view.findViewById<View>(R.id.bottom_sheet_call_norvatra_team) as View
        codeEditText = view.findViewById(R.id.editText_verification_code)
        loadingLayout = view.findViewById(R.id.ll_loading)
        progressBar = view.findViewById(R.id.progress_circular)
        progressImage = view.findViewById(R.id.progress_image)
        progressText = view.findViewById(R.id.progress_text)
        verifyButton = view.findViewById(R.id.verifyClinicBtn)
        val callTeamLayout = view.findViewById<View>(R.id.layout_call_norvatra_team) as View
        closeButton = callTeamLayout.findViewById(R.id.button_close)
        callTeamButton = callTeamLayout.findViewById(R.id.button_call_norvatra_team)

        val behavior = BottomSheetBehavior.from(bottomSheet)
        // A collapsed state with a peek height of zero keeps the sheet fully out of view until it
        // is expanded.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        behavior.peekHeight = 0

        didntReceiveCodeButton?.setOnClickListener {
            AnalyticsTracker.getInstance()
                .trackEvent(getString(R.string.unable_to_find_activation_code_event))
            // The keyboard is hidden first; otherwise the layout listener below would treat the
            // open keyboard as a reason to collapse the sheet again.
            Utils.hideKeyboard(activity, view)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        closeButton?.setOnClickListener { behavior.state = BottomSheetBehavior.STATE_COLLAPSED }
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            // a large gap between root and visible frame means the keyboard is open
            val heightDiff = view.rootView.height - (r.bottom - r.top)
            // The 250 pixel threshold decides keyboard state, e.g. root height 2000 with a visible
            // frame 1200 tall gives 800, so the link is hidden and the sheet collapsed.
            if (heightDiff > 250) {
                didntReceiveCodeButton!!.visibility = View.GONE
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                didntReceiveCodeButton!!.visibility = View.VISIBLE
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun scheduleNavigation() {
        navigationPending = true
        // The 1500 ms delay leaves the pair-success message visible before leaving the screen.
        navigationHandler.postDelayed(navigationRunnable, 1500)
    }

    private fun navigateToAddContacts() {
        findNavController().navigate(R.id.action_clinicVerificationFragment_to_addContactsIntroFragment)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Exactly six characters is required: at 6 the code is captured and the button enabled;
        // any other length, including after a deletion, falls through and disables it.
        if (s?.length == 6) {
            Utils.hideKeyboard(activity, view)
            code = s.toString()
            verifyButton!!.alpha = 1F
            verifyButton!!.isEnabled = true
            return
        }

        verifyButton!!.alpha = 0.2F
        verifyButton!!.isEnabled = false
    }

    private fun showLoading() {
        view?.findViewById<LinearLayout>(ViewIds.loadingLayout)!!.visibility = View.VISIBLE
        progressBar!!.visibility = View.VISIBLE
        progressImage!!.visibility = View.GONE
        progressText?.text = getString(R.string.pairing_device)
    }

    private fun showPairSuccess() {
        progressBar!!.visibility = View.GONE
        progressImage!!.visibility = View.VISIBLE
        progressText?.text = getString(R.string.device_pair_success)
    }

    private fun hideLoadingLayout() {
        view?.findViewById<LinearLayout>(ViewIds.loadingLayout)!!.visibility = View.GONE
    }

    /**
     * The result is delivered asynchronously to successResponse or failureResponse on this
     * fragment, which is passed as the callback.
     */
    private fun activateClinic(activationCode: String) {
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.clinic_verified_event))
        val userBean = UserBean()
        userBean.token = token
        val requestParams = RequestParams()
        requestParams.add("activationCode", activationCode)
        requestParams.add("phoneNumber", phoneNumber)
        requestParams.add("orderId", orderId.toString())
        NetworkClient.postMethod(
            context,
            this,
            "clinic/activate",
            5600011,
            userBean,
            UserBean::class.java,
            requestParams
        )
    }

    override fun <T> successResponse(response: T, statusCode: Int, requestCode: Int) {
        val user = response as UserBean
        // The token from the fragment arguments is set on the returned user before it is saved.
        user.token = token
        showPairSuccess()
        PreferenceStore.saveUser(user)
        // Records that a new clinic registration completed, for other screens reading the
        // preference store.
        PreferenceStore.putBoolean("isNewClinicRegistered", true)
        scheduleNavigation()
    }

    override fun failureResponse(jsonResponse: String, statusCode: Int, requestCode: Int) {
        hideLoadingLayout()
        // The snackbar is skipped when the fragment has no context, e.g. after it has been
        // detached.
        context?.apply {
            Utils.showSnackbar(
                view?.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                Utils.getErrorMessage(jsonResponse),
                ContextCompat.getColor(this, R.color.colorAbnormal)
            )
        }
    }
}
