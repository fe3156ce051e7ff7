/*
 * Collects patient details for a new ECG case, with input from touch, the soft keyboard or a
 * remote keypad whose keys arrive through onEvent. On start it checks the session and the clinic
 * config, then wires the form to PatientDetailViewModel through LiveData observers. Saving calls
 * prepareCase; a case event opens the Belravex capture flow, whose print callback hands the data
 * to saveCase, and a local ECG id then opens EcgDetailActivity and closes this screen. A
 * suggestion list of orders, filtered by the phone field, can fill the form. Two flags,
 * discardDialogShowing and saveWarningShowing, decide whether keys go to a dialog or to the form.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import app.clinic.ui.OrdersAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ecg3.SessionAwareActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.ConfigData
import com.norvatra.clinics.doctor.bean.Event
import com.norvatra.clinics.doctor.bean.EventObserver
import com.norvatra.clinics.doctor.bean.Gender
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.codeScanner.CodeScannerActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import com.norvatra.clinics.doctor.ui.troubleshoot.TroubleShootActivity
import com.norvatra.clinics.doctor.utils.Utils
import app.constants.CenterType
import app.databinding.DiscardOptionsDialogBinding
import app.databinding.PatientDetailsActivityBinding
import dialog.DiscardWarningListener
import dialog.NetworkHubDialog
import app.dialog2.ActionDialogCallback
import app.dialog2.ActionDialogFragment
import app.device.DeviceType
import patient.PatientDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.OrderListener
import listeners.ScreenEventListener
import app.patient.FormBindingAdapters
import app.patient.PatientDetailViewModel
import app.prefs.SessionPrefs
import app.printer.PrinterConfigStore
import remote.RemoteKey
import app.support.AnalyticsTracker
import app.support.DateUtil
import app.support.KeyActionHandler
import app.support.LengthInputFilter
import app.support.TaggedValue
import app.support.showOnLockScreen
import app.lifecycle.LifecycleApplication
import app.belravex.BelravexManager

/**
 * Acts as its own network callback, discard-warning listener, screen-event listener, order
 * listener and dialog callback, so all of these results come back to this one instance.
 */
class PatientDetailsActivity : SessionAwareActivity(), DiscardWarningListener, CallBack, ScreenEventListener, OrderListener, ActionDialogCallback {
    /**
     * Stays null until onCreate inflates it, so every view access goes through a safe call.
     */
    private var binding: PatientDetailsActivityBinding? = null
    private val patientViewModel: PatientDetailViewModel by viewModels(factoryProducer = AppViewModelFactory)
    private lateinit var discardOptionsBinding: DiscardOptionsDialogBinding
    private var discardDialog: Dialog? = null
    /**
     * While true, onEvent sends each remote key to uploadWarningDialog instead of the form; set by
     * showCannotSaveDialog and cleared by the warning callbacks.
     */
    private var saveWarningShowing = false
    private var uploadWarningDialog: ActionDialogFragment? = null
    /**
     * Battery percentage and wall-clock time captured in onCreate; trackCaptureEvent compares
     * against them when a capture finishes.
     */
    private var batteryLevelAtStart = 0
    private var startTimeMillis: Long = 0L
    /**
     * Rebuilt in each onResume and released in onPause, so it is null or released whenever the
     * screen is not in the foreground.
     */
    private var keyActionHandler: KeyActionHandler? = null
    /**
     * While true, onEvent sends remote keys to handleRemoteKeyInDialog; the dialog's dismiss
     * listener and dismissDiscardDialog clear it.
     */
    private var discardDialogShowing = false
    private var ordersAdapter: OrdersAdapter? = null
    private var popupWindow: PopupWindow? = null
    /**
     * One-shot marker set by onOrderSelected; the next setOrders call reads it to keep the list
     * hidden and then resets it.
     */
    private var orderSelected: Boolean = false
    private var signalStrengthListener: SignalStrengthListener? = null
    /**
     * Holds dBm, or the raw value 99 when GSM strength is not known; reported by
     * trackCaptureEvent.
     */
    private var signalStrength = 0
    /**
     * Bound to the main looper so the screen-on runnable can touch the window.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Posted by keepScreenOn one second after each key and removed again whenever another key
     * arrives.
     */
    private val clearScreenOnRunnable = Runnable {
        clearKeepScreenOn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PatientDetailsActivityBinding.inflate(layoutInflater)
        binding?.setViewModel(patientViewModel)
        setContentView(binding?.root)

        // Baseline for the battery drain reported when an ECG is captured.
        batteryLevelAtStart = batteryLevel()
        startTimeMillis = System.currentTimeMillis()
        // Runs before the views are wired; if it finishes the activity for a login, the rest of
        // onCreate still runs on the finishing instance.
        verifySessionAndCenter()
        fetchConfig()

        signalStrengthListener = SignalStrengthListener()

        binding?.firstNameEditText?.apply {
            // Android applies input filters in array order, so text passes LengthInputFilter first
            // and then the three-character cap; TextView.setText also runs them, which limits the
            // keypad insertions in handleDigitKey too.
            filters = arrayOf<InputFilter>(
                LengthInputFilter(0, 130),
                InputFilter.LengthFilter(3)
            )
        }
        observeViewModel()

        setupClickListeners()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here keeps keys from reaching the form while another screen is on top;
        // onResume creates a new handler.
        keyActionHandler?.release()
        popupWindow?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        showOnLockScreen()
        LifecycleApplication.setAppStarted(false)
        // Created on every resume to pair with the release in onPause.
        keyActionHandler = KeyActionHandler(this)
        // Puts back the save button and hides the loading text, since onSaveClick or the keypad
        // save may have swapped them before the screen left.
        binding?.saveButton?.visibility = View.VISIBLE
        binding?.loadingTextView?.visibility = View.INVISIBLE
    }

    /**
     * A user with a non-empty token stays on this screen and returns early; a null user, null
     * token or empty token falls through to the login screen, which clears the task above it, and
     * this activity finishes. For a signed-in user, a network-hub center gets the hub dialog; any
     * other center whose isTakeECGEnabled is false or null has its AWS keys cleared and a PUT sent
     * to /clinic/config that turns the flag on, with this activity as the callback, so only the
     * two log-only overrides below see the result.
     */
    private fun verifySessionAndCenter() {
        currentUser?.token?.let {
            if (it.isNotEmpty()) {
                currentUser?.centerId?.let { centerId ->
                    Utils.setUserIdentifiers(centerId, currentUser?.doctorId)
                }
                if (currentUser?.type == CenterType.NETWORK_HUB.name) {
                    showNetworkHubDialog()
                } else if (currentUser?.isTakeECGEnabled != true) {
                    SessionPrefs.clearAwsKeys()
                    val uploadParams = RequestParams().apply {
                        put("isTakeECGEnabled", true)
                    }
                    NetworkClient.putMethod(
                        this,
                        this,
                        "/clinic/config",
                        5600019,
                        currentUser,
                        UserBean::class.java,
                        uploadParams
                    )
                }
                return
            }
        }
        val intent = Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("shouldWakeUpScreen", true)
        }
        startActivity(intent)
        finish()
    }

    // Leaves the screen when the clinic has been deactivated
    private fun fetchConfig() {
        NetworkClient.getMethod(this, object : CallBack {
            override fun failureResponse(jsonResponse: String, flag: Int, responseCode: Int) {}

            override fun <T : Any?> successResponse(response: T, flag: Int, responseCode: Int) {
                // The cast relies on ConfigData::class.java being the type asked for in the call
                // below; any status other than DEACTIVATED, or null, keeps the screen open.
                val status = (response as ConfigData).status
                if (status != null && status == CenterStatus.DEACTIVATED.name) {
                    openEcgList()
                }
            }
        }, "/clinic/config", 5600019, currentUser, ConfigData::class.java)
    }

    private fun showNetworkHubDialog() {
        NetworkHubDialog(this, this).show()
    }

    /**
     * Receives only the /clinic/config PUT from verifySessionAndCenter, since fetchConfig passes
     * its own callback object; the result is only logged.
     */
    override fun <T : Any?> successResponse(response: T, flag: Int, responseCode: Int) {
        Log.i("/clinic/config", "success")
    }

    override fun failureResponse(jsonResponse: String, flag: Int, responseCode: Int) {
        Log.i("/clinic/config", "failure")
    }

    /**
     * launchWhenResumed holds the check until the screen is resumed; a null result counts as
     * invalid and closes the popup.
     */
    override fun onSessionChecked(validSession: Boolean?) {
        lifecycleScope.launchWhenResumed {
            if (validSession != true) {
                popupWindow?.dismiss()
            }
        }
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        Log.d("DEVICE_CONNECTION", "updatePacketData: $isConnected")
        // Green or red backgrounds show the connection state; the popup is closed on every change,
        // connected or not.
        binding?.iconIndicationImageView?.let { connectionView ->
            connectionView.setBackgroundResource(
                if (isConnected) R.drawable.device_connection_green else R.drawable.device_connection_red
            )
            // The indicator keeps taking taps, which open troubleshooting.
            connectionView.isClickable = true
            popupWindow?.dismiss()
        }
    }

    // Keep the soft keyboard from opening when a form field gets focus
    private fun disableSoftKeyboard() {
        binding?.emailEditText?.showSoftInputOnFocus = false
        binding?.phoneEditText?.showSoftInputOnFocus = false
        binding?.firstNameEditText?.showSoftInputOnFocus = false
        binding?.mobileEditText?.showSoftInputOnFocus = false
        binding?.lastNameEditText?.showSoftInputOnFocus = false
    }

    // Let the soft keyboard open when a form field gets focus
    private fun enableSoftKeyboard() {
        binding?.emailEditText?.showSoftInputOnFocus = true
        binding?.phoneEditText?.showSoftInputOnFocus = true
        binding?.firstNameEditText?.showSoftInputOnFocus = true
        binding?.mobileEditText?.showSoftInputOnFocus = true
        binding?.lastNameEditText?.showSoftInputOnFocus = true
        // Returning to the keyboard also hides the orders list, with the default scroll back to
        // the first row.
        updateOrdersList(false)
    }

    /**
     * Sets up the buttons, the phone field's suggestion behaviour, the orders list and the touch
     * handling that hides the list.
     */
    private fun setupClickListeners() {
        binding?.backButton?.setOnClickListener {
            onBackPressed()
        }

        binding?.scanCodeButton?.setOnClickListener {
            // Request code 1 is the only code onActivityResult handles.
            startActivityForResult(Intent(this, CodeScannerActivity::class.java), 1)
            trackEvent(getString(R.string.scan_code_icon_click_event))
        }

        binding?.phoneEditText?.let { phoneEditText ->
            phoneEditText.setOnFocusChangeListener { _, hasFocus ->
                val shouldShow = hasFocus && phoneEditText.isLaidOut
                if (shouldShow) { reloadOrdersIfEmpty() }
                updateOrdersList(shouldShow)
            }
            phoneEditText.setOnClickListener {
                if (!phoneEditText.isLaidOut || isFinishing) return@setOnClickListener
                reloadOrdersIfEmpty()
                updateOrdersList(true)
            }
            phoneEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each keystroke starts a new IO coroutine; filterOrdersList moves the adapter
                    // update onto the main thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        filterOrdersList(s?.toString())
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        binding?.iconIndicationImageView?.setOnClickListener {
            startActivity(Intent(this, TroubleShootActivity::class.java))
            trackEvent(getString(R.string.trouble_shoot_icon_click))
        }

        binding?.ordersRecyclerView?.let { ordersRecyclerView ->
            ordersRecyclerView.bringToFront()
            ordersRecyclerView.elevation = 5f
            // Starts with no rows; onOrdersLive and setOrders fill it later, and the adapter
            // receives the activity itself.
            ordersAdapter = OrdersAdapter(this, emptyList())
            val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            ordersRecyclerView.layoutManager = linearLayoutManager
            ordersRecyclerView.adapter = ordersAdapter
        }

        binding?.scrollView?.setOnTouchListener(::isOutsideListTouch)
        binding?.contentLayout?.setOnTouchListener(::isOutsideListTouch)

        binding?.saveButton?.setOnClickListener {
            onSaveClick()
        }
    }

    /**
     * On ACTION_DOWN, hides the orders list when the press lands inside the bounds of the
     * recycler's root view. It always returns false, so the scroll view or layout still handles
     * the touch.
     */
    private fun isOutsideListTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            val isTouchInEmailLayout = binding?.ordersRecyclerView?.let { orderLayout ->
                isTouchInside(orderLayout.rootView, motionEvent)
            } ?: false
            if (isTouchInEmailLayout) {
                updateOrdersList(false)
            }
        }
        return false
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, edges included. For a view at
     * (100, 200) that is 300 wide and 50 high, a press at (400, 250) counts as inside, while (401,
     * 250) does not.
     */
    private fun isTouchInside(view: View, motionEvent: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rawX = motionEvent.rawX
        val rawY = motionEvent.rawY
        return rawX >= location[0] && rawX <= location[0] + view.width &&
                rawY >= location[1] && rawY <= location[1] + view.height
    }

    /**
     * Shows the loading text in place of the button until onResume or onInvalidEmail puts the
     * button back; the keypad OK and START_ECG paths do the same steps.
     */
    private fun onSaveClick() {
        binding?.loadingTextView?.visibility = View.VISIBLE
        binding?.saveButton?.visibility = View.INVISIBLE
        patientViewModel.prepareCase()
    }

    /**
     * Acts on whichever discard-dialog button has focus. discardOptionsBinding is lateinit and set
     * only in showDiscardDialog, so this must run only while that dialog is showing, which onEvent
     * ensures through discardDialogShowing.
     */
    private fun startEcg() {
        if (discardOptionsBinding.cancelButton.isFocused) {
            dismissDiscardDialog()
        }
        if (discardOptionsBinding.discardButton.isFocused) {
            discardAndFinish()
        }
        keyActionHandler?.onKeyHandled()
    }

    /**
     * Builds a new dialog and binding on each call. Outside touches cannot cancel it, and the
     * discard button starts focused so a remote OK discards by default.
     */
    private fun showDiscardDialog() {
        discardDialog = Dialog(this)
        discardDialogShowing = true
        discardOptionsBinding = DiscardOptionsDialogBinding.inflate(LayoutInflater.from(this))
        discardDialog?.setCanceledOnTouchOutside(false)
        discardDialog?.setContentView(discardOptionsBinding.root)
        discardDialog?.show()
        focusDiscardButton()
        // Covers dismissals that do not go through dismissDiscardDialog, so key routing falls back
        // to the form.
        discardDialog?.setOnDismissListener {
            discardDialogShowing = false
        }
        discardOptionsBinding.discardButton.setOnClickListener {
            discardAndFinish()
        }
        // Acts only when the view gaining or losing focus is also pressed, so a touch press fires
        // the button's action, while focus moves from the remote keys alone do not.
        val onFocusChangeListener: View.OnFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if ((v.id == discardOptionsBinding.discardButton.id) && v.isPressed) {
                    discardAndFinish()
                } else if ((v.id == discardOptionsBinding.cancelButton.id) && v.isPressed) {
                    dismissDiscardDialog()
                }
            }
        discardOptionsBinding.cancelButton.onFocusChangeListener = onFocusChangeListener
        discardOptionsBinding.discardButton.onFocusChangeListener = onFocusChangeListener
    }

    /**
     * Closes the dialog and this screen without saving anything or opening the ECG list.
     */
    private fun discardAndFinish() {
        dismissDiscardDialog()
        finish()
    }

    private fun dismissDiscardDialog() {
        discardDialogShowing = false
        discardDialog?.dismiss()
    }

    private fun onLandscapeModeEvent(landscapeEvent: Event<Boolean>) {
        // A null content leaves the orientation and keyboard as they are.
        val landscape = landscapeEvent.content ?: return
        if (landscape) {
            // Landscape locks the orientation and blocks the soft keyboard, so typing comes from
            // the remote keys; otherwise the sensor decides and the keyboard is allowed again.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            disableSoftKeyboard()
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            enableSoftKeyboard()
        }
    }

    private fun onEcgUpdateEvent(ecgUpdateEvent: Event<String>) {
        // A null id means the save produced no local record, so the user gets a toast and stays on
        // the form.
        val ecgLocalId = ecgUpdateEvent.content
        if (ecgLocalId != null) {
            startEcgActivity(ecgLocalId)
        } else {
            Toast.makeText(this, getString(R.string.saving_ecg_data_failed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun startEcgActivity(ecgLocalId: String) {
        val ecgDetailIntent = Intent(this, EcgDetailActivity::class.java).apply {
            putExtra("fromLocal", true)
            putExtra("ecgLocalId", ecgLocalId)
            putExtra("startUpload", true)
            // The auto-print extra is added only when the store returns a
            // TaggedValue.DefaultValue; for any other result EcgDetailActivity gets no isAutoPrint
            // extra.
            val autoPrintValue = PrinterConfigStore.getInstance(this@PatientDetailsActivity).isAutoPrintEnabled()
            if (autoPrintValue is TaggedValue.DefaultValue) {
                putExtra("isAutoPrint", autoPrintValue.value)
            }
        }
        startActivity(ecgDetailIntent)
        // Finishing here means going back from the detail screen does not return to this form.
        finish()
    }

    private fun onGenderLive(gender: Gender?) {
        // The gender name is stored in the notes observable, and a null gender clears it; because
        // hasAnyInput checks notes, picking a gender alone is enough to trigger the discard
        // dialog.
        patientViewModel.getNotes().set(gender?.name)
        gender?.let {
            binding?.genderRadioGroup?.let { radioGroup ->
                FormBindingAdapters.setGenderChecked(radioGroup, patientViewModel.getGenderLiveData())
            }
        }
    }

    private fun onInvalidEmail(isInvalid: Boolean?) {
        // The passed flag is not read; any emission shows the invalid-email text and brings the
        // save button back.
        binding?.middleNameTextView?.text = getText(R.string.text_invalid_emailId)
        binding?.saveButton?.visibility = View.VISIBLE
        binding?.loadingTextView?.visibility = View.INVISIBLE
    }

    private fun onEcgOutput(isSaving: Boolean?) {
        // The loading container follows the flag, while the top bar, form and save button are
        // hidden for both true and false.
        binding?.loadingContainer?.visibility = if (isSaving == true) View.VISIBLE else View.GONE
        binding?.topBarLayout?.visibility = View.GONE
        binding?.scrollView?.visibility = View.GONE
        binding?.saveButton?.visibility = View.GONE
    }

    private fun onInvalidEcg() {
        showCannotSaveDialog()
    }

    private fun onCaseEvent(details: PatientDetails?) {
        details?.let {
            printEcgs(it)
        }
    }

    /**
     * Registers the analytics and crash reporting instances with BelravexManager before opening
     * its navigation. The device type is THERMAL when save-to-gallery is enabled and STANDARD
     * otherwise. When capture ends, the print callback passes the data, measurements and both
     * bitmap arrays to saveCase and logs the session metrics.
     */
    private fun printEcgs(patientDetails: PatientDetails) {
        BelravexManager.setAnalytics(BelraVexApplication.analytics, this)
        BelravexManager.setCrashlytics(FirebaseCrashlytics.getInstance(), this)
        val deviceType =
            if (patientViewModel.isSaveToGalleryEnabled()) DeviceType.THERMAL else DeviceType.STANDARD

        BelravexManager.openMainNavigation(this, patientDetails, deviceType, object : BelravexManager.PrintCallback {
            override fun onPrintData(
                data: String?,
                measurements: String?,
                bitmaps: Array<Bitmap>?,
                allBitmaps: Array<Bitmap>?
            ) {
                patientViewModel.saveCase(data, bitmaps, allBitmaps, measurements)
                trackCaptureEvent()
            }
        })
    }

    private fun onOrdersLive(orders: List<Orders>?) {
        // Rows are added only while the phone field is empty, so a typed filter is not
        // overwritten; appendOrders adds to the current rows instead of replacing them.
        if ((binding?.phoneEditText?.text?.isEmpty() == true)) {
            ordersAdapter?.appendOrders(orders ?: emptyList())
        }
    }

    /**
     * Copies an order into the form, treating null, empty and the literal string "null" as
     * missing. The patient id goes into the phone field's text with the cursor at the end, which
     * fires the text watcher and a new filter pass. A missing name clears the first name and
     * enables the email field. Gender is posted, so onGenderLive runs later on the main thread;
     * the trimmed, normalised age goes into the phone-number observable and the order's phone into
     * the last-name observable.
     */
    private fun fillFormFromOrder(orders: Orders) {
        with(patientViewModel) {
            val patientIdObservable = getPatientId()
            if (orders.patientId.isNullOrEmpty() || orders.patientId == "null") {
                patientIdObservable.set("")
            } else {
                binding?.phoneEditText?.apply {
                    setText(orders.patientId)
                    orders.patientId?.let { setSelection(it.length) }
                }
            }
            val firstNameObservable = getFirstName()
            if (orders.name.isNullOrEmpty() || orders.name == "null") {
                firstNameObservable.set("")
                binding?.emailEditText?.isEnabled = true
            } else {
                firstNameObservable.set(orders.name)
            }

            getGenderLiveData().postValue(
                    orders.gender?.let {
                        Gender.getGender(it)
                    }
            )
            getPhoneNumber().set(DateUtil.normalizeNumber(orders.age?.trim() ?: ""))
            getLastName().set(orders.phone)
        }
    }

    /**
     * While the discard dialog is up, left and right move focus between its buttons and ESC closes
     * it. OK and START_ECG go through startEcg, which reports the key itself, hence the early
     * return; any other key is rejected.
     */
    private fun handleRemoteKeyInDialog(key: RemoteKey) {
        when (key) {
            RemoteKey.LEFT_ARROW -> focusCancelButton()
            RemoteKey.RIGHT_ARROW -> focusDiscardButton()
            RemoteKey.OK, RemoteKey.START_ECG -> {
                startEcg()
                return
            }
            RemoteKey.ESC -> dismissDiscardDialog()
            else -> {
                keyActionHandler?.onKeyRejected()
                return
            }
        }
        keyActionHandler?.onKeyHandled()
    }

    /**
     * Help and patient-info keys do nothing on this screen and are reported as rejected.
     */
    private fun handleHelp() {
        keyActionHandler?.onKeyRejected()
    }

    /**
     * Moves focus one step down the chain email, phone, first name, gender group, mobile, last
     * name, save button. Entering the gender group shades it light grey and makes sure one option
     * is checked, male when none is; leaving it turns it white again. The save button is reached
     * only while it is enabled, and gets the selector background; from it, or from any view
     * outside the chain, the key is rejected.
     */
    private fun handleDownArrow() {
        val currentFocus = binding?.root?.findFocus()
        when (currentFocus) {
            binding?.emailEditText -> {
                binding?.emailEditText?.clearFocus()
                binding?.phoneEditText?.requestFocus()
            }
            binding?.phoneEditText -> {
                binding?.phoneEditText?.clearFocus()
                binding?.firstNameEditText?.requestFocus()
            }
            binding?.firstNameEditText -> {
                binding?.firstNameEditText?.clearFocus()
                binding?.genderRadioGroup?.requestFocus()
                binding?.genderRadioGroup?.setBackgroundColor(Color.LTGRAY)
                when {
                    binding?.othersRadioButton?.isChecked == true -> {
                        binding?.othersRadioButton?.isChecked = true
                    }
                    binding?.femaleRadioButton?.isChecked == true -> {
                        binding?.femaleRadioButton?.isChecked = true
                    }
                    else -> {
                        binding?.maleRadioButton?.isChecked = true
                    }
                }
            }
            binding?.genderRadioGroup -> {
                binding?.genderRadioGroup?.setBackgroundColor(Color.WHITE)
                binding?.genderRadioGroup?.clearFocus()
                binding?.mobileEditText?.requestFocus()
            }
            binding?.mobileEditText -> {
                binding?.mobileEditText?.clearFocus()
                binding?.lastNameEditText?.requestFocus()
            }
            binding?.lastNameEditText -> {
                if (binding?.saveButton?.isEnabled != true) {
                    keyActionHandler?.onKeyRejected()
                    return
                }
                binding?.lastNameEditText?.clearFocus()
                binding?.saveButton?.background =
                    AppCompatResources.getDrawable(this, R.drawable.button_selector)
                binding?.saveButton?.requestFocus()
            }
            else -> {
                keyActionHandler?.onKeyRejected()
                return
            }
        }
        keyActionHandler?.onKeyHandled()
    }

    /**
     * Walks the same chain upward, from the save button back to email. Leaving the save button
     * restores its dark blue background, the gender group is shaded and given a default choice as
     * on the way down, and moving up from the email field, or from any view outside the chain, is
     * rejected.
     */
    private fun handleUpArrow() {
        val currentFocus = binding?.root?.findFocus()
        when (currentFocus) {
            binding?.saveButton -> {
                binding?.saveButton?.clearFocus()
                binding?.saveButton?.background =
                    AppCompatResources.getDrawable(this, R.drawable.round_corner_dark_blue)
                binding?.lastNameEditText?.requestFocus()
            }
            binding?.lastNameEditText -> {
                binding?.lastNameEditText?.clearFocus()
                binding?.mobileEditText?.requestFocus()
            }
            binding?.mobileEditText -> {
                binding?.mobileEditText?.clearFocus()
                binding?.genderRadioGroup?.requestFocus()
                binding?.genderRadioGroup?.setBackgroundColor(Color.LTGRAY)
                when {
                    binding?.othersRadioButton?.isChecked == true -> {
                        binding?.othersRadioButton?.isChecked = true
                    }
                    binding?.femaleRadioButton?.isChecked == true -> {
                        binding?.femaleRadioButton?.isChecked = true
                    }
                    else -> {
                        binding?.maleRadioButton?.isChecked = true
                    }
                }
            }
            binding?.genderRadioGroup -> {
                binding?.genderRadioGroup?.clearFocus()
                binding?.genderRadioGroup?.setBackgroundColor(Color.WHITE)
                binding?.firstNameEditText?.requestFocus()
            }
            binding?.firstNameEditText -> {
                binding?.firstNameEditText?.clearFocus()
                binding?.phoneEditText?.requestFocus()
            }
            binding?.phoneEditText -> {
                binding?.phoneEditText?.clearFocus()
                binding?.emailEditText?.requestFocus()
            }
            else -> {
                keyActionHandler?.onKeyRejected()
                return
            }
        }
        keyActionHandler?.onKeyHandled()
    }

    private fun handleSpace() {
        val currentFocus = binding?.root?.findFocus()
        if (currentFocus is EditText) {
            // A space is inserted only in a non-empty email field, at the cursor, and the cursor
            // then moves past it; any other text field rejects the key.
            if (currentFocus.id == binding?.emailEditText?.id && currentFocus.text.isNotEmpty()) {
                val selectionPos = currentFocus.selectionEnd
                currentFocus.setText(currentFocus.text.insert(currentFocus.selectionEnd, " "))
                currentFocus.setSelection(selectionPos + 1)
                keyActionHandler?.onKeyHandled()
                return
            }
            keyActionHandler?.onKeyRejected()
        }
    }

    private fun handleRightArrow() {
        val currentFocus = binding?.root?.findFocus()
        if (currentFocus is EditText) {
            // Inside text, the cursor moves one place right from selectionStart; at the end of the
            // text the key falls through to handleDownArrow. For "abc" with the cursor at 1, it
            // moves to 2, while at 3 focus goes to the next field.
            if (currentFocus.selectionEnd != currentFocus.text.length) {
                if (currentFocus.selectionEnd + 1 > currentFocus.text.length) {
                    currentFocus.setSelection(currentFocus.text.length)
                } else {
                    currentFocus.setSelection(currentFocus.selectionStart + 1)
                }
                keyActionHandler?.onKeyHandled()
                return
            }
        } else if (currentFocus == binding?.genderRadioGroup) {
            // In the gender group, right moves the choice from male to female to others, and from
            // others it moves focus down to the mobile field.
            when {
                binding?.othersRadioButton?.isChecked == true -> {
                    handleDownArrow()
                }
                binding?.femaleRadioButton?.isChecked == true -> {
                    binding?.othersRadioButton?.isChecked = true
                }
                binding?.maleRadioButton?.isChecked == true -> {
                    binding?.femaleRadioButton?.isChecked = true
                }
            }
            keyActionHandler?.onKeyHandled()
            return
        }
        handleDownArrow()
    }

    private fun handleLeftArrow() {
        val currentFocus = binding?.root?.findFocus()
        if (currentFocus is EditText) {
            // Mirror of handleRightArrow: the cursor moves one place left, and at position 0 focus
            // goes up through handleUpArrow.
            if (currentFocus.selectionEnd != 0) {
                when {
                    currentFocus.selectionEnd - 1 < 0 -> {
                        currentFocus.setSelection(0)
                    }
                    else -> {
                        currentFocus.setSelection(currentFocus.selectionEnd - 1)
                    }
                }
                keyActionHandler?.onKeyHandled()
                return
            }
        } else if (currentFocus == binding?.genderRadioGroup) {
            // In the gender group, left moves the choice from others to female to male, and from
            // male it moves focus up to the first name field.
            when {
                binding?.maleRadioButton?.isChecked == true -> {
                    handleUpArrow()
                }
                binding?.femaleRadioButton?.isChecked == true -> {
                    binding?.maleRadioButton?.isChecked = true
                }
                binding?.othersRadioButton?.isChecked == true -> {
                    binding?.femaleRadioButton?.isChecked = true
                }
            }
            keyActionHandler?.onKeyHandled()
            return
        }
        handleUpArrow()
    }

    /**
     * Deletes the character just before selectionEnd by joining the text before it, minus its last
     * character, with the text from selectionStart on. With no selection, "abcd" and the cursor at
     * 2 gives prefix "ab" and suffix "cd", so the result is "acd" with the cursor at 1. An empty
     * field, the cursor at 0 or focus outside a text field gives a rejected key.
     */
    private fun backspaceKey() {
        when (val currentFocus = binding?.root?.findFocus()) {
            is EditText -> {
                val text = currentFocus.text.toString()
                if (text.length - 1 >= 0 && currentFocus.selectionEnd != 0) {
                    val selectionStart = text.subSequence(0, currentFocus.selectionEnd).toString()
                    val selectionEnd = text.subSequence(currentFocus.selectionStart, text.length).toString()
                    currentFocus.setText(selectionStart.subSequence(0, selectionStart.length - 1).toString() + selectionEnd)
                    // setSelection is skipped when the new cursor position would be 0.
                    if (selectionStart.length - 1 != 0) {
                        currentFocus.setSelection(selectionStart.length - 1)
                    }
                    keyActionHandler?.onKeyHandled()
                } else {
                    keyActionHandler?.onKeyRejected()
                }
            }
            else -> keyActionHandler?.onKeyRejected()
        }
    }

    /**
     * Receives every key that onEvent does not route elsewhere and inserts the key's label at the
     * cursor of the focused field. The first name and mobile fields accept only the ten digit
     * keys; the email and phone fields accept any label. Other text fields go through insertText,
     * and focus outside a text field is rejected.
     */
    private fun handleDigitKey(key: RemoteKey) {
        val currentFocus = binding?.root?.findFocus()
        val localText = currentFocus
        if (localText is EditText) {
            val selectionEnd = localText.selectionEnd
            if (!RemoteKey.values().contains(key)) {
                keyActionHandler?.onKeyRejected()
                return
            }
            val digit = key.label
            when {
                localText == binding?.firstNameEditText -> {
                    if (isDigitKey(key)) {
                        binding?.firstNameEditText?.let {
                            it.setText(it.text.insert(it.selectionEnd, digit))
                            it.setSelection(it.length())
                            keyActionHandler?.onKeyHandled()
                        }
                    } else {
                        keyActionHandler?.onKeyRejected()
                    }
                    return
                }
                localText == binding?.mobileEditText -> {
                    if (isDigitKey(key)) {
                        binding?.mobileEditText?.let {
                            it.setText(it.text.insert(it.selectionEnd, digit))
                            // After an insert that leaves 13 characters or fewer, the cursor moves
                            // one past the old position; beyond that it is placed at the end.
                            if (it.length() <= 13) {
                                it.setSelection(selectionEnd + 1)
                            } else {
                                it.setSelection(it.length())
                            }
                            keyActionHandler?.onKeyHandled()
                        }
                    } else {
                        keyActionHandler?.onKeyRejected()
                    }
                    return
                }
                localText == binding?.emailEditText -> {
                    binding?.emailEditText?.let {
                        // The first character typed into an empty email field is uppercased.
                        val sanitizedDigit = if (it.length() == 0) {
                            digit.uppercase()
                        } else digit
                        it.setText(it.text.insert(it.selectionEnd, sanitizedDigit))
                        // The cursor advances only while the old position is below 50; the phone
                        // field below uses 30 in the same way.
                        it.setSelection(if (selectionEnd < 50) selectionEnd + 1 else selectionEnd)
                        keyActionHandler?.onKeyHandled()
                    }
                    return
                }
                localText == binding?.phoneEditText -> {
                    binding?.phoneEditText?.let { phoneEditText ->
                        localText.setText(localText.text.insert(localText.selectionEnd, digit))
                        phoneEditText.setSelection(if (selectionEnd < 30) selectionEnd + 1 else selectionEnd)
                        keyActionHandler?.onKeyHandled()
                    }
                    return
                }
            }
            insertText(localText, digit, selectionEnd)
        } else {
            keyActionHandler?.onKeyRejected()
        }
    }

    /**
     * True only for the ten digit keys, zero through nine.
     */
    private fun isDigitKey(key: RemoteKey): Boolean {
        return key == RemoteKey.ONE || key == RemoteKey.TWO || key == RemoteKey.THREE || key == RemoteKey.FOUR ||
                key == RemoteKey.FIVE || key == RemoteKey.SIX || key == RemoteKey.SEVEN ||
                key == RemoteKey.EIGHT || key == RemoteKey.NINE || key == RemoteKey.ZERO
    }

    /**
     * Inserts at the field's current selectionEnd, then puts the cursor one past the selectionEnd
     * the caller passed in.
     */
    private fun insertText(text: EditText?, digit: String, selectionEnd: Int) {
        text?.setText(text.text?.insert(text.selectionEnd, digit))
        text?.setSelection(selectionEnd + 1)
        keyActionHandler?.onKeyHandled()
    }

    /**
     * Every key first renews the keep-screen-on timer. Keys then go to the discard dialog, then to
     * the cannot-save dialog, and only when neither is showing to the form. On the form, OK saves
     * only when the save button is focused and enabled and otherwise moves focus down, while
     * START_ECG saves from any field as long as the button is enabled.
     */
    override fun onEvent(key: RemoteKey) {
        keepScreenOn()
        when {
            discardDialogShowing -> handleRemoteKeyInDialog(key)
            saveWarningShowing -> uploadWarningDialog?.handleKey(key)
            else -> {
                when (key) {
                    RemoteKey.LEFT_ARROW -> handleLeftArrow()
                    RemoteKey.RIGHT_ARROW -> handleRightArrow()
                    RemoteKey.DOWN_ARROW, RemoteKey.TAB -> handleDownArrow()
                    RemoteKey.UP_ARROW -> handleUpArrow()
                    RemoteKey.OK -> {
                        if (binding?.saveButton?.isFocused == true && binding?.saveButton?.isEnabled == true) {
                            binding?.saveButton?.visibility = View.INVISIBLE
                            binding?.loadingTextView?.visibility = View.VISIBLE
                            patientViewModel.prepareCase()
                            keyActionHandler?.onKeyHandled()
                        } else {
                            handleDownArrow()
                        }
                    }
                    RemoteKey.START_ECG -> {
                        if (binding?.saveButton?.isEnabled == true) {
                            binding?.saveButton?.visibility = View.INVISIBLE
                            binding?.loadingTextView?.visibility = View.VISIBLE
                            patientViewModel.prepareCase()
                            keyActionHandler?.onKeyHandled()
                        } else {
                            keyActionHandler?.onKeyRejected()
                        }
                    }
                    RemoteKey.HELP, RemoteKey.PATIENT_INFO -> {
                        handleHelp()
                    }
                    RemoteKey.ESC -> {
                        // The key is reported before onBackPressed, which may finish the activity
                        // or open a dialog.
                        keyActionHandler?.onKeyHandled()
                        onBackPressed()
                    }
                    RemoteKey.SPACE_BAR -> handleSpace()
                    RemoteKey.BACKSPACE -> backspaceKey()
                    else -> handleDigitKey(key)
                }
            }
        }
    }

    /**
     * Back first closes an orders list that is visible and has rows. Otherwise it asks before
     * discarding when any form field holds text, and with an empty form it goes straight to the
     * ECG list. super.onBackPressed is never called, so every exit goes through finish in one of
     * these paths.
     */
    override fun onBackPressed() {
        if (binding?.ordersRecyclerView?.visibility == View.VISIBLE && (binding?.ordersRecyclerView?.adapter?.itemCount ?: 0) > 0) {
            updateOrdersList(false)
        } else {
            if (hasAnyInput()) {
                showDiscardDialog()
            } else {
                openEcgList()
            }
        }
    }

    /**
     * Clears the task above the ECG list and finishes this screen. When this activity was started
     * by a USB attach intent, it also asks the list to reset its foregrounded-once state.
     */
    private fun openEcgList() {
        val ecgListIntent = Intent(this, EcgListActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (this@PatientDetailsActivity.intent.action == "android.hardware.usb.action.USB_DEVICE_ATTACHED") {
                putExtra("shouldResetAppForegroundedOnce", true)
            }
        }
        startActivity(ecgListIntent)
        finish()
    }

    /**
     * Every observer is bound to this activity's lifecycle. The case and invalid-ECG streams go
     * through EventObserver; the others call their handler on every emission.
     */
    private fun observeViewModel() {
        with(patientViewModel) {
            getLandscapeModeLiveData().observe(this@PatientDetailsActivity) {
                onLandscapeModeEvent(it)
            }
            getGenderLiveData().observe(this@PatientDetailsActivity) {
                onGenderLive(it)
            }
            getInvalidEmailLiveData().observe(this@PatientDetailsActivity) {
                onInvalidEmail(it)
            }
            getCaseLiveData().observe(this@PatientDetailsActivity, EventObserver {
                onCaseEvent(it)
            })
            // The saved case's local id opens the detail screen; the saving flag drives the loading view.
            getEcgOutputLiveData().observe(this@PatientDetailsActivity) {
                onEcgUpdateEvent(it)
            }
            getSavingLiveData().observe(this@PatientDetailsActivity) {
                onEcgOutput(it)
            }
            getInvalidEcgLiveData().observe(this@PatientDetailsActivity, EventObserver<Unit> {
                onInvalidEcg()
            })
            // Orders are loaded only for accounts whose session flag marks them as order-creation
            // customers; otherwise the orders LiveData is only observed.
            if (SessionPrefs.getBoolean("isOrderCreationCustomer")) {
                loadOrders()
            }
            getOrdersLiveData().observe(this@PatientDetailsActivity) {
                onOrdersLive(it)
            }
        }
    }

    /**
     * The focused dialog button gets the dark blue background with white text and the other gets
     * the grey background with black text; focusCancelButton below applies the same styling the
     * other way round.
     */
    private fun focusDiscardButton() {
        discardOptionsBinding.cancelButton.clearFocus()
        discardOptionsBinding.discardButton.requestFocus()
        discardOptionsBinding.discardButton.background = AppCompatResources.getDrawable(this, R.drawable.round_corner_dark_blue)
        discardOptionsBinding.discardButton.setTextColor(Color.WHITE)
        discardOptionsBinding.cancelButton.background = AppCompatResources.getDrawable(this, R.drawable.round_corner_gray_button)
        discardOptionsBinding.cancelButton.setTextColor(Color.BLACK)
    }

    private fun focusCancelButton() {
        discardOptionsBinding.discardButton.clearFocus()
        discardOptionsBinding.discardButton.background = AppCompatResources.getDrawable(this, R.drawable.round_corner_gray_button)
        discardOptionsBinding.discardButton.setTextColor(Color.BLACK)
        discardOptionsBinding.cancelButton.background = AppCompatResources.getDrawable(this, R.drawable.round_corner_dark_blue)
        discardOptionsBinding.cancelButton.requestFocus()
        discardOptionsBinding.cancelButton.setTextColor(Color.WHITE)
    }

    /**
     * Each key removes the pending clear, sets FLAG_KEEP_SCREEN_ON and schedules the clear again,
     * so the flag drops one second after the last key.
     */
    private fun keepScreenOn() {
        handler.removeCallbacks(clearScreenOnRunnable)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Log.d("KEEP_SCREEN_ON","true")
        handler.postDelayed(clearScreenOnRunnable, 1000L)
    }

    private fun clearKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Log.d("KEEP_SCREEN_ON","false")
    }

    /**
     * Resets the warning flag so keys return to the form, then leaves for the ECG list.
     */
    override fun onWarningDiscard() {
        saveWarningShowing = false
        openEcgList()
    }

    /**
     * When the case LiveData still holds case details, the capture flow opens again with them;
     * otherwise the form is cleared, the gender choice unchecked and focus put back on the email
     * field.
     */
    override fun onWarningTakeEcg() {
        saveWarningShowing = false
        val event = patientViewModel.getCaseLiveData().value
        val details = event?.content
        if (details != null) {
            printEcgs(details)
        } else {
            binding?.emailEditText?.requestFocus()
            binding?.genderRadioGroup?.clearCheck()
            patientViewModel.clearForm()
        }
    }

    override fun onWarningBack() {
        openEcgList()
    }

    /**
     * A null text is ignored. Non-empty text is filtered on an IO coroutine and the result applied
     * on the main thread, while empty text restores the full orders LiveData value; both paths end
     * in setOrders.
     */
    private suspend fun filterOrdersList(orderId: String?) {
        orderId?.let {
            val ioScope = CoroutineScope(Dispatchers.IO)
            if (orderId.isNotEmpty()) {
                ioScope.launch {
                    val filterOrders: List<Orders>? = filterOrders(orderId)
                    withContext(Dispatchers.Main) {
                        setOrders(filterOrders)
                    }
                }
            } else {
                ioScope.launch {
                    withContext(Dispatchers.Main) {
                        setOrders(patientViewModel.getOrdersLiveData().value)
                    }
                }
            }
        }
    }

    private fun filterOrders(orderId: String): List<Orders>? {
        // Case-insensitive substring match on patientId, so "ab" matches "XAB12"; orders with a
        // null patientId never match, and a null LiveData value gives null, which setOrders treats
        // as no rows.
        return patientViewModel.getOrdersLiveData().value?.filter { it.patientId?.contains(orderId, true) == true }
    }

    /**
     * Returns null before onCreate has inflated the layout.
     */
    fun getBinding(): PatientDetailsActivityBinding? {
        return binding
    }

    private fun showCannotSaveDialog() {
        // Set before the dialog is shown so onEvent sends the next keys to it; the activity is the
        // callback, with take ECG as the positive button and go back as the negative.
        saveWarningShowing = true
        uploadWarningDialog = ActionDialogFragment.create(resources.getString(R.string.ecg_cant_be_saved_warning_title),
                resources.getString(R.string.ecg_cant_be_saved_warning_message),
                resources.getString(R.string.take_ecg),
                resources.getString(R.string.go_back),
                this)
        uploadWarningDialog?.show(supportFragmentManager, "ECG cannot be uploaded dialog")
    }

    // The cannot-save dialog's buttons; the activity answers them, so a recreated dialog still can.
    override fun onPositive() = onWarningTakeEcg()
    override fun onNegative() = onWarningBack()

    fun trackEvent(name: String) {
        AnalyticsTracker.getInstance().logEvent(name)
    }

    /**
     * Reads the sticky battery broadcast, since registerReceiver with a null receiver returns the
     * last ACTION_BATTERY_CHANGED intent. The percentage is level / scale * 100 in float math, so
     * level 45 with scale 50 gives 90. A null broadcast makes it 0 / 0, which is NaN and converts
     * to 0, and any exception also returns 0.
     */
    private fun batteryLevel(): Int {
        return try {
            val batteryLevelFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus = registerReceiver(null, batteryLevelFilter)
            val batteryLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)?.toFloat() ?: 0f
            val batteryScale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 0
            ((batteryLevel / batteryScale) * 100).toInt()
        } catch (e: Exception) {
            0
        }
    }

    private fun trackCaptureEvent() {
        val elapsedMillis = System.currentTimeMillis() - startTimeMillis
        // Current level minus the start level, so a battery that went from 80 to 75 during the
        // session reports -5.
        val batteryDrain = batteryLevel() - batteryLevelAtStart
        AnalyticsTracker.getInstance().logSession(
            elapsedMillis,
            batteryDrain,
            signalStrength,
            getString(R.string.ecg_session_captured_event)
        )
    }

    private fun reloadOrdersIfEmpty() {
        // Refills the adapter only when it has no rows, and setOrders then also shows the list
        // unless an order was just picked.
        if (binding?.ordersRecyclerView?.adapter?.itemCount?.equals(0) == true) {
            setOrders(patientViewModel.getOrdersLiveData().value)
        }
    }

    /**
     * Replaces all adapter rows and then shows the list. Right after a selection, orderSelected is
     * true: fillFormFromOrder's setText fires a filter pass that ends here, the list stays hidden
     * and the flag resets, so later calls show the list again.
     */
    private fun setOrders(orders: List<Orders>?) {
        ordersAdapter?.let { adapter ->
            adapter.clearOrders()
            orders?.let { adapter.appendOrders(it) }
        }
        val shouldShow = !orderSelected
        if (orderSelected) orderSelected = false
        updateOrdersList(shouldShow)
    }

    /**
     * Scrolls back to the first row by default, even when the list is being hidden.
     */
    private fun updateOrdersList(shouldShow: Boolean, scrollToFirst: Boolean? = true) {
        binding?.ordersRecyclerView?.visibility = if (shouldShow) View.VISIBLE else View.GONE
        if (scrollToFirst == true)
            binding?.ordersRecyclerView?.smoothScrollToPosition(0)
    }

    override fun onOrderSelected(order: Orders) {
        // Set before the form is filled so the filter pass started by the phone field's text
        // change does not reopen the list.
        orderSelected = true
        fillFormFromOrder(order)
        updateOrdersList(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the scanner started with request code 1 and a successful result. Codes
        // longer than 30 characters are rejected with a toast, so a 31-character code logs the
        // not-supported event. A null code returns without logging; any other code sets the
        // patient id and the phone field text and logs success.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val scannedCode = data.getStringExtra("ScannedCode")
            Log.d("CODE_SCAN", "onActivityResult $scannedCode")
            val eventName = if (!scannedCode.isNullOrEmpty() && scannedCode.length > 30) {
                Toast.makeText(this, getString(R.string.code_format_not_supported), Toast.LENGTH_SHORT).show()
                getString(R.string.scan_code_not_supported_event)
            } else {
                Log.d("CODE_SCAN", "Scanned code sent back $scannedCode")
                if (scannedCode == null) return
                patientViewModel.setPatientId(scannedCode)
                binding?.phoneEditText?.setText(scannedCode)
                Toast.makeText(this, getString(R.string.code_scanned_successfully), Toast.LENGTH_SHORT).show()
                getString(R.string.scan_code_successful_event)
            }
            trackEvent(eventName)
        }
    }

    /**
     * True when any of the six observables holds a non-null, non-empty string; notes counts, and
     * it holds the chosen gender name.
     */
    private fun hasAnyInput(): Boolean {
        with(patientViewModel) {
            val fields = listOf(
                getFirstName(),
                getPatientId(),
                getPhoneNumber(),
                getNotes(),
                getLastName(),
                getEmail()
            )
            return fields.any { !it.get().isNullOrEmpty() }
        }
    }

    /**
     * Converts GSM strength from its 0 to 31 scale into dBm with 2 × value − 113, so 20 gives −73;
     * 99, which marks an unknown value, is stored unchanged, and non-GSM signals use cdmaDbm
     * directly.
     */
    inner class SignalStrengthListener : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
            super.onSignalStrengthsChanged(signalStrength)
            this@PatientDetailsActivity.signalStrength = if (signalStrength.isGsm) {
                if (signalStrength.gsmSignalStrength != 99) {
                    signalStrength.gsmSignalStrength * 2 - 113
                } else {
                    signalStrength.gsmSignalStrength
                }
            } else {
                signalStrength.cdmaDbm
            }
        }
    }

}
