/*
 * Lets the user enter a six-character clinic activation code and sends it to the server with the
 * token, phone number and order id received as arguments. On success it stores the returned user,
 * shows a success state and navigates to the add-contacts intro 1.5 s later; on failure it hides
 * the loading view and shows the server's error in a snackbar. A bottom sheet offering to dial
 * support opens from the "didn't receive code" button and is collapsed whenever the soft keyboard
 * appears. The text watcher keeps verificationCode and the verify button's state in step, the
 * verify click reads that code, and onDestroyView cancels any pending navigation.
 */
package com.norvatra.clinics.doctor.ui.register

import android.content.ActivityNotFoundException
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
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.AnalyticsTracker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import com.norvatra.clinics.doctor.utils.Utils

class ClinicVerificationFragment : Fragment(), TextWatcher, CallBack {
    //@formatter:off
    private var verificationCode: String = ""
    /**
     * Cache filled by findCachedView and emptied in onDestroyView, so it holds no views from a
     * destroyed hierarchy.
     */
    val viewCache = mutableMapOf<Int, View?>()
    //@formatter:on
    private var verifyButton: TextView? = null
    /**
     * Chooses the back action: popping the nav stack when true, opening login otherwise.
     */
    private var fromOtpScreen: Boolean = false
    private var backButton: ImageView? = null
    private var codeEditText: EditText? = null
    private var bottomSheetCallTeam: View? = null
    private var callNorvatraTeamButton: LinearLayout? = null
    private var closeButton: ImageButton? = null
    private var didntReceiveCodeButton: TextView? = null
    private var loadingLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var progressImage: ImageView? = null
    private var progressText: TextView? = null
    private var token: String? = null
    private var phoneNumber: String? = null
    /**
     * Stays 0 when the argument is missing and is then sent as "0".
     */
    private var orderId: Int = 0
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Runs the delayed navigation; onDestroyView removes everything posted to it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave token and phoneNumber null and fromOtpScreen false.
        arguments?.let {
            orderId = it.getInt("orderId", 0)
            token = it.getString("token")
            phoneNumber = it.getString("phoneNumber")
            fromOtpScreen = it.getBoolean("isFromOTPVerificationScreen")
        }
    }

    private fun navigateToLogin() {
        val openLoginScreen = Intent(activity, LoginActivity::class.java).also {
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(openLoginScreen)
    }

    private fun hideLoadingView() {
        // Does nothing when the view no longer exists, as the lookup then returns null.
        val loadingLayout = findCachedView(ViewIds.loadingLayout) as LinearLayout?
        loadingLayout?.visibility = View.GONE
    }

    private fun setListeners() {
        codeEditText?.addTextChangedListener(this)
        backButton?.setOnClickListener { view ->
            if (fromOtpScreen) findNavController().popBackStack()
            else navigateToLogin()
        }
        callNorvatraTeamButton?.setOnClickListener { view ->
            val openDialerIntent = Intent().also {
                it.action = Intent.ACTION_DIAL
                // ACTION_DIAL with a tel: URI opens the dialer with the support number filled in,
                // without placing the call.
                it.data =
                    Uri.parse(StringBuilder().append("tel:").append(getString(R.string.call_support_phone_number)).toString())
            }
            try {
                startActivity(openDialerIntent)
            } catch (e: ActivityNotFoundException) {
                // No app can dial, so nothing opens.
            }
        }
        // Sends the code last captured by afterTextChanged; the button is enabled only while the
        // field holds exactly six characters.
        verifyButton?.setOnClickListener {
            showLoadingView()
            activateClinic(verificationCode)
        }
    }

    private fun bindViews(view: View) {
        backButton = view.findViewById(R.id.button_back)
        didntReceiveCodeButton = view.findViewById(R.id.button_didnt_receive_code)

        bottomSheetCallTeam = view.findViewById<View>(R.id.bottom_sheet_call_norvatra_team) as View

        codeEditText = view.findViewById(R.id.editText_verification_code)
        loadingLayout = view.findViewById(R.id.ll_loading)

        progressBar = view.findViewById(R.id.progress_circular)
        progressImage = view.findViewById(R.id.progress_image)
        progressText = view.findViewById<TextView>(R.id.progress_text)
        verifyButton = view.findViewById(R.id.verifyClinicBtn)


        val callSheetLayout = view.findViewById<View>(R.id.layout_call_norvatra_team) as View
        closeButton = callSheetLayout.findViewById(R.id.button_close)

        callNorvatraTeamButton = callSheetLayout.findViewById(R.id.button_call_norvatra_team)

        // Local, but captured by the click and layout lambdas below, so they all control the same
        // sheet.
        var bottomSheetBehavior: BottomSheetBehavior<View>? = null

        bottomSheetCallTeam?.let { bottomSheet ->
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior?.let { bs ->
                bs.state = BottomSheetBehavior.STATE_COLLAPSED
                // A peek height of 0 combined with the collapsed state keeps the sheet fully out
                // of view until it is expanded.
                bs.peekHeight = 0
            }
        }


        didntReceiveCodeButton?.setOnClickListener {
            AnalyticsTracker.getInstance().trackEvent(getString(R.string.unable_to_find_activation_code_event))
            Utils.hideKeyboard(activity, view)
            bottomSheetBehavior?.let { bs ->
                bs.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        closeButton?.setOnClickListener { view ->
            bottomSheetBehavior?.let { bs ->
                bs.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Runs on every layout pass and treats a large gap between the root height and the visible
        // frame as an open keyboard.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            // For example, a root height of 2000 px and a visible frame from 0 to 1200 give 800,
            // which is above 250, so the button hides and the sheet collapses.
            val keypadHeight = view.rootView.height - (r.bottom - r.top)
            if (keypadHeight > 250) {
                didntReceiveCodeButton!!.visibility = View.GONE
                bottomSheetBehavior?.let { bs ->
                    bs.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            } else {
                didntReceiveCodeButton!!.visibility = View.VISIBLE
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun navigateToContactsAfterDelay() {
        // Coming after showPairSuccess, this keeps the success state on screen for 1.5 s before
        // the navigation.
        mainHandler.postDelayed({
            findNavController().navigate(R.id.action_clinicVerificationFragment_to_addContactsIntroFragment)
        }, 1500L)
    }

    private fun showLoadingView() {
        val loadingLayout = findCachedView(ViewIds.loadingLayout) as LinearLayout?
        loadingLayout!!.visibility = View.VISIBLE
        progressBar!!.visibility = View.VISIBLE
        progressImage!!.visibility = View.GONE
        progressText?.text = getString(R.string.pairing_device)
    }

    private fun showPairSuccess() {
        progressBar!!.visibility = View.GONE
        progressImage!!.visibility = View.VISIBLE
        progressText?.text = getString(R.string.device_pair_success)
    }

    /**
     * The analytics event is logged before the request is sent, so it fires whether or not
     * activation succeeds.
     */
    private fun activateClinic(code: String) {
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.clinic_verified_event))
        val user = UserBean()
        user.token = token
        val requestParams = RequestParams()
        requestParams.add("activationCode", code)
        requestParams.add("phoneNumber", phoneNumber)
        requestParams.add("orderId", orderId.toString())
        // Passing this as the callback routes the result to successResponse or failureResponse;
        // neither of them checks the request code.
        NetworkClient.postMethod(
            context,
            this,
            "clinic/activate",
            5600011,
            user,
            UserBean::class.java,
            requestParams
        )
    }

    /**
     * Returns a cached view when one is present; otherwise it searches the current root view and
     * caches only a non-null hit. It returns null once the fragment has no view.
     */
    fun findCachedView(cacheId: Int): View? {
        var result: View? = viewCache.get(cacheId)
        if (result == null) {
            val currentView = getView()
            if (currentView != null) {
                result = currentView.findViewById(cacheId)
                if (result != null) {
                    viewCache.put(cacheId, result)
                }
            }
        }

        return result
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_clinic_verification, container, false)
        bindViews(view)
        setListeners()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        globalLayoutListener = null
        // Drops a navigation still waiting on the 1.5 s delay, so it cannot run against a
        // destroyed view.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Text change Methods
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // For example, typing "12345" leaves the button dimmed to 0.2 and disabled, and the sixth
        // character stores the code, hides the keyboard and enables the button.
        if (s != null && s.length == 6) {
            Utils.hideKeyboard(activity, view)
            verificationCode = s.toString()
            verifyButton!!.alpha = 1.0f
            verifyButton!!.isEnabled = true
        } else {
            verifyButton!!.alpha = 0.2f
            verifyButton!!.isEnabled = false
        }
    }

    /**
     * Network Callback
     */
    override fun <T : Any?> successResponse(model: T, statusCode: Int, requestCode: Int) {
        // Copies the token from the arguments onto the returned user before it is saved as the
        // session user.
        val user = model as UserBean
        user.token = token
        showPairSuccess()
        val sessionPrefs = SessionPrefs
        sessionPrefs.setUser(user)
        // The session now holds the user that AddContactsIntroFragment reads.
        sessionPrefs.putBoolean("isNewClinicRegistered", true)
        navigateToContactsAfterDelay()
    }

    override fun failureResponse(errorString: String, statusCode: Int, requestCode: Int) {
        hideLoadingView()
        // Shows the snackbar only while a context is attached, colouring it with colorAbnormal.
        context?.let { con ->
            Utils.showSnackbarDefault(
                findCachedView(ViewIds.coordinatorLayout) as CoordinatorLayout?,
                Utils.extractErrorMessage(errorString), ContextCompat.getColor(
                    con,
                    R.color.colorAbnormal
                )
            )
        }
    }

}
