package com.norvatra.clinics.doctor.ui

import analytics.AnalyticsTracker
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import app.ecg3.SessionAwareActivity
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.State
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils
import input.RemoteKey
import java.io.File
import java.util.Calendar
import listeners.KeyListener
import listeners.ReferralListener
import listeners.ResponseListener
import listeners.RiskReportListener
import org.json.JSONObject
import plan.SelectivePlanType
import app.prefs.SessionPrefs
import app.receiver.EcgStatusReceiver
import app.resources.ViewIds
import support.DisplayUtils
import app.support.EcgEchoHolder
import support.EventLogger
import app.support.KeyActionHandler
import support.NavigationHelper
import app.support.ScreenHelper
import viewmodel.LazyViewModel

class EcgDetailActivity : SessionAwareActivity(), CallBack, View.OnFocusChangeListener, View.OnTouchListener,
    RiskReportListener, KeyListener, ReferralListener, ResponseListener {

    private var newEcgReceiver = EcgStatusReceiver()

    private var iconLoading: Drawable? = null
    private var iconPlay: Drawable? = null
    private var iconPause: Drawable? = null
    private var diagnosisDialogShowing = false
    private var isExternalActionLaunched = false
    private var ecg: Ecg? = null
    private var user: UserBean? = SessionPrefs.instance.user
    private var ecgImagePath = ""
    private var alertDialog: AlertDialog? = null
    private var hasFocus = false
    private var isLoadFromLocal = false
    private var needsRefresh = false
    private var isFromIntent = false
    private var isDialogShown = false
    private var referredBy: String? = null
    private var doctorDiagnosisRequested: Boolean? = null
    private var dialogRequested: Boolean? = null
    private var actionListener: KeyActionHandler? = null

    private val diagnosisRequestCode: Int
    private val editPatientRequestCode: Int
    private val diagnosisKey: String
    private val lvefDialogKey: String
    private val bluetoothAdapterLazy: LazyViewModel
    private val bluetoothReceiver: BroadcastReceiver

    private fun resetViewReportStyle() {
        findViewById<Button>(ViewIds.buttonViewReport).tag = ""
        findViewById<Button>(ViewIds.buttonViewReport).setCompoundDrawablesWithIntrinsicBounds(
            iconPause, null, null, null
        )
        findViewById<Button>(ViewIds.buttonViewReport).setBackgroundColor(Color.WHITE)
        findViewById<Button>(ViewIds.buttonViewReport).setTextColor(
            ContextCompat.getColor(
                this, R.color.colorDarkGrey
            )
        )
    }

    fun logEvent(name: String) {
        EventLogger.getInstance().logEvent(name)
    }

    fun sharePdf(localFilePath: String, showName: CharSequence) {
        isExternalActionLaunched = true
        // The authority string must match a FileProvider declared for this app, or getUriForFile
        // throws.
        val uriForFile = FileProvider.getUriForFile(this, "com.norvatra.clinics.doctor", File(localFilePath))
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile)

        // Optional patient fields are only added when they hold more than whitespace
        val nameLine = if (ecg?.patientName != null && ecg?.patientName?.trim() != "") {
            "<br>" + getString(R.string.text_name) + ": " + ecg?.patientName
        } else {
            ""
        }
        val diagnosisLine = if (ecg?.diagnosis != null && ecg?.diagnosis?.trim() != "") {
            "<br>" + getString(R.string.label_diagnosis) + ": " + ecg?.diagnosis
        } else {
            ""
        }
        val contactLine = if (ecg?.patientContact != null && ecg?.patientContact?.trim() != "") {
            "<br>" + getString(R.string.label_contact_number) + ": " + ecg?.patientContact
        } else {
            ""
        }
        val emailLine = if (ecg?.patientEmail != null && ecg?.patientEmail?.trim() != "") {
            "<br>" + getString(R.string.label_contact_email) + ": " + ecg?.patientEmail
        } else {
            ""
        }
        // The body is HTML converted with HtmlCompat, e.g. "Age: 45<br>Gender: …" followed by only
        // the non-blank optional lines.
        val body = "<strong>" + getString(R.string.text_patient_details) + "</strong><br><br>" +
                getString(R.string.text_age) + ": " + ecg?.age + "<br>" +
                getString(R.string.text_gender) + ": " + DisplayUtils.genderText(this, ecg?.sex) +
                nameLine + diagnosisLine + contactLine + emailLine + "<br>"

        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.text_norvatra_offline) + ecg?.patientid + "(ID)"
        )
        intent.putExtra("com.norvatra.clinics.doctor", 3)
        intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_LEGACY))
        intent.type = "application/pdf"
        startActivity(Intent.createChooser(intent, showName))
        // The sharing flag is set once the chooser has been started.
        BelraVexApplication.setSharingInProgress(true)
    }

    override fun requestAiRiskReport() {
        // The LVEF dialog flag is reset before the status check, so the check starts without a
        // pending dialog.
        dialogRequested = false
        updateRequestButton(State.REQUESTING)
        checkLvefStatus()
        logEvent(getString(R.string.request_ai_risk_assessment_report_event))
    }

    override fun onEvent(key: RemoteKey) {
        // Keys are dropped while the share chooser is open; sharePdf sets this flag and onResume
        // clears it.
        if (isExternalActionLaunched) {
            return
        }

        if (hasFocus) {
            if (diagnosisDialogShowing.not()) {
                when (key) {
                    RemoteKey.LEFT_ARROW -> moveFocusPortrait()
                    RemoteKey.RIGHT_ARROW -> updatePortraitState()
                    RemoteKey.OK -> onBottomActionClick()
                    RemoteKey.START_ECG -> onBottomActionClick()
                    RemoteKey.UP_ARROW -> updateLandscapeState()
                    RemoteKey.DOWN_ARROW -> moveFocusLandscape()
                    RemoteKey.ESC -> {
                        actionListener?.onKeyHandled()
                        onBackPressed()
                    }

                    else -> actionListener?.onKeyIgnored()
                }
            } else {
                // While the diagnosis dialog is showing, only ESC gets through, and it cancels the
                // dialog.
                if (key == RemoteKey.ESC) {
                    alertDialog?.cancel()
                    actionListener?.onKeyHandled()
                } else {
                    actionListener?.onKeyIgnored()
                }
            }
        } else {
            if (diagnosisDialogShowing.not()) {
                actionListener?.onKeyHandled()
                updateSubmitFocus(true)
            } else {
                if (key == RemoteKey.ESC) {
                    alertDialog?.cancel()
                    actionListener?.onKeyHandled()
                } else {
                    actionListener?.onKeyIgnored()
                }
            }
        }
    }

    override fun failureResponse(jsonResponse: String, errorResponse: Int, statusCode: Int) {
        // Codes listed with an empty or non-returning branch fall through to the snackbar at the
        // end; every branch that returns skips it.
        when (errorResponse) {
            // These codes, including the fetch code 560005, only show the raw response text.
            560005, 5600024, 5600025 -> {
            }

            5600031 -> {
                updateRequestButton(State.REQUEST)
            }

            5600017 -> {
                hideOverlays()
            }

            5600026 -> {
                Utils.showSnackbarDefault(
                    findViewById<ImageView>(ViewIds.imageSnackbarAnchor),
                    jsonResponse,
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
                toggleRetryButton()
                showApiFailure()
                return
            }

            560028 -> {
                applyReferredBy(false)
            }

            560029 -> {
                try {
                    val reader = JSONObject(jsonResponse)
                    // The "code" field selects a plan dialog; any other code shows the "message"
                    // field instead.
                    when (reader.optString("code")) {
                        SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_UNAVAILABLE.name -> this.showInfoDialog(
                            SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_UNAVAILABLE.title,
                            SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_UNAVAILABLE.message
                        )

                        SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_FULLY_CONSUMED.name -> this.showInfoDialog(
                            SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_FULLY_CONSUMED.title,
                            SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_FULLY_CONSUMED.message
                        )

                        else -> {
                            val message = reader.optString("message")
                            Utils.showSnackbarDefault(
                                findViewById<ImageView>(ViewIds.imageSnackbarAnchor),
                                message,
                                ContextCompat.getColor(this, R.color.colorAbnormal)
                            )
                        }
                    }
                } catch (e: Exception) {
                    Utils.showSnackbarDefault(
                        findViewById<ImageView>(ViewIds.imageSnackbarAnchor),
                        jsonResponse,
                        ContextCompat.getColor(this, R.color.colorAbnormal)
                    )
                }
                // The request button is set up again and the request flag cleared whether or not
                // the JSON parsed.
                setupRequestDoctorButton()
                doctorDiagnosisRequested = false
                return
            }

            5600027 -> {
                // A snackbar is shown only when a dialog had been shown, and the flag is cleared
                // so it is shown once; otherwise the error is silent.
                if (isDialogShown) {
                    isDialogShown = false
                } else {
                    return
                }
            }

            5600030 -> return

            else -> {
                loadEcgImage(false, true)
                return
            }
        }
        Utils.showSnackbarDefault(
            findViewById<ImageView>(ViewIds.imageSnackbarAnchor),
            jsonResponse,
            ContextCompat.getColor(this, R.color.colorAbnormal)
        )
    }

    override fun onReferredByChanged(referredByName: String) {
        val params = RequestParams()
        params.add("referredBy", referredByName)
        updateReferredBy(params)
        referredBy = referredByName
    }

    fun fetchEcg() {
        NetworkClient.getMethod(
            this,
            this,
            "ecg/" + ecg?.ecgid + "?timestamp=" + Calendar.getInstance().timeInMillis,
            560005,
            user,
            Ecg::class.java
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Android calls onActivityResult before onResume, so the holder is read here before
        // onResume clears it.
        if (requestCode == diagnosisRequestCode && resultCode == RESULT_OK && intent != null) {
            try {
                val ecg = EcgEchoHolder.getInstance().ecg
                // The holder is emptied after reading so a later result cannot pick up the same
                // ecg.
                EcgEchoHolder.getInstance().ecg = null
                // The returned ecg goes through the normal success path under code 560016, as if
                // it came from the network.
                successResponse(ecg, 560016, 200)
            } catch (e: Exception) {
                Log.d("Error", "" + e.localizedMessage)
            }
        } else if (requestCode == editPatientRequestCode && resultCode == RESULT_OK) {
            ecg?.let { ecg ->
                if (isUploadFailed(ecg)) {
                    // After a patient edit, a failed upload is retried by clicking the retry
                    // button in code.
                    findViewById<Button>(ViewIds.buttonRetryUpload).performClick()
                }
            }
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            // Nothing is applied when no ecg is loaded.
            ecg?.apply {
                val changedEcg = EcgEchoHolder.getInstance().ecg
                referredBy = changedEcg?.referredBy
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent(this, EcgListActivity::class.java)
        // CLEAR_TOP brings an existing list screen forward and removes the screens above it, so
        // going back does not stack another copy.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        NavigationHelper.finishActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.configure(this)
        setContentView(R.layout.activity_ecg)

        isFromIntent = restoreSavedState(savedInstanceState)

        val intent = intent
        intent?.let {
            // Without the extra, the id defaults to 0 and the notification with id 0 is cancelled.
            val notificationId = intent.getIntExtra("NOTIFICATION_ID", 0)
            NotificationManagerCompat.from(this).cancel(null, notificationId)
            AnalyticsTracker.onNotificationOpened()
        }
        initViews()
        setupClickListeners()
    }


    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onFocusChange(view: View?, b: Boolean) {
        if (view is Button) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            // Only one of the two buttons keeps focus; its "focused" tag tells onTouch to
            // highlight it on ACTION_UP.
            if (findViewById<Button>(ViewIds.buttonViewReport).hasFocus()) {
                findViewById<Button>(ViewIds.buttonViewReport).tag = "focused"
                findViewById<Button>(ViewIds.buttonShare).clearFocus()
                resetConfirmButton()
            } else if (findViewById<Button>(ViewIds.buttonShare).hasFocus()) {
                findViewById<Button>(ViewIds.buttonShare).tag = "focused"
                findViewById<Button>(ViewIds.buttonViewReport).clearFocus()
                resetViewReportStyle()
            }
        }
    }

    override fun onPause() {
        cancelTimers()
        findViewById<ConstraintLayout>(ViewIds.layoutOverlay)?.visibility = View.GONE
        dismissDialogs()
        // The key handler is released here and a new one is created in onResume, so keys are not
        // handled while paused.
        actionListener?.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the share chooser or another external screen re-enables remote key
        // handling.
        isExternalActionLaunched = false
        actionListener = KeyActionHandler(this)
        // Any ecg left in the holder is cleared once onActivityResult has used it.
        EcgEchoHolder.getInstance().clear()
        refreshEcgData()

        val prefs = SessionPrefs.instance
        // The user is reloaded on every resume and replaces the value read when the activity was
        // created.
        user = prefs.user

        user?.centerId?.let {
            val centerId = it.toInt()
            val doctorId = user?.doctorId
            Utils.setCrashlyticsUserKeys(centerId, doctorId)
        }

        registerReceiver(
            broadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        checkBluetoothPrintSupport()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("shareButtonTag", findViewById<Button>(ViewIds.buttonShare).tag?.toString() ?: "")
        outState.putString(
            "newECGButtonTag", findViewById<Button>(ViewIds.buttonViewReport).tag?.toString() ?: ""
        )
        outState.putParcelable("Ecg", ecg)
        outState.putString("ecgImage", ecgImagePath)
        outState.putBoolean("startUpload", needsRefresh)
        outState.putBoolean("isLoadFromLocal", isLoadFromLocal)

        // Each optional flag is written only when set, so a null state is saved as a missing key
        // rather than as false.
        doctorDiagnosisRequested?.let {
            outState.putBoolean(diagnosisKey, it)
        }
        dialogRequested?.let {
            outState.putBoolean(lvefDialogKey, it)
        }

    }


    override fun onStart() {
        super.onStart()
        val intentFilter1 = IntentFilter()
        intentFilter1.addAction("KEY_NEW_ECG_ARRIVED")
        // On API 33 and later the overload with an export flag is used. RECEIVER_EXPORTED lets
        // broadcasts from other apps reach these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                newEcgReceiver, intentFilter1, RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(newEcgReceiver, intentFilter1)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                bluetoothReceiver, createBluetoothIntentFilter(), RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(bluetoothReceiver, createBluetoothIntentFilter())
        }
    }

    /**
     * These receivers are registered in onStart and unregistered here, so each register is paired
     * with one unregister.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(bluetoothReceiver)
        unregisterReceiver(newEcgReceiver)
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {

        if (view is Button) {


            // ACTION_DOWN gives pressed styling; ACTION_UP either highlights the button or
            // restores its style, depending on whether it is the selected one.
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                when (view.id) {
                    R.id.button_view_report -> {
                        findViewById<Button>(ViewIds.buttonViewReport)
                            .setCompoundDrawablesWithIntrinsicBounds(iconPlay, null, null, null)
                        findViewById<Button>(ViewIds.buttonViewReport).setBackgroundColor(
                            ContextCompat.getColor(
                                this, R.color.colorGrey
                            )
                        )
                        findViewById<Button>(ViewIds.buttonViewReport).setTextColor(Color.WHITE)
                    }

                    R.id.button_share -> {
                        findViewById<Button>(ViewIds.buttonShare)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                iconLoading, null, null, null
                            )
                        findViewById<Button>(ViewIds.buttonShare).setBackgroundColor(
                            ContextCompat.getColor(
                                this, R.color.colorGrey
                            )
                        )
                        findViewById<Button>(ViewIds.buttonShare).setTextColor(Color.WHITE)
                    }
                }
            } else if (event != null && event.action == MotionEvent.ACTION_UP) {
                // The tag set in onFocusChange counts as selected even if the button has lost
                // focus since.
                if (view.tag == "focused" || view.hasFocus()) {
                    when (view.getId()) {
                        R.id.button_view_report -> highlightNewEcgButton()
                        R.id.button_share -> highlightShareButton()
                    }
                } else {
                    when (view.getId()) {
                        R.id.button_view_report -> resetViewReportStyle()
                        R.id.button_share -> resetConfirmButton()
                    }
                }
            }
        }

        // Returning false leaves the event unconsumed, so the button's normal click handling still
        // runs.
        return false
    }


}
