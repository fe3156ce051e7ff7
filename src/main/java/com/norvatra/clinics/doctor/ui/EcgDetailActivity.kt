/*
 * Shows one ECG case to a doctor: patient details, a status badge, vitals, the ECG image, LVEF
 * risk-report state, and actions such as share, view report, Bluetooth print, prioritize, request
 * a doctor diagnosis, manual submission and stopping the auto-submission timer. In onCreate,
 * handleBundleData picks the Ecg from saved state, from the intent bundle, or builds one from an
 * id alone. onResume calls refreshEcgData, which reads an offline ECG from EcgUploadCache, shows a
 * restored one as is, or shows the given one and fetches it again from the server. Server replies
 * come back through successResponse and failureResponse, matched by request id; an Ecg reply
 * replaces the field and runs populateEcgDetails and displayEcgImage again. Remote-key navigation
 * in onEvent depends on the "focused" tags that the highlight methods put on the share button, the
 * view-report button and the status layout.
 */
package com.norvatra.clinics.doctor.ui

import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bluetooth.BluetoothStateReceiver
import app.bluetooth2.PrintUtil
import app.bluetooth2.requestBluetoothPermissions
import app.databinding.CautionDialogBinding
import app.dialog2.LvefRequestDialog
import app.dialog2.ReferredByDialog
import app.dialog2.RetryDialog
import app.ecg3.EcgReportDialogFragment
import app.ecg3.EcgShareReportDialog
import app.ecg3.ReloginActivity
import app.image.ImageSaver
import app.prefs.SessionPrefs
import app.printer.PrinterConfigStore
import app.receiver.EcgStatusReceiver
import app.support.AnalyticsTracker
import app.support.BroadcastData
import app.support.DateUtil
import app.support.DeviceUtils
import app.support.EcgEchoHolder
import app.support.KeyActionHandler
import app.support.SampleReportSender
import app.support.ScreenHelper
import app.support.TaggedValue
import app.telvodex.EcgListCache
import app.telvodex.EcgUploadCache
import c6.EcgTag
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.ViewReportActivity
import com.norvatra.clinics.doctor.adapterinterface.LvefRequestListener
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.LvefAssessmentStatus
import com.norvatra.clinics.doctor.bean.LvefReport
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.ReportType
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.RetryApiInfoResponse
import com.norvatra.clinics.doctor.bean.RetryApiResponse
import com.norvatra.clinics.doctor.bean.State
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.buildText
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.service.ECGUploadService
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.editVitals.EditPatientVitalsActivity
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import connection.PrinterConnection
import echo.vitals.VitalsAdapter
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Callback
import listeners.KeyListener
import listeners.ReferralListener
import listeners.RiskReportListener
import org.json.JSONException
import org.json.JSONObject
import plan.SelectivePlanType
import remote.RemoteKey

/**
 * The interfaces tie the screen to its collaborators: CallBack receives NetworkClient replies, the
 * focus and touch listeners restyle the two bottom buttons, KeyListener delivers remote keys to
 * onEvent, ReferralListener delivers a new referrer name, and LvefRequestListener reports whether
 * the LVEF request dialog was confirmed or cancelled.
 */
class EcgDetailActivity : ReloginActivity(), CallBack, View.OnFocusChangeListener, View.OnTouchListener,
    RiskReportListener, KeyListener, ReferralListener, LvefRequestListener {

    /**
     * The status labels are read from resources in initViews. isDiagnosisAvailable and
     * onStatusCheckClick compare ecgStatusTV's text with these strings, so the badge text must be
     * set from the same values for those checks to match.
     */
    private lateinit var textCritical: String
    private lateinit var textAbnormal: String
    private lateinit var textSkipped: String
    private lateinit var textErred: String
    private lateinit var textNotYetDiagnosed: String
    private lateinit var textNormal: String
    private var statusText: String? = null
    private var diagnosisText: String? = null
    private var messageText: String? = null

    private lateinit var textPacemaker: String
    private lateinit var textNotYetSubmitted: String
    private lateinit var textAcquisitionFailed: String
    private lateinit var textAutoSubmission: String
    private lateinit var textSubmitting: String

    private var abnormalCircleDrawable: Drawable? = null
    private var drawableCritical: Drawable? = null
    private var defaultDrawable: Drawable? = null
    private var drawableNormal: Drawable? = null
    private var criticalDrawable: Drawable? = null
    private var drawableError: Drawable? = null
    private var abnormalBackgroundDrawable: Drawable? = null
    private var criticalBackgroundDrawable: Drawable? = null
    private var pendingBackgroundDrawable: Drawable? = null
    private var drawableDone: Drawable? = null
    private var drawablePending: Drawable? = null
    /**
     * iconLoading and iconDefault are the white and dark share icons, and iconPlay and iconPause
     * are the white and dark PDF icons. The white one is used while a button is highlighted or
     * pressed, the dark one in the plain style.
     */
    private var iconLoading: Drawable? = null
    private var iconDefault: Drawable? = null
    private var iconAlert: Drawable? = null
    private var drawableFallback: Drawable? = null
    private var iconPlay: Drawable? = null
    private var iconPause: Drawable? = null
    private var highlightDrawable: Drawable? = null

    /**
     * True while the AlertDialog from showDiagnosisDialog is open. onEvent then accepts only ESC.
     * The flag is cleared only by the dialog's cancel listener, so the dialog has to be closed by
     * cancelling it.
     */
    private var diagnosisDialogShowing: Boolean = false

    /**
     * Set just before the dialer, the email chooser or the share chooser is opened, and cleared in
     * onResume. While it is set, onEvent drops every key without reporting it to actionListener.
     */
    private var isExternalActionLaunched: Boolean = false
    /**
     * Whether one of the bottom controls holds the remote-key highlight. While it is false, the
     * first key press only places the highlight, through updateSubmitFocus(true).
     */
    private var hasFocus = false
    private var alertDialog: AlertDialog? = null
    private var newEcgReceiver = EcgStatusReceiver()
    /**
     * True when the ECG is read from the offline upload cache by localEcgId instead of the server.
     * It is cleared when an upload succeeds or when the cache shows that a server id already
     * exists.
     */
    private var isLoadFromLocal: Boolean = false
    private var localEcgId: String = ""
    /**
     * Despite its name, this flag requests an upload. It comes from the "startUpload" extra or
     * saved state, refreshEcgData calls startEcgUpload when it is set, and startEcgUpload and the
     * upload receiver clear it.
     */
    private var needsRefresh: Boolean = false
    /**
     * Holds handleBundleData's result, which is true only when the Ecg came back from saved
     * instance state. refreshEcgData then shows it without a server fetch and resets the flag, so
     * later resumes fetch again.
     */
    private var isFromIntent: Boolean = false
    /**
     * Request code for EditPatientVitalsActivity. Its result makes onActivityResult read the
     * edited Ecg from EcgEchoHolder. editPatientRequestCode (998) serves
     * PatientDetailsUpdateActivity, and 121 serves the landscape patient-details screen.
     */
    private val diagnosisRequestCode = 999
    private val editPatientRequestCode = 998
    /**
     * countDownTimer runs the "available after" countdown of the prioritize label, and
     * countDownTimer2 runs the auto-submission countdown text. onPause cancels both.
     */
    private var countDownTimer: EcgCountdownTimer? = null
    /**
     * Set by the status-check button. The next patient-API status reply (5600027) then opens a
     * RetryDialog, and a failure shows a snackbar. Status requests made without it only update the
     * badge and fail silently.
     */
    private var isDialogShown: Boolean = false
    /**
     * The last name sent by onReferredByChanged. applyReferredBy copies it to the screen and to
     * the Ecg only after the server confirms the change.
     */
    private var referredBy: String? = null
    private var presenter: ReferredByDialog? = null
    /**
     * Despite its name, this holds the RetryDialog opened from a status reply, so that onPause can
     * dismiss it.
     */
    private var referredByDialog: RetryDialog? = null
    /**
     * True while a server fetch started by refreshEcgData is pending. populateEcgDetails skips
     * updateDiagnosisViews while it is set, and the Ecg reply clears it before populating again.
     */
    private var isAutoLoaded = false
    /**
     * Kept nullable so that "never requested" is not written to saved state.
     * showDoctorDiagnosisRequested sets it to true and a 560029 failure sets it to false.
     * updateDiagnosisViews re-applies the requested look while it is true.
     */
    private var doctorDiagnosisRequested: Boolean? = null
    /**
     * True from a tap on the LVEF button until the dialog is confirmed or cancelled. It is saved
     * with the instance state, so updateLvefViews reopens the dialog after the screen is
     * recreated.
     */
    private var dialogRequested: Boolean? = null
    private var ecg: Ecg? = null
    private var dialog: Dialog? = null
    /**
     * Created in onResume and released in onPause. Each key branch in onEvent and in the
     * focus-move helpers reports onKeyHandled or onKeyIgnored to it.
     */
    private var actionListener: KeyActionHandler? = null
    private var countDownTimer2: CountdownTextTimer? = null

    /**
     * bottomSheet is the dialog opened by the LVEF button and is dismissed in onPause. infoDialog
     * is the copy reopened by updateLvefViews and is dismissed in onDestroy.
     */
    private var bottomSheet: LvefRequestDialog? = null
    private var infoDialog: LvefRequestDialog? = null
    /**
     * isBluetoothReady is set by enableBluetoothPrint and cleared by resetPrintButton. isPrinting
     * is written only through setReportLoading, and onPrintClick2 starts a print only while both
     * isBusy and isPrinting are false.
     */
    private var isBluetoothReady = false
    private var isPrinting = false
    private var isBusy = false
    private var isThermalPrintingInProgress = false

    /**
     * Read once when the activity is built and read again in each onResume. Every NetworkClient
     * call in this class passes it along.
     */
    private var user: UserBean? = SessionPrefs.getUser()
    /**
     * Absolute path of the ECG PNG on screen, or empty until one is found. onImageClick opens it,
     * the share dialog receives it, and it survives recreation through saved state.
     */
    private var ecgImagePath = ""
    private val diagnosisKey = "requestedDoctorDiagnosis"
    private val lvefDialogKey = "requestLvefReportDialog"

    /**
     * The adapter is looked up on first use in checkBluetoothPrintSupport, not at construction,
     * because system services are not available before the activity has a context.
     */
    private val bluetoothAdapterLazy: Lazy<BluetoothAdapter> = lazy {
        getSystemService(BluetoothManager::class.java).adapter
    }

    /**
     * One receiver instance, whose callback runs checkBluetoothPrintSupport again whenever the
     * Bluetooth state changes. It is registered in each onResume and unregistered in onDestroy.
     */
    private val broadcastReceiverLazy: Lazy<BroadcastReceiver> = lazy {
        BluetoothStateReceiver(BluetoothEnableCallback(this))
    }

    /**
     * Drives PrintStatusTask. A cancelled java.util.Timer cannot schedule again, so the
     * printer-connect success path replaces it with a new Timer.
     */
    private var timer = Timer()

    /**
     * Filled from the external patient-id reply (5600030). Items that are not Orders are dropped.
     */
    private var orders = ArrayList<Orders>()

    /**
     * Backing map for findCachedViewById, keyed by view resource id. Only views that were found
     * are stored.
     */
    var viewCache2: MutableMap<Int, View> = HashMap()

    /**
     * This receiver tracks upload results. It acts only on broadcasts whose
     * DATA_ECG_LOCAL_ID matches this screen's local ECG id, so results for other ECGs are ignored.
     */
    private val uploadReceiver = object : BroadcastReceiver() {
        // On success the server id is stored and isEcgUploaded is set to "", which
        // populateEcgDetails treats as an uploaded ECG. Clearing isLoadFromLocal makes the next
        // refreshEcgData fetch by that server id instead of reading the offline cache.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val localId = intent.getStringExtra("DATA_ECG_LOCAL_ID")

            // localEcgId is a non-null String, so a broadcast whose extra is missing (null) never
            // matches and is ignored.
            if (localId == EcgDetailActivity.getLocalId(this@EcgDetailActivity)) {
                if ("UPLOAD_SUCCESS" == action) {
                    val value = intent.getStringExtra("DATA_ECG_ID")

                    // needsRefresh is cleared in both branches so that a later refreshEcgData does
                    // not start the same upload again.
                    EcgDetailActivity.setNeedsRefresh(this@EcgDetailActivity, false)
                    getEcg()?.ecgid = value
                    getEcg()?.isEcgUploaded = ""
                    EcgDetailActivity.setHasJsonEcg(this@EcgDetailActivity, false)

                    showOfflineEcgSent()
                    return
                }

                if ("UPLOAD_FAILED" == action) {
                    EcgDetailActivity.setNeedsRefresh(this@EcgDetailActivity, false)

                    showUploadFailed()

                    // "NOT_UPLOADED" makes populateEcgDetails show the failed state, and it lets
                    // OK on the status layout start the upload again.
                    getEcg()?.isEcgUploaded = "NOT_UPLOADED"
                }
            }
        }
    }

    /**
     * Hands the bitmap and the open printer connection to PrintUtil.printImage. The success
     * callback clears isPrinting only when the result text equals "Image sent for printing"
     * exactly. The error callback also stops the status timer and shows the error in
     * printStatusText.
     */
    private suspend fun printWithBluetooth(
        printer: PrinterConnection,
        image: Bitmap
    ) {
        PrintUtil.printImage(
            printer, image,
            { resultMessage ->
                if (resultMessage == "Image sent for printing") {
                    Log.d(
                        "PRINTIMAGE",
                        "Print complete: isThermalPrintingInProgress = false"
                    )
                    setReportLoading(this, false)
                }
            },
            { errorMessage ->
                timer.cancel()
                Log.d(
                    "PRINTIMAGE",
                    "PrintImage OnError: isThermalPrintingInProgress = false"
                )
                setReportLoading(this, false)
                showMessage(errorMessage)
            },
            applicationContext
        )
    }

    /**
     * Keeps the print status shown while printing and hides it once the countdown runs out.
     */
    class PrintStatusTask(
        private val activity: EcgDetailActivity
    ) : TimerTask() {
        /**
         * Counts down once per run. With the 1000 ms delay and period used in bluetoothPrint, the
         * eleventh run, about 11 s after the schedule call, sees 0, cancels the timer and hides
         * the label.
         */
        private var remainingTicks = 10

        override fun run() {
            activity.runOnUiThread { updatePrintStatus() }
        }

        private fun updatePrintStatus() {
            val statusId = R.id.printStatusText
            // Each run rewrites the label with "Printing started" when other text has replaced it.
            // Through showMessage, this also makes the label visible again.
            if ((activity.findCachedViewById(statusId) as TextView).text != "Printing started") {
                activity.showMessage("Printing started")
            }
            if (remainingTicks == 0) {
                activity.timer.cancel()
                (activity.findCachedViewById(statusId) as TextView).visibility = View.INVISIBLE
            }
            remainingTicks--
        }
    }

    /**
     * BluetoothStateReceiver invokes this callback with the adapter's on/off flag. The flag is
     * only logged, and refreshContent runs checkBluetoothPrintSupport, which either enables
     * printing or sets the button back to opening the printer settings.
     */
    private class BluetoothEnableCallback(
        private val activity: EcgDetailActivity
    ) : (Boolean) -> Unit {
        override fun invoke(isEnabled: Boolean) {
            Log.e("TAG", "isEnable : $isEnabled")
            refreshContent(activity)
        }
    }

    private fun printIncompleteCleanup() {
        Log.d(
            "PRINTIMAGE",
            "Print Incomplete: isThermalPrintingInProgress = false"
        )
        setReportLoading(this, false)
        timer.cancel()
        showMessage("Print incomplete. Retry Printing")
    }

    private fun printIncompleteRetry() {
        Log.d(
            "PRINTIMAGE",
            "Print Incomplete: isThermalPrintingInProgress = false"
        )
        setReportLoading(this, false)
        timer.cancel()
        showMessage("Print incomplete. Retry Printing")
    }

    private suspend fun printBitmapCoroutine(currentBitmap: Ref.ObjectRef<Bitmap?>) {
        bluetoothPrint(currentBitmap.element!!)
    }



    /**
     * Handles RIGHT_ARROW in portrait. When the view-report button is highlighted and the share
     * button is enabled, the highlight moves to share. Any other case reports the key as ignored.
     * In landscape nothing happens and nothing is reported.
     */
    private fun updatePortraitState() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (findViewById<Button>(R.id.button_view_report).tag == "focused"
                && findViewById<Button>(R.id.button_share).isEnabled) {
                if (actionListener != null) {
                    actionListener!!.onKeyHandled()
                }

                resetViewReportStyle()
                highlightShareButton()
                return
            }

            if (actionListener != null) {
                actionListener!!.onKeyIgnored()
            }
        }
    }

    /**
     * Restores the share button's plain style and clears its "focused" tag. -0x1 is the ARGB int
     * for opaque white, the same as the Color.WHITE used for the other button.
     */
    private fun resetConfirmButton() {
        findViewById<Button>(R.id.button_share).tag = ""
        findViewById<Button>(R.id.button_share).setCompoundDrawablesWithIntrinsicBounds(iconDefault, null, null, null)
        findViewById<Button>(R.id.button_share).setBackgroundColor(-0x1)
        findViewById<Button>(R.id.button_share).setTextColor(ContextCompat.getColor(this,
            R.color.colorDarkGrey
        ))
    }

    /**
     * Handles UP_ARROW in landscape. From share, the highlight moves up to the status layout if a
     * diagnosis is shown. From view report, it moves to share if share is enabled, otherwise to
     * the status layout if a diagnosis is shown. Every other case is reported as ignored.
     */
    private fun updateLandscapeState() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val diagnosisButton = findViewById<Button>(R.id.button_share)
            when {
                diagnosisButton.tag == "focused" -> if (isDiagnosisAvailable()) {
                    if (actionListener != null) {
                        actionListener!!.onKeyHandled()
                    }

                    setFocusedBackground()
                    resetConfirmButton()
                } else {
                    if (actionListener == null) {
                        return
                    }
                    actionListener!!.onKeyIgnored()
                }
                findViewById<Button>(R.id.button_view_report).tag == "focused" -> when {
                    findViewById<Button>(R.id.button_share).isEnabled -> {
                        if (actionListener != null) {
                            actionListener!!.onKeyHandled()
                        }

                        resetViewReportStyle()
                        highlightShareButton()
                    }
                    isDiagnosisAvailable() -> {
                        if (actionListener != null) {
                            actionListener!!.onKeyHandled()
                        }

                        setFocusedBackground()
                        resetViewReportStyle()
                    }
                    else -> if (actionListener != null) {
                        actionListener!!.onKeyIgnored()
                    }
                }
                else -> if (actionListener != null) {
                    actionListener!!.onKeyIgnored()
                }
            }
        }
    }


    /**
     * POST with request id 560029. On success the button shows "requested". On failure the code
     * field chooses a plan dialog or a snackbar, and the button is reset.
     */
    private fun requestDoctorDiagnosis() {
        NetworkClient.postMethod(this, this,
            "ecg/" + ecg?.ecgid + "/request-doctor-diagnosis",
            560029,
            user,
            ResponseModel::class.java,
            null
        )
    }

    private fun hideOverlays() {
        findViewById<View?>(R.id.content_load_pending_submission)?.visibility = View.GONE
        findViewById<ConstraintLayout?>(R.id.abnormalTextLayout)?.visibility = View.GONE
    }

    /**
     * Used by the 560029 failure branch to show a plan-type title and message. The window
     * background is made transparent so that only the layout's own shape shows.
     */
    private fun showInfoDialog(s1: String, s2: String) {
        val dialog = Dialog(this@EcgDetailActivity).apply {
            setContentView(R.layout.info_dialogue)
            setCanceledOnTouchOutside(true)

            window?.setBackgroundDrawable(ColorDrawable(0))
            setCancelable(true)
            show()

            findViewById<TextView>(R.id.title).text = s1
            findViewById<TextView>(R.id.message).text = s2
            findViewById<Button>(R.id.buttonOk).setOnClickListener { view -> dismissDialog(this, view) }
        }
    }

    private fun dismissDialog(dialog: Dialog, view: View?) {
        dialog.dismiss()
    }

    /**
     * Chooses where the ECG comes from. In local mode it reads the offline cache, and if that
     * throws but the cache maps the local id to a server id, it switches to server mode and runs
     * again. A restored Ecg is shown as is. Otherwise the Ecg in hand is shown at once and
     * fetchEcg asks the server for fresh data, with isAutoLoaded set until that reply arrives.
     */
    private fun refreshEcgData() {
        if (isLoadFromLocal) {
            try {
                ecg = getEcgFromUri()
            } catch (e: Exception) {
                val remoteEcgId = EcgUploadCache.getRemoteEcgIdByLocalId(localEcgId)
                // Any value other than the empty string is taken as the server id of an ECG that
                // was already uploaded.
                if (remoteEcgId != "") {
                    needsRefresh = false
                    ecg?.ecgid = remoteEcgId
                    ecg?.isEcgUploaded = ""
                    isLoadFromLocal = false
                    refreshEcgData()
                } else {
                    Toast.makeText(this,
                        this.getString(R.string.error_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            populateEcgDetails(ecg)
            loadEcgImage(false, false)
        } else if (isFromIntent) {
            populateEcgDetails(ecg)
            displayEcgImage(ecg?.imageurl, false)
        } else {
            isAutoLoaded = true
            populateEcgDetails(ecg)
            displayEcgImage(ecg?.imageurl, false)
            fetchEcg()
        }
        // Cleared so that only the first refresh after a recreation skips the server fetch.
        isFromIntent = false
        // An upload requested by the intent or by saved state starts here, after the details are
        // on screen.
        if (needsRefresh) {
            startEcgUpload()
        }
        findViewById<RelativeLayout>(R.id.imageLoading).visibility = View.GONE
    }


    /**
     * Several handler names do not match what they do. open_call_dialer dials the patient,
     * open_mail_app opens an email chooser, button_view_report opens the reports, button_share
     * opens the share dialog, check_retry_status fetches the patient-API status and shows it,
     * button_request_diagnosis requests a doctor diagnosis, and button_lvef opens the LVEF request
     * dialog. Lookups written with ?. skip views that the current layout does not contain.
     */
    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.send_to_email).setOnClickListener({ view -> onPdfReportClick(this, view) })
        findViewById<ImageView>(R.id.zoom_image_view).setOnClickListener { view -> onImageClick(this, view) }
        findViewById<ImageView?>(R.id.patientDetailEditBtn)?.setOnClickListener({ view -> onPatientDetailClick(this, view) })
        findViewById<Button>(R.id.button_view_report).setOnClickListener({ view -> onNewEventClick(this, view) })
        findViewById<Button>(R.id.button_share).setOnClickListener({ view -> onDiagnosisClick(this, view) })
        findViewById<ImageButton?>(R.id.open_call_dialer)?.setOnClickListener({ view -> onCloseClick(this, view) })
        findViewById<ImageButton?>(R.id.open_mail_app)?.setOnClickListener({ view -> onRetryButtonClick(view) })
        findViewById<Button>(R.id.button_sync).setOnClickListener({ view -> onUploadRetryClick(view) })
        findViewById<ImageButton>(R.id.backButton).setOnClickListener({ view -> onBackClick(view) })
        findViewById<RelativeLayout?>(R.id.ecg_status_layout)?.setOnClickListener({ view -> onStatusCheckClick(view) })
        findViewById<TextView?>(R.id.prioritize_text)?.setOnClickListener({ view -> onPrioritizeClick(view) })
        findViewById<View>(R.id.content_load_pending_submission).setOnClickListener({ view -> hideOverlays() })
        findViewById<ConstraintLayout?>(R.id.abnormalTextLayout)?.setOnClickListener { view -> hideOverlays() }
        findViewById<View?>(R.id.layout_referred_by)?.findViewById<TextView?>(R.id.edit_referred_by)
            ?.setOnClickListener({ view -> onReferredByClick(view) })
        findViewById<ImageView?>(R.id.menu_iv)
            ?.setOnClickListener({ view -> updateDetailsButtons(view) })
        findViewById<TextView?>(R.id.edit_patient_details_text)?.setOnClickListener({ view -> onEditVitalsClick(view) })
        findViewById<ImageView?>(R.id.vitals_edit_icon)?.setOnClickListener({ view -> onVitalsButtonClick(view) })
        findViewById<Button>(R.id.stop_timer_btn).setOnClickListener({ view -> onSubmitClick(view) })
        findViewById<Button>(R.id.mark_manually_btn).setOnClickListener({ view -> onSubmitEcgClick(view) })
        findViewById<View?>(R.id.layout_patient_details)?.findViewById<TextView?>(R.id.edit_patient_details)
            ?.setOnClickListener({ view -> onEditPatientDetailsClick(view) })
        findViewById<TextView?>(R.id.edit_message_txt)?.setOnClickListener({ view -> onPatientDetailsClick(view) })
        findViewById<Button>(R.id.button_retry_api).setOnClickListener({ view -> onRetryClick(view) })
        findViewById<Button>(R.id.check_retry_status).setOnClickListener({ view -> onReferClick(view) })
        findViewById<Button?>(R.id.button_request_diagnosis)?.setOnClickListener { view -> handleUploadClick(view) }

        // These case-id listeners are replaced in populateEcgDetails whenever the Ecg has a
        // non-blank server id.
        findViewById<View?>(R.id.caseID_layout)?.let { headerRow: View ->

            val caseId = headerRow.findViewById<TextView?>(R.id.caseIdTV)

            caseId?.setOnClickListener { view ->
                onEcgIdClick(caseId, view)
            }

            headerRow.findViewById<ImageView?>(R.id.image_copy_case_id)?.setOnClickListener { view ->
                onCopyEcgIdClick(view)
            }
        }
        findViewById<Button?>(R.id.button_lvef)?.setOnClickListener { view -> onPrintClick(view) }
    }

    /**
     * GET with request id 5600017. On success prioritizedId becomes 1 and the label reads
     * "prioritized". On failure the overlays are hidden and the server text is shown.
     */
    private fun prioritizeEcg() {
        NetworkClient.getMethod(this, this,
            "ecg/" + ecg?.ecgid + "/prioritize",
            5600017,
            user,
            Response::class.java
        )
    }

    /**
     * Sent after the user confirms the LVEF dialog. Success (5600031) moves the button to
     * REQUESTED, and failure moves it back to REQUEST.
     */
    private fun checkLvefStatus() {
        NetworkClient.postMethod(this, this,
            "ecg/" + ecg?.ecgid + "/lvef/status",
            5600031,
            user,
            ResponseModel::class.java,
            null
        )
    }

    /**
     * PUT with request id 560028. The reply decides whether applyReferredBy(true) writes the new
     * name to the screen or only closes the sheet.
     */
    private fun updateReferredBy(params: RequestParams) {
        NetworkClient.putMethod(this, this,
            "ecg/" + ecg?.ecgid + "/referredby",
            560028,
            user,
            ResponseModel::class.java,
            params
        )
    }

    /**
     * Request id 5600026. Success refetches the ECG. Both success and failure call
     * toggleRetryButton, which re-enables the button.
     */
    private fun retryEcgError() {
        NetworkClient.getMethod(this, this,
            "ecg/" + ecg?.ecgid + "/error/retry",
            5600026,
            user,
            RetryApiResponse::class.java
        )
    }

    // Shows a JSON-style list string as dash-prefixed lines, or "-" when there is nothing
    private fun formatListText(view: TextView, s: String?) {
        if (s == null || s.isEmpty()) {
            view.text = "-"
            return
        }
        // Worked example: the input ["Chest pain","Fatigue"] becomes - ["Chest pain","Fatigue"],
        // then loses its quotes and brackets, and its comma turns into a line break, giving "-
        // Chest pain" and "- Fatigue" on two lines.
        var str = "- " + s

        str = str.replace("\"", "")
        str = str.replace("[", "")
        // Every comma splits, so a comma inside a single item also starts a new dash line.
        str = str.replace(",", "\n- ")
        str = str.replace("]", "")

        // Braces are removed only after the split, so object-like entries such as {"a":1} keep
        // their key:value text as a:1.
        view.text = if (str.contains("{") || str.contains("}")) {
            str.replace("{", "").replace("}", "")
        } else {
            str
        }
    }

    private fun setBackgroundAndTextColor(view: TextView, drawable: Drawable?, i: Int) {
        view.background = drawable
        view.setTextColor(i)
    }



    /** Connects to the selected printer and prints the given bitmap. */
    private suspend fun bluetoothPrint(bitmap: Bitmap) {
        Log.d("PRINTIMAGE", "isThermalPrintingInProgress = true")
        val printerActionState = PrinterConfigStore.getInstance(this).getSelectedDevice()

        // getSelectedDevice returns a TaggedValue. Only a DefaultValue that holds a non-null
        // device continues. Any other variant, or a null device, clears isPrinting on the main
        // thread and ends the print.
        val bluetoothDevice = when (printerActionState) {
            is TaggedValue.DefaultValue -> printerActionState.value
            else -> {
                withContext(Dispatchers.Main) {
                    withContext(Dispatchers.Main) { setReportLoading(this@EcgDetailActivity, false) }
                }
                return
            }
        } ?: run {
            withContext(Dispatchers.Main) { setReportLoading(this@EcgDetailActivity, false) }
            return
        }

        isThermalPrintingInProgress = true
        // The success callback receives the open connection and a message. It sets isPrinting,
        // shows the message, and starts the status countdown before the bitmap is sent. The error
        // callback stops the countdown, clears isPrinting and shows the error.
        PrintUtil.connect(
            bluetoothDevice,
            { command, message ->
                isThermalPrintingInProgress = false
                setReportLoading(this@EcgDetailActivity, true)
                showMessage(message)
                // A new Timer is made because an earlier print or error may already have cancelled
                // the old one, and a cancelled java.util.Timer throws IllegalStateException on
                // schedule.
                timer = Timer()
                timer.schedule(PrintStatusTask(this@EcgDetailActivity), 1000, 1000)
                // The bitmap is sent on a background dispatcher, then the code returns to Main to
                // clear the loading state. The timer keeps running so the status countdown can
                // hide the text.
                lifecycleScope.launch(Dispatchers.Default) {
                    printWithBluetooth(command, bitmap)
                    withContext(Dispatchers.Main) {
                        setReportLoading(this@EcgDetailActivity, false)
                    }
                }
            },
            {
                isThermalPrintingInProgress = false
                timer.cancel()
                Log.d("PRINTIMAGE", "PrintConnect OnError: isThermalPrintingInProgress = false")
                setReportLoading(this@EcgDetailActivity, false)
                showMessage(it)
            },
        )
    }

    /**
     * Writes a sub-status line such as "acquisition failed" under the badge in the given colour
     * and makes the line visible.
     */
    private fun showStatusText(
        messageText: String,
        button: TextView,
        colorId: Int,
    ) {
        button.text = messageText
        button.setTextColor(colorId)
        button.visibility = View.VISIBLE
    }

    /**
     * Sets the badge text and style together. isDiagnosisAvailable and onStatusCheckClick later
     * read that text.
     */
    private fun showEcgStatus(
        statusText: String,
        drawable: Drawable?,
        color: Int,
    ) {
        findViewById<TextView>(R.id.ecgStatusTV).text = statusText
        setBackgroundAndTextColor(findViewById<TextView>(R.id.ecgStatusTV), drawable, color)
    }

    private fun showUploadStatus(
        statusText: String,
        drawable: Drawable?,
        color: Int,
    ) {
        findViewById<TextView>(R.id.uploadStatusTextView).text = statusText
        setBackgroundAndTextColor(findViewById<TextView>(R.id.uploadStatusTextView), drawable, color)
    }

    /**
     * The mail icon opens an email chooser addressed to the patient. No API retry is involved.
     */
    private fun onRetryButtonClick(view: View) {
        emailPatient()
    }

    /**
     * Sets the state to uploading, starts the upload service again and logs the retry event.
     */
    private fun onUploadRetryClick(view: View) {
        startEcgUpload()
        logEvent(getString(R.string.ecg_upload_retry_event))
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Switches between "retry" (enabled, full opacity) and "retrying" (disabled, half opacity). It
     * is called on tap and again when the retry reply arrives, so either reply re-enables the
     * button. Any other text leaves the button as it is.
     */
    private fun toggleRetryButton() {
        if (findViewById<Button>(R.id.button_retry_api).text == getString(R.string.retry_api)) {
            findViewById<Button>(R.id.button_retry_api).isEnabled = false
            findViewById<Button>(R.id.button_retry_api).alpha = 0.5f
            findViewById<Button>(R.id.button_retry_api).text = getString(R.string.text_retrying)
        } else if (findViewById<Button>(R.id.button_retry_api).text == getString(R.string.text_retrying)) {
            findViewById<Button>(R.id.button_retry_api).isEnabled = true
            findViewById<Button>(R.id.button_retry_api).alpha = 1.0f
            findViewById<Button>(R.id.button_retry_api).text = getString(R.string.retry_api)
        }
    }

    /**
     * Shown when manual submission is requested for an ECG whose pending upload failed. Submit
     * still sends the manual request, and Cancel only closes the dialog. The message includes the
     * patient id.
     */
    private fun showNoRecordDialog() {
        val noRecordDialog = Dialog(this@EcgDetailActivity)
        val dialogBinding = CautionDialogBinding.inflate(LayoutInflater.from(this))
        noRecordDialog.setCanceledOnTouchOutside(false)
        noRecordDialog.setContentView(dialogBinding.root)
        noRecordDialog.show()
        dialogBinding.descriptionText.text =
            getString(R.string.no_record_available_for_the_order, ecg?.patientid)
        dialogBinding.buttonNegative.apply {
            text = getText(R.string.text_cancel)
            setOnClickListener { onDialogCancelClick(noRecordDialog, it) }
        }
        dialogBinding.buttonPositive.apply {
            text = getText(R.string.text_submit)
            setOnClickListener { onDialogSubmitClick(noRecordDialog, it) }
        }
    }

    private fun onDialogCancelClick(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun onDialogSubmitClick(dialog: Dialog, view: View) {
        dialog.dismiss()
        postManualRequest()
    }

    /**
     * Only the abnormal, critical and normal labels hide the overlays. Pacemaker and the pending
     * labels leave them showing.
     */
    private fun onStatusCheckClick(view: View) {
        if (findViewById<TextView>(R.id.ecgStatusTV).text == textAbnormal || findViewById<TextView>(R.id.ecgStatusTV).text == textCritical || findViewById<TextView>(R.id.ecgStatusTV).text == textNormal) hideOverlays()
    }

    /**
     * Styles the status-check button as a failure badge. It is used when erroredStatus is "FAILED"
     * and when an API retry fails.
     */
    private fun showApiFailureStatus() {
        findViewById<Button>(R.id.check_retry_status).visibility = View.VISIBLE
        findViewById<Button>(R.id.check_retry_status).text = getString(R.string.text_api_failure)
        findViewById<Button>(R.id.check_retry_status).setTextColor(ContextCompat.getColor(this, R.color.colorAbnormal))
        findViewById<Button>(R.id.check_retry_status).background =
            ContextCompat.getDrawable(this, R.drawable.bg_pending_submission)
    }

    /**
     * Styles the same button as a success badge. It is used when the status reply reports SUCCESS.
     */
    private fun showApiSuccessStatus() {
        findViewById<Button>(R.id.check_retry_status).visibility = View.VISIBLE
        findViewById<Button>(R.id.check_retry_status).text = getString(R.string.api_success)
        findViewById<Button>(R.id.check_retry_status).setTextColor(ContextCompat.getColor(this, R.color.colorGreenSuccess))
        findViewById<Button>(R.id.check_retry_status).background =
            ContextCompat.getDrawable(this, R.drawable.circular_bg_normal)
    }

    /**
     * When the label already reads "prioritized", the tap only shows a snackbar, so the request is
     * not sent twice.
     */
    private fun onPrioritizeClick(view: View) {
        logEvent(getString(R.string.prioritized_ecg_from_ecg_detail_event))
        if (findViewById<TextView>(R.id.prioritize_text).text == getString(R.string.ecg_prioritized)) {
            showPrioritized()
        } else {
            prioritizeEcg()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_ecg_toolbar))
        supportActionBar?.title = ""
    }

    /**
     * The LVEF card and button change only while selective submission is on and no assessment
     * status exists yet. A diagnosed ECG with post-diagnosis allowed gets the button. With
     * post-diagnosis off, the card shows, its submission layout hides once pendingUpload is 0, and
     * skipped or errored cases get no button. Every other case, including post-diagnosis on before
     * a diagnosis, hides the button.
     */
    private fun updateLvefViews(ecg: Ecg?) {
        // dialogRequested can come back true from saved state, which reopens the dialog after
        // recreation. The isFinishing check keeps it from being shown on a closing activity.
        if (dialogRequested == true && !isFinishing) {
            infoDialog = LvefRequestDialog(this).also { it.show() }
        }
        if (ecg != null) {
            val lvef = ecg.lvef
            if (lvef != null && lvef.isLVEFSelectiveSubmissionEnabled == true &&
                lvef.report?.assessmentStatus == null
            ) {
                if (ecg.isDiagnosed() && lvef.isPostDiagnosisEnabled == true) {
                    findViewById<View>(R.id.lvef_card)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.lvef_submission_layout)?.visibility = View.GONE
                    findViewById<Button>(R.id.button_lvef).visibility = View.VISIBLE
                } else if (lvef.isPostDiagnosisEnabled == false) {
                    findViewById<View>(R.id.lvef_card)?.visibility = View.VISIBLE
                    if (ecg.pendingUpload == 0) {
                        findViewById<View>(R.id.lvef_submission_layout)?.visibility = View.GONE
                    }
                    findViewById<Button>(R.id.button_lvef).visibility =
                        if (ecg.isCaseSkipped() || ecg.isCaseError()) View.GONE else View.VISIBLE
                } else {
                    findViewById<Button>(R.id.button_lvef).visibility = View.GONE
                }
            }
        }
    }

    private fun cancelTimers() {
        countDownTimer?.cancel()
        countDownTimer2?.cancel()
    }

    /**
     * The sheet is kept in presenter so that applyReferredBy can dismiss it once the server
     * replies.
     */
    private fun onReferredByClick(view: View) {
        ReferredByDialog(this, ecg?.referredBy).also { presenter = it }
            .show(supportFragmentManager, "REFERRED_BY_FRAGMENT")
    }

    /**
     * Copies the full server id, not the shortened form shown in caseIdTV.
     */
    private fun copyCaseId() {
        Utils.copyToClipboard(ecg?.ecgid, this)
        // Older Android versions show no system confirmation after copying
        if (Build.VERSION.SDK_INT <= 32) {
            Utils.showSnackbar(
                findViewById<ImageView>(R.id.image_copy_case_id),
                getString(R.string.copied_case_id),
                ContextCompat.getColor(this, R.color.colorDarkGrey),
            )
        }
    }

    /**
     * Hides the vitals-edit hint and opens patient-detail editing. The result returns under
     * editPatientRequestCode, and onActivityResult restarts a failed upload.
     */
    private fun onPatientDetailsClick(view: View) {
        findViewById<ConstraintLayout>(R.id.vitalsEditMessageLayout)?.visibility = View.GONE
        startActivityForResult(
            Intent(
                this,
                PatientDetailsUpdateActivity::class.java
            ), editPatientRequestCode
        )
    }

    /**
     * Mandatory fields are checked first, and the snackbar lists any that are empty. With all
     * fields filled, an ECG whose upload failed asks for confirmation in showNoRecordDialog, and
     * any other ECG posts the manual request at once. With no Ecg, nothing happens.
     */
    private fun onSubmitEcgClick(view: View) {
        ecg?.apply {
            val emptyFieldMsg = getEmptyMandatoryFields()
            if (emptyFieldMsg.isEmpty()) {
                if (isUploadFailed(this)) {
                    showNoRecordDialog()
                } else {
                    postManualRequest()
                }
            } else {
                Utils.showSnackbar(
                    findViewById<View>(R.id.coordinator_detail_layout),
                    DeviceUtils.buildEmptyFieldsMessage(emptyFieldMsg),
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.colorWarning)
                )
            }
        }
    }

    private fun onEditVitalsClick(view: View) {
        hideOverlays()
        openEditVitals()
    }

    private fun onVitalsButtonClick(view: View) {
        openEditVitals()
    }

    private fun onEditPatientDetailsClick(view: View) {
        startActivityForResult(
            Intent(
                this,
                PatientDetailsUpdateActivity::class.java
            ), editPatientRequestCode
        )
    }

    /**
     * Sets isDialogShown so that the 5600027 reply opens the RetryDialog instead of only updating
     * the badge.
     */
    private fun onReferClick(view: View) {
        isDialogShown = true
        fetchEcgStatus()
    }

    /**
     * The button turns to "retrying" and is disabled until the reply toggles it back.
     */
    private fun onRetryClick(view: View) {
        retryEcgError()
        toggleRetryButton()
    }

    /**
     * Passes the Ecg as an extra with request code 999. onActivityResult then reads the edited Ecg
     * from EcgEchoHolder and handles it like a fetched Ecg.
     */
    private fun openEditVitals() {
        logEvent(getString(R.string.ecg_patient_details_event))
        val intent = Intent(this, EditPatientVitalsActivity::class.java)
        intent.putExtra("caseType", "Ecg")
        intent.putExtra("hideVitals", false)
        intent.putExtra("Ecg", ecg)
        startActivityForResult(intent, diagnosisRequestCode)
    }

    private fun onSubmitClick(view: View) {
        postStopTimer()
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. When no dialer exists, the flag is cleared again so that remote keys keep working.
     */
    private fun callPatient() {
        isExternalActionLaunched = true
        Intent().apply {
            action = Intent.ACTION_DIAL
            data = Uri.parse("tel:${ecg?.patientContact}")
        }.also {
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                isExternalActionLaunched = false
            }
        }
    }

    /**
     * The flag blocks remote keys until onResume runs again after the mail app returns.
     */
    private fun emailPatient() {
        isExternalActionLaunched = true
        Intent().apply {
            action = Intent.ACTION_SENDTO
            data = Uri.parse("mailto:${ecg?.patientEmail}")
        }.also {
            startActivity(
                Intent.createChooser(
                    it,
                    resources.getText(R.string.menuShareEcg)
                )
            )
        }
    }

    /**
     * Highlights the new ECG button or the share button, depending on their tags and state,
     * and records whether one of them got the focus.
     */
    private fun updateSubmitFocus(focused: Boolean) {
        val submitButton = findViewById<Button>(R.id.button_view_report)
        val shareButton = findViewById<Button>(R.id.button_share)

        if (submitButton.tag == "focused") {
            hasFocus = true
            highlightNewEcgButton()
        } else {
            // When the share button is disabled, the view-report button takes the highlight even
            // if it is not tagged.
            if (shareButton.isEnabled) {
                hasFocus = if ((shareButton.tag == "focused" || focused) && shareButton.isEnabled) {
                    this.highlightShareButton()
                    true
                } else {
                    false
                }
            } else {
                hasFocus = true
                highlightNewEcgButton()
            }
        }
    }

    /**
     * Tapping the menu icon shows the abnormal-text panel and the vitals hint. For a submitted ECG
     * (pendingUpload 0) with no status, the pending-submission overlay hides for error or skip,
     * shows with the digitization layout for other submission types, and hides for digitization.
     * The prioritize label is enabled only when prioritizing is allowed and prioritizedId is above
     * 0. Otherwise it is greyed out and a countdown shows the time left.
     */
    private fun updateDetailsButtons(view: View) {
        findViewById<ConstraintLayout>(R.id.abnormalTextLayout)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.vitalsEditMessageLayout)?.visibility = View.VISIBLE

        if (ecg?.pendingUpload == 0) {
            if (ecg?.status == null) {
                when {
                    ecg?.haserror != null && ecg?.haserror == 1 -> {
                        findViewById<View>(R.id.content_load_pending_submission).visibility = View.GONE
                    }
                    ecg?.skip != null && ecg?.skip == 1 -> {
                        findViewById<View>(R.id.content_load_pending_submission).visibility = View.GONE
                    }
                    ecg?.caseSubmissionType != getString(R.string.text_case_digitization) -> {
                        findViewById<View>(R.id.content_load_pending_submission).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_case_digitization)?.visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<View>(R.id.content_load_pending_submission).visibility = View.GONE
                    }
                }
            } else {
                findViewById<View>(R.id.content_load_pending_submission).visibility = View.GONE
            }
            ecg?.let {
                if (it.isPrioritizeEnable() && (it.prioritizedId != null && it.prioritizedId!! > 0)) {
                    findViewById<TextView>(R.id.prioritize_text).alpha = 1.0F
                    findViewById<TextView>(R.id.prioritize_text).isEnabled = true
                    findViewById<TextView>(R.id.prioritize_text).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_12
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.prioritize_text).alpha = 0.5F
                    findViewById<TextView>(R.id.prioritize_text).isEnabled = false
                    findViewById<TextView>(R.id.prioritize_text).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorGrey
                        )
                    )
                    findViewById<TextView>(R.id.available_after_text).visibility = View.VISIBLE
                    // startCountDownTimer ignores a null time. When the countdown finishes,
                    // EcgCountdownTimer.onFinish enables the label again.
                    startCountDownTimer(it.getEcgPriorityTimeLeft())
                }
            }
        }
    }

    /**
     * The dismissal waits in launchWhenResumed so that the fragment is not removed while the
     * activity is paused. On success the name, or "--" when it is empty, goes to the field and to
     * ecg.referredBy. On failure the sheet only closes.
     */
    private fun applyReferredBy(isDoctorReferred: Boolean) {
        lifecycleScope.launchWhenResumed {
            getPresenter(this@EcgDetailActivity)?.dismiss()
        }
        if (isDoctorReferred) {
            val referredBy = referredBy
            val tvReferredBy = findViewById<View>(R.id.layout_referred_by)
            val etReferredBy = tvReferredBy?.findViewById<EditText>(R.id.referred_by_name_edit_text)
            if (!referredBy.isNullOrEmpty()) {
                etReferredBy?.setText(referredBy)
            } else {
                etReferredBy?.setText("--")
            }
            ecg?.referredBy = referredBy
        }
    }


    private fun showPrioritized() {
        hideOverlays()
        Utils.showSnackbarDefault(
            findViewById<View>(R.id.coordinator_detail_layout),
            getString(R.string.text_ecg_has_been_prioritied),
            ContextCompat.getColor(this, R.color.colorNormal)
        )
    }

    /**
     * With the default false the button reads "requested", and with true it reads "requesting".
     * Setting doctorDiagnosisRequested lets the state survive recreation, and updateDiagnosisViews
     * applies it again. The grey background is a rounded drawable in portrait and a flat colour in
     * landscape.
     */
    private fun showDoctorDiagnosisRequested(isRequesting: Boolean? = false) {
        findViewById<CardView>(R.id.referredByLay)?.visibility = View.VISIBLE
        doctorDiagnosisRequested = true
        val requestDoctorDiagnosisButton =
            findViewById<Button>(R.id.button_request_diagnosis)

        requestDoctorDiagnosisButton.isEnabled = false
        requestDoctorDiagnosisButton.alpha = 0.5f

        requestDoctorDiagnosisButton.text =
            getString(if (isRequesting == true) R.string.text_requesting_doctor_diagnosis else R.string.text_requested_doctor_diagnosis)

        requestDoctorDiagnosisButton.background =
            ContextCompat.getDrawable(
                this,
                if (requestDoctorDiagnosisButton.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    R.drawable.round_button_background_grey
                else
                    R.color.new_gray
            )
        requestDoctorDiagnosisButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.lightGrey
            )
        )


    }

    /**
     * Called from onPause so that no retry dialog or LVEF sheet stays attached to a paused
     * activity.
     */
    private fun dismissDialogs() {
        referredByDialog?.dismiss()
        bottomSheet?.dismiss()
    }

    /**
     * Despite its name, this disables the view-report button. It is used when neither a report URL
     * nor an LVEF report URL exists.
     */
    private fun disableSubmitButton() {
        findViewById<Button>(R.id.button_view_report).isEnabled = false
        findViewById<Button>(R.id.button_view_report).alpha = 0.6f
    }

    /**
     * Five seconds after the call, hideProgressAfterDelay hides the upload spinner and icon and
     * shows the status text again.
     */
    private fun showPendingDiagnosis() {
        val pendingUploadText = textNotYetDiagnosed
        showEcgStatus(
            pendingUploadText,
            defaultDrawable,
            ContextCompat.getColor(this, R.color.colorDarkGrey)
        )
        Handler(Looper.getMainLooper()).postDelayed({
            hideProgressAfterDelay()
        }, 5000)
    }

    /**
     * Shown after the upload-success broadcast. showPendingDiagnosis then replaces the "offline
     * ECG sent" text set here with the not-yet-diagnosed label while the badge is still hidden,
     * and the badge reappears about five seconds later.
     */
    private fun showOfflineEcgSent() {
        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
        findViewById<ImageView>(R.id.upload_status_iv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.GONE
        findViewById<Button>(R.id.button_sync).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTV).text = getString(R.string.offlineEcgSent)
        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.GONE
        findViewById<TextView>(R.id.result_time_text).visibility = View.GONE
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            findViewById<ImageView>(R.id.menu_iv).visibility = View.VISIBLE
        showPendingDiagnosis()
        showStatusPanel()
        setButtonsEnabled(true)
        ecg?.let {
            // Either a report URL or an LVEF report URL is enough to enable the view-report
            // button.
            if (!it.reportUrl.isNullOrEmpty() || !it.lvef?.getReportUrlIfEnabled().isNullOrEmpty()) {
                enableShareButton()
            } else {
                disableSubmitButton()
            }
        }
    }

    private fun hideProgressAfterDelay() {
        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
        findViewById<ImageView>(R.id.upload_status_iv).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.VISIBLE
        findViewById<Button>(R.id.button_sync).visibility = View.GONE
        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.GONE
    }

    /**
     * The upload-failed state: the sync button is shown for a retry, editing and the menu are
     * disabled, and the view-report button is turned off.
     */
    private fun showUploadFailed() {
        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
        findViewById<ImageView>(R.id.upload_status_iv).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.GONE
        findViewById<Button>(R.id.button_sync).visibility = View.VISIBLE
        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.result_time_text).visibility = View.GONE
        findViewById<ImageView>(R.id.vitals_edit_icon)?.visibility = View.GONE
        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
        disableSubmitButton()
        setButtonsEnabled(false)
        showUploadStatus(
            getString(R.string.text_uploading_failed),
            defaultDrawable,
            ContextCompat.getColor(this, R.color.colorDarkGrey)
        )

    }

    /**
     * The share button starts disabled. enableReportButton enables it only once an ECG image is on
     * screen.
     */
    private fun disableUploadButton() {
        findViewById<Button>(R.id.button_share).isEnabled = false
        findViewById<Button>(R.id.button_share).alpha = 0.5f
    }

    // Shows the status panel and hides it again after five seconds.
    private fun showStatusPanel() {
        findViewById<View>(R.id.imageLoading).visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            hideOverlay()
        }, 5000)
    }



    /**
     * launchWhenResumed holds the fragment transaction until the activity is resumed. The share
     * dialog receives the local image path, the report URL, the id, and the LVEF URL and flag.
     */
    private fun doShareButtonClick() {
        lifecycleScope.launchWhenResumed {
            EcgShareReportDialog().newInstance(
                getEcgImagePath(this@EcgDetailActivity),
                getEcg()?.reportUrl,
                getEcg()?.ecgid,
                ReportUrlType.PDF,
                getEcg()!!.lvef?.getReportUrlIfEnabled(),
                getEcg()!!.lvef?.isLVEFReportRequired == true
            ).show(supportFragmentManager, "Share ECG")
        }
    }

    /**
     * The button shows "requesting" before the POST is sent, and the reply changes it to
     * "requested" or resets it.
     */
    private fun handleUploadClick(v: View) {
        showDoctorDiagnosisRequested(true)
        requestDoctorDiagnosis()
    }

    private fun hideOverlay() {
        findViewById<RelativeLayout>(R.id.imageLoading).visibility = View.GONE
    }

    /**
     * ESC in onEvent cancels this dialog, which runs the cancel listener that clears
     * diagnosisDialogShowing. A tap outside also cancels it.
     */
    private fun showDiagnosisDialog() {
        alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.label_diagnosis))
            .setMessage(ecg?.diagnosis)
            .create()
        alertDialog?.show()
        alertDialog?.setOnCancelListener { onDiagnosisDialogCancel(it) }
        diagnosisDialogShowing = true
    }

    /**
     * Replaces the shortened "...xxxxxxxx" id with the full server id.
     */
    private fun onEcgIdClick(textEcgId: TextView, view: View) {
        textEcgId.text = ecg?.ecgid
    }

    /**
     * printStatusText serves as a shared message line for printing and for other notices. Tapping
     * it hides it through hideInfoBanner.
     */
    private fun showMessage(message: String) {
        findViewById<TextView>(R.id.printStatusText).apply {
            visibility = View.VISIBLE
            text = message
        }
    }

    private fun onDiagnosisDialogCancel(dialog: DialogInterface) {
        diagnosisDialogShowing = false
    }

    private fun onCopyEcgIdClick(view: View) {
        copyCaseId()
    }

    /**
     * The uploading state: a spinner, the "uploading" label, and editing and report buttons
     * disabled until a broadcast reports the result.
     */
    private fun showUploadingState() {
        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.VISIBLE
        findViewById<View>(R.id.upload_status_iv).visibility = View.GONE
        findViewById<Button>(R.id.button_sync).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.GONE
        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.result_time_text).visibility = View.GONE
        findViewById<ImageView>(R.id.vitals_edit_icon)?.visibility = View.GONE
        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
        disableSubmitButton()
        setButtonsEnabled(false)
        showUploadStatus(
            getString(R.string.text_uploading),
            drawableNormal,
            ContextCompat.getColor(this, R.color.colorNormal)
        )
    }

    /**
     * When an LVEF report is required, both reports open in a preview dialog once the activity is
     * resumed. Without a report URL, a warning snackbar appears. Otherwise ViewReportActivity
     * opens the PDF URL, and the patient id goes under the key named for the ECG id.
     */
    private fun doViewEcgButtonClick() {
        if (ecg!!.lvef?.isLVEFReportRequired == true) {
            lifecycleScope.launchWhenResumed {
                if (getEcg() == null) {
                    Utils.showSnackbarDefault(findViewById<ImageView>(R.id.image_view), "Invalid Ecg!", -1)
                } else EcgReportDialogFragment().newInstance(
                    getEcg()!!.ecgid,
                    getEcg()!!.reportUrl,
                    getEcg()!!.lvef?.getReportUrlIfEnabled()
                ).show(supportFragmentManager, "Preview ECG")
            }
        } else if (ecg?.reportUrl.isNullOrEmpty()) {
            Utils.showSnackbarDefault(findViewById<ImageButton>(R.id.backButton), getString(R.string.warning_ecg_report_not_available), ContextCompat.getColor(this, R.color.dark_blue))
        } else {
            val intent = Intent(this, ViewReportActivity::class.java)
            intent.putExtra("KEY_ECG_REPORT", ecg?.reportUrl)
            intent.putExtra("KEY_ECGID", ecg?.patientid)
            intent.putExtra(
                "KEY_PRINT_EVENT",
                ReportType.ECG_INTERPRETATION.printEventName
            )
            startActivity(intent)
        }
    }

    /**
     * Despite its name, this opens the LVEF request dialog. dialogRequested stays true until the
     * dialog calls onLvefRequestConfirmed or onLvefRequestCancelled.
     */
    private fun onPrintClick(view2: View) {
        dialogRequested = true
        bottomSheet = LvefRequestDialog(this)
        if (!isFinishing) {
            bottomSheet?.show()
        }
    }

    /**
     * Opens EcgReportActivity with a local file path, which that screen loads as a File.
     */
    private fun openEcgImage(imagePath: String?) {
        val intent = Intent(this, EcgReportActivity::class.java)
        intent.putExtra("KEY_IMAGE_URL", imagePath)
        startActivity(intent)
    }

    /**
     * Blue text marks the edit links as usable and light grey marks them as blocked. In landscape
     * the patient id and the secondary option are also enabled or disabled, but their colours stay
     * the same.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.edit_patient_details)?.isEnabled = enabled
        findViewById<TextView>(R.id.edit_patient_details_text)?.isEnabled = enabled
        findViewById<TextView>(R.id.edit_referred_by)?.isEnabled = enabled
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<TextView>(R.id.patientIdTV)?.isEnabled = enabled
            findViewById<TextView>(R.id.landscape_option_secondary)?.isEnabled = enabled
        }
        when {
            enabled -> {
                findViewById<TextView>(R.id.edit_patient_details)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
                findViewById<TextView>(R.id.edit_patient_details_text)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
                findViewById<TextView>(R.id.edit_referred_by)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
            }
            else -> {
                findViewById<TextView>(R.id.edit_patient_details)?.setTextColor(Color.LTGRAY)
                findViewById<TextView>(R.id.edit_patient_details_text)?.setTextColor(Color.LTGRAY)
                findViewById<TextView>(R.id.edit_referred_by)?.setTextColor(Color.LTGRAY)
                findViewById<TextView>(R.id.edit_referred_by)?.setTextColor(Color.LTGRAY)
            }
        }
    }

    /**
     * Runs in onCreate after handleBundleData, so ecg is already set. Labels and drawables are
     * loaded here, before any status method uses them. The share button starts disabled. The menu
     * icon is hidden once the ECG has a status, an error, a skip or a priority. The email-report
     * icon shows only when the broadcast settings have reportSharingOn set to 1.
     */
    private fun initViews() {
        setupToolbar()

        dialog = Utils.createProgressDialog(this, getString(R.string.loading), getString(R.string.pleaseWait))
        textCritical = getString(R.string.text_critical)
        textAbnormal = getString(R.string.text_abnormal)
        textSkipped = getString(R.string.text_skipped)
        textErred = getString(R.string.text_errored)
        textNotYetDiagnosed = getString(R.string.text_pending_diagnosing)
        textNormal = getString(R.string.text_normal)
        textPacemaker = getString(R.string.text_pacemaker)
        textNotYetSubmitted = getString(R.string.text_pending_submission)
        textAcquisitionFailed = getString(R.string.text_acquisition_failed)
        textAutoSubmission = getString(R.string.text_auto_submission)
        textSubmitting = getString(R.string.text_submitting)
        abnormalCircleDrawable = ContextCompat.getDrawable(this, R.drawable.circular_bg_abnormal)
        drawableCritical = ContextCompat.getDrawable(this, R.drawable.bg_unseen_abnormal)
        defaultDrawable = ContextCompat.getDrawable(this, R.drawable.circular_bg_pending_diagnosis)
        pendingBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_pending_submission)
        drawableNormal = ContextCompat.getDrawable(this, R.drawable.circular_bg_normal)
        criticalDrawable = ContextCompat.getDrawable(this, R.drawable.circular_grey_background)
        criticalBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.circular_critical_red_background)
        abnormalBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.circular_abnormal_background)
        drawableDone = ContextCompat.getDrawable(this, R.drawable.circular_light_green_background)
        drawablePending = ContextCompat.getDrawable(this, R.drawable.circular_bg_pending_submission)
        iconLoading = ContextCompat.getDrawable(this, R.drawable.ic_share_white)
        iconDefault = ContextCompat.getDrawable(this, R.drawable.ic_share)
        drawableFallback = ContextCompat.getDrawable(this, R.drawable.ic_print)
        iconAlert = ContextCompat.getDrawable(this, R.drawable.ic_print_white)
        iconPause = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf)
        iconPlay = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf_white)
        findViewById<Button>(R.id.button_share).setOnFocusChangeListener(this)
        findViewById<Button>(R.id.button_view_report).setOnFocusChangeListener(this)
        findViewById<Button>(R.id.button_share).setOnTouchListener(this)
        findViewById<Button>(R.id.button_view_report).setOnTouchListener(this)
        // Tapping the message label passes the label to hideInfoBanner.
        findViewById<TextView>(R.id.printStatusText).setOnClickListener { hideInfoBanner(it) }
        disableUploadButton()
        // The status icon is hidden once the ECG has a status, an error, was skipped or is prioritized
        when {
            ecg?.status == null -> {
                when {
                    ecg?.haserror == 1 -> {
                        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
                    }
                    ecg?.skip == 1 -> {
                        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
                    }
                    (ecg?.prioritizedId ?: 0) > 0 -> {
                        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
                    }
                }
            }
            else -> {
                findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
            }
        }

        SessionPrefs.findBroadcastSettings()?.let {
            findViewById<ImageButton>(R.id.send_to_email).visibility = if (it.reportSharingOn == 1) View.VISIBLE else View.GONE
        } ?: run {
            findViewById<ImageButton>(R.id.send_to_email).visibility = View.GONE
        }
    }



    /**
     * A 1000 ms tick interval. The reference is kept so that onPause, populateEcgDetails and the
     * stop-timer reply can cancel it.
     */
    private fun startCountdownTextTimer(millis: Long) {
        CountdownTextTimer(this, millis, 1000L, 0).also { countDownTimer2 = it }.start()
    }

    /**
     * Despite its name, this enables the share button. It is called whenever an ECG image has been
     * placed in the image view.
     */
    private fun enableReportButton() {
        (findCachedViewById(R.id.button_share) as Button).isEnabled = true
        (findCachedViewById(R.id.button_share) as Button).alpha = 1.0f
    }

    private fun hideInfoBanner(view: View) {
        (findCachedViewById(R.id.printStatusText) as TextView).visibility = View.GONE
    }

    /**
     * Cancels any running countdown first, so only one "available after" countdown writes to the
     * label.
     */
    private fun startCountDownTimer(millis: Long?) {
        if (millis != null) {
            countDownTimer?.cancel()
            EcgCountdownTimer(millis, 1000L).also { countDownTimer = it }.start()
        }
    }

    /**
     * Used after a 560029 failure to return the button to its green, enabled "request doctor
     * diagnosis" state.
     */
    private fun resetRequestDoctorButton() {
        (findCachedViewById(R.id.button_request_diagnosis) as Button?)?.apply {
            background = ContextCompat.getDrawable(
                this@EcgDetailActivity,
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    R.drawable.round_button_background_green
                else R.color.request_diagnosis_btn_colour
            )
            text = getText(R.string.text_request_doctor_diagnosis)
            isEnabled = true
            alpha = 1.0f
            setTextColor(ContextCompat.getColor(this@EcgDetailActivity, R.color.white))
        }
    }

    /**
     * A pending upload whose errored status is exactly "FAILED". A null pendingUpload or
     * erroredStatus gives false.
     */
    private fun isUploadFailed(ecg: Ecg): Boolean {
        return (ecg.pendingUpload?.toInt() == 1
                && ecg.erroredStatus != null && ecg.erroredStatus == "FAILED" )
    }

    /**
     * Starts ECGUploadService with action 1 and the local id. uploadReceiver, registered in
     * onStart, handles the UPLOAD_SUCCESS or UPLOAD_FAILED broadcast for this local id.
     */
    private fun startEcgUpload() {
        needsRefresh = false
        ecg?.isEcgUploaded = "UPLOADING"
        showUploadingState()
        val intent = Intent(this, ECGUploadService::class.java)
        intent.putExtra("action", 1)
        intent.putExtra("ecgLocalId", localEcgId)
        startService(intent)
        val message = getString(R.string.ecg_upload_started)
        logEvent(message)
    }

    /**
     * Despite its name, this enables the view-report button.
     */
    private fun enableShareButton() {
        (findCachedViewById(R.id.button_view_report) as Button).isEnabled = true
        (findCachedViewById(R.id.button_view_report) as Button).alpha = 1.0f
    }

    /**
     * Checks the PNG named after the local id first, then the one named after the server id. For
     * example, local id L1 loads filesDir/L1.png before the server-id file. With a null id the
     * name becomes "null.png", as Kotlin templates print null. The first parameter asks for the
     * view-report highlight, and the second asks for an error snackbar when neither file exists.
     */
    private fun loadEcgImage(needsRefresh: Boolean, forceRefresh: Boolean) {
        val cachedLocalGeneratedFile = File(filesDir, "${ecg?.localEcgId}.png")
        val cachedServerGeneratedFile = File(filesDir, "${ecg?.ecgid}.png")

        when {
            cachedLocalGeneratedFile.exists() -> {
                val bitmap = BitmapFactory.decodeFile(cachedLocalGeneratedFile.path)
                (findCachedViewById(R.id.image_view) as ImageView).setImageBitmap(bitmap)
                (findCachedViewById(R.id.image_loading_layout) as RelativeLayout).visibility = View.GONE
                enableReportButton()
                ecgImagePath = cachedLocalGeneratedFile.absolutePath
            }
            cachedServerGeneratedFile.exists() -> {
                val bitmap = BitmapFactory.decodeFile(cachedServerGeneratedFile.path)
                (findCachedViewById(R.id.image_view) as ImageView).setImageBitmap(bitmap)
                (findCachedViewById(R.id.image_loading_layout) as RelativeLayout).visibility = View.GONE
                enableReportButton()
                ecgImagePath = cachedServerGeneratedFile.absolutePath
            }
            else -> {
                if (forceRefresh) {
                    Utils.showSnackbarDefault(
                        findCachedViewById(R.id.image_view) as ImageView,
                        getString(R.string.text_unable_to_fetch_image),
                        ContextCompat.getColor(this, R.color.colorAbnormal)
                    )
                }
                if (needsRefresh) {
                    highlightNewEcgButton()
                }
                return
            }
        }

        // Focus is placed only after an image was found, so a missing image leaves the existing
        // highlight unchanged unless the caller asked for it.
        updateSubmitFocus(needsRefresh)
    }

    /**
     * Request id 5600024. On success the auto-submission countdown is cancelled and the ECG is
     * fetched again.
     */
    private fun postStopTimer() {
        NetworkClient.postMethod(
            this, this, "ecg/${ecg?.ecgid}/stop/timer", STOP_TIMER_REQUEST_ID, user,
            ResponseModel::class.java, null
        )
    }

    /**
     * A JSONException from the cache lookup is caught by refreshEcgData, which then tries the
     * server id.
     */
    @Throws(JSONException::class)
    private fun getEcgFromUri(): Ecg? {
        return EcgUploadCache.getEcgByLocalId(localEcgId)
    }

    /**
     * REQUESTING disables the button, and REQUEST restores the orientation-specific label.
     * REQUESTED swaps the button for the LVEF line showing IN_PROGRESS and writes that status into
     * the local Ecg, so a later populateEcgDetails shows it without a refetch.
     */
    private fun updateRequestButton(state: State?) {
        when (state) {
            State.REQUESTING -> {
                (findCachedViewById(R.id.button_lvef) as Button).apply {
                    text = getText(R.string.requesting)
                    alpha = 0.5f
                    isEnabled = false
                }
            }
            State.REQUEST -> {
                (findCachedViewById(R.id.button_lvef) as Button).apply {
                    text = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        getText(R.string.text_request_ai_risk_report_landscape)
                    else getText(R.string.text_request_ai_risk_report)
                    alpha = 1.0f
                    isEnabled = true
                }
            }
            State.REQUESTED -> {
                (findCachedViewById(R.id.button_lvef) as Button).visibility = View.GONE
                (findCachedViewById(R.id.lvefLayout) as LinearLayout).visibility = View.VISIBLE
                val status = LvefAssessmentStatus.IN_PROGRESS
                (findCachedViewById(R.id.lvefTV) as TextView).text = status.value
                (findCachedViewById(R.id.lvefTV) as TextView).setTextColor(getColor(R.color.textColorDark))
                val lvef = ecg?.lvef
                lvef?.isLVEFReportRequired = true
                lvef?.report = LvefReport(assessmentStatus = status, url = null)
                ecg?.let { it.lvef = lvef }
            }
            null -> {}
        }
    }

    /**
     * Request id 5600025. On success the server message is shown and the ECG is fetched again.
     */
    private fun postManualRequest() {
        NetworkClient.postMethod(
            this, this, "ecg/${ecg?.ecgid}/manual", MANUAL_REQUEST_ID, user,
            ResponseModel::class.java, null
        )
    }

    private fun uploadIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("UPLOAD_SUCCESS")
        filter.addAction("UPLOAD_FAILED")
        return filter
    }

    /**
     * A digitization case shows the section title, and once it is diagnosed also its diagnosis
     * rows. The request-diagnosis and AI-risk buttons show when the server allows a request, or
     * when the ECG awaits a selectively submitted diagnosis, which shows it as already requested.
     * Otherwise both hide. When they show, the get-report button hides.
     */
    private fun updateDiagnosisViews(ecg: Ecg?) {
        // Evaluated but not used further
        val showDrafts = !ecg?.tags.isNullOrEmpty() && ecg?.tags?.any {
            it == EcgTag.AWAITING_SELECTIVELY_SUBMITTED_DIAGNOSIS.name || it == EcgTag.SELECTIVELY_SUBMITTED_DIAGNOSED.name
        } == true
        // Handle report status
        if(ecg?.caseSubmissionType == getString(R.string.text_case_digitization)){
            findCachedViewById(R.id.text_diagnosis_section_title)?.visibility = View.VISIBLE
            if(ecg.isDiagnosed()){
                findCachedViewById(R.id.rl_diagnosis)?.visibility = View.VISIBLE
                findCachedViewById(R.id.view_divider)?.visibility = View.VISIBLE
                findCachedViewById(R.id.tv_diagnosis_title)?.visibility = View.VISIBLE
                findCachedViewById(R.id.view_view_diagnosis_group)?.visibility = View.VISIBLE
            }
        }
        var visibility = View.VISIBLE
        if (ecg?.showRequestDoctorDiagnosisButton != true) {
            if (ecg?.tags?.contains(EcgTag.AWAITING_SELECTIVELY_SUBMITTED_DIAGNOSIS.name) == true) {
                showDoctorDiagnosisRequested()
            } else {
                visibility = View.GONE
            }
        }
        findCachedViewById(R.id.button_request_diagnosis)?.visibility = visibility
        findCachedViewById(R.id.request_ai_risk_report)?.visibility = visibility
        if(visibility ==  View.VISIBLE) (findCachedViewById(R.id.button_get_report) as Button).visibility = View.GONE
        if(doctorDiagnosisRequested == true) showDoctorDiagnosisRequested()
    }

    // True when the status text shows neither "not yet diagnosed", "skipped" nor "erred"
    private fun isDiagnosisAvailable(): Boolean {
        return (findCachedViewById(R.id.ecgStatusTV) as TextView).text != textNotYetDiagnosed
                && (findCachedViewById(R.id.ecgStatusTV) as TextView).text != textSkipped
                && (findCachedViewById(R.id.ecgStatusTV) as TextView).text != textErred
    }

    private fun refreshEcgDetails() {
        fetchEcg()
    }

    /**
     * The vitals list scrolls horizontally. Complaint, medication and habits go through
     * formatListText. The edit-vitals action is hidden for submitted ECGs (pendingUpload 0), and
     * the patient-details edit link is bound again.
     */
    private fun setupVitalsViews() {
        findCachedViewById(R.id.ordered_label_text)?.visibility = View.VISIBLE
        findCachedViewById(R.id.rv_vitals)?.visibility = View.VISIBLE
        (findCachedViewById(R.id.rv_vitals) as RecyclerView?)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findCachedViewById(R.id.rv_vitals) as RecyclerView?)?.adapter =
            VitalsAdapter(this, this, ecg?.vitals, ecg?.pendingUpload)
        findCachedViewById(R.id.layout_ecg_vitals)
            ?.findViewById<LinearLayout>(R.id.vitals_list_layout)?.visibility = View.VISIBLE
        findCachedViewById(R.id.layout_ecg_vitals)
            ?.findViewById<View>(R.id.layout_history_actions)?.visibility = View.GONE
        if (ecg?.pendingUpload == 0) {
            findCachedViewById(R.id.layout_ecg_vitals)
                ?.findViewById<View>(R.id.layout_history_actions)
                ?.findViewById<LinearLayout>(R.id.layout_edit_vitals)?.visibility = View.GONE
        }
        findCachedViewById(R.id.layout_ecg_vitals)?.findViewById<TextView>(R.id.tv_complaint)?.let {
            formatListText(it, ecg?.vitals?.complaint)
        }
        findCachedViewById(R.id.layout_ecg_vitals)?.findViewById<TextView>(R.id.tv_medication)?.let {
            formatListText(it, ecg?.vitals?.medication)
        }
        findCachedViewById(R.id.layout_ecg_vitals)?.findViewById<TextView>(R.id.tv_habits)?.let {
            formatListText(it, ecg?.vitals?.habits)
        }
        findCachedViewById(R.id.layout_patient_details)?.findViewById<TextView>(R.id.edit_patient_details)
            ?.setOnClickListener { onEditPatientClick(this, it) }
    }

    /**
     * Tags the status layout "focused" so that OK on the remote acts on it in onBottomActionClick:
     * it uploads or opens the diagnosis dialog.
     */
    private fun setFocusedBackground() {
        (findCachedViewById(R.id.ecg_status_layout) as RelativeLayout?)?.let { frameNewUpload ->
            frameNewUpload.tag = "focused"
            frameNewUpload.setBackgroundColor(
                ContextCompat.getColor(
                    this@EcgDetailActivity,
                    R.color.colorAccent
                )
            )
        }
    }


    /**
     * Fills every detail view from the Ecg passed in and resets the optional status widgets before
     * choosing a state, so that repeated calls after each fetch start from the same base. A null
     * Ecg shows "-" or blank values.
     */
    private fun populateEcgDetails(ecg: Ecg?) {
        var genderAgeFormat: String
        val genderValue = ecg?.sex ?: "-"
        val ageValue = ecg?.let {
            DateUtil.formatAge(it.age,it.ageMonths,it.ageDays,1)
        } ?: "-"

        val formattedGender = DeviceUtils.formatGender(this@EcgDetailActivity, genderValue)

        findViewById<TextView>(R.id.ageGenderTV)?.apply {
            // The gender is uppercased and joined to the age with a slash, for example "M/45".
            genderAgeFormat = "${formattedGender.uppercase(Locale.getDefault())}${'/'}${ageValue}"
            text = genderAgeFormat
        }

        findViewById<TextView>(R.id.acquiredOnTV)?.apply {
            text = DateUtil.formatTimestamp(ecg?.acquiredon)
        }
        if (!ecg?.diagnosis.isNullOrEmpty()) {
            findViewById<TextView>(R.id.diagnosisTV)?.apply {
                text = ecg?.diagnosis
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.diagnosisTV)?.apply {
                visibility = View.GONE
            }
        }

        ecg?.centername?.let { centerName ->
            findViewById<TextView>(R.id.centerTV)?.apply {
                text = centerName
            }
        }

        findViewById<View>(R.id.caseID_layout)?.findViewById<TextView>(R.id.caseIdTV)?.text = getShortEcgId()
        findViewById<TextView>(R.id.patientIdTV)?.text = ecg?.patientid
        findViewById<TextView>(R.id.patientNameTV)?.text = if(ecg?.patientName.isNullOrEmpty()) "" else "(${ecg?.patientName})"

        findViewById<TextView>(R.id.patientNameAgeTV)?.text = "${if(ecg?.patientName.isNullOrEmpty()) "" else "${ecg?.patientName}, "}${DateUtil.formatAge(ecg?.age,ecg?.ageMonths,ecg?.ageDays,0)}/${DeviceUtils.formatGender(this@EcgDetailActivity, ecg?.sex)}"

        // A null referrer leaves the field untouched, and an empty one shows "--".
        ecg?.referredBy?.let { referredBy ->
            findViewById<View>(R.id.layout_referred_by)?.findViewById<EditText>(R.id.referred_by_name_edit_text)
                ?.setText(if (referredBy.isEmpty()) "--" else referredBy)
        }

        Log.d("DEBUG", "upload pending ${ecg?.pendingUpload}")

        // The comparison with false is true only when an email is present and not empty. A null
        // Ecg or email hides the email row.
        if (ecg?.patientEmail?.isNullOrEmpty() == false) {
            findViewById<TextView>(R.id.patientEmailTV)?.text = ecg?.patientEmail
            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.emailValueTV)?.text =
                ecg?.patientEmail
        } else {
            findViewById<LinearLayout>(R.id.emailLayout)?.visibility = View.GONE
        }

        if (ecg?.patientContact?.isNullOrEmpty() == false) {
            findViewById<TextView>(R.id.patientContactTV)?.text =
                ecg?.patientContact
            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.contactValueTV)?.text =
                ecg?.patientContact
        } else {
            findViewById<LinearLayout>(R.id.contactLayout)?.visibility = View.GONE
        }

        // Default badge style for the age and gender text. The status branches below override it.
        setBackgroundAndTextColor(
            findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                this@EcgDetailActivity, R.color.colorDarkGrey
            )
        )

        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.patientIdValueTV)?.text =
            if (ecg?.patientid.isNullOrEmpty()) "--" else ecg?.patientid
        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.patientNameValueTV)?.text =
            ecg?.patientName
        ecg?.centername?.let {
            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.centerValueTV)?.text =
                it
        }
        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.genderValueTV)?.text =
            formattedGender.uppercase(Locale.getDefault())
        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.ageValueTV)?.text =
            DateUtil.formatAge(ecg?.age, ecg?.ageMonths, ecg?.ageDays, 0)
        findViewById<View>(R.id.layout_patient_details)?.findViewById<LinearLayout>(R.id.hiddenLayout)?.visibility =
            View.GONE

        // Every optional status widget is hidden here, and the branches below reveal only what the
        // current state needs.
        findViewById<CardView>(R.id.content_pending_submission)?.visibility = View.GONE
        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.edit_patient_details)?.visibility =
            View.VISIBLE
        findViewById<View>(R.id.layout_ecg_vitals)?.findViewById<LinearLayout>(R.id.layout_edit_vitals)?.visibility =
            View.GONE
        findViewById<Button>(R.id.check_retry_status).visibility = View.GONE
        findViewById<Button>(R.id.button_retry_api).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.GONE
        findViewById<Button>(R.id.stop_timer_btn).visibility = View.GONE

        // A running auto-submission countdown stops here. The pending branch restarts it only when
        // the timeout is still in the future.
        countDownTimer2?.cancel()

        // Quantity 2 picks the plural label when an LVEF report comes with the ECG report.
        findViewById<Button>(R.id.button_view_report).text = resources.getQuantityString(
            R.plurals.text_view_reports,
            if(ecg?.lvef?.isLVEFReportRequired == true) 2 else 1,
        )

        // A null or empty isEcgUploaded means a server-side ECG, whose status is shown.
        // "NOT_UPLOADED" and "UPLOADING" show the upload states instead. Within the status chain
        // the first match wins, in this order: skipped, critical, errored, abnormal, pacemaker,
        // normal, pending upload, digitization, no status, then any other status shown as normal.
        // For example, skip 1 together with iscritical 1 shows "skipped".
        if (ecg?.isEcgUploaded.isNullOrEmpty()) {
            findViewById<Button>(R.id.button_sync).visibility = View.GONE
            findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.GONE
            findViewById<View>(R.id.upload_status_iv).visibility = View.GONE
            findViewById<TextView>(R.id.ecgStatusTV).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById<ImageView>(R.id.menu_iv).visibility = View.VISIBLE
            }

            // Status label and badge colours follow the ECG's state
            if (ecg?.skip == 1) {
                showEcgStatus(textSkipped, defaultDrawable, ContextCompat.getColor(this@EcgDetailActivity, R.color.colorDarkGrey))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkGrey
                    )
                )
            } else if (ecg?.iscritical == 1) {
                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                showEcgStatus(textCritical, drawableCritical,
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.white))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.white
                    )
                )
            } else if (ecg?.haserror == 1) {
                showEcgStatus(textErred, defaultDrawable, ContextCompat.getColor(this@EcgDetailActivity, R.color.colorDarkGrey))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkGrey
                    )
                )
                showStatusText(textAcquisitionFailed, findViewById<TextView>(R.id.ecgStatusTVSub),
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.textColorAbnormal))
            } else if (ecg?.status.equals("abnormal", true)) {
                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                showEcgStatus(textAbnormal, abnormalCircleDrawable, ContextCompat.getColor(
                    this@EcgDetailActivity, R.color.colorPendingSubmission)
                )
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), abnormalBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorPendingSubmission
                    )
                )
            } else if (ecg?.status.equals("pacemaker", true)) {
                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                showEcgStatus(textPacemaker, abnormalCircleDrawable, ContextCompat.getColor(
                    this@EcgDetailActivity, R.color.colorDarkYellow)
                )
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), abnormalBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkYellow
                    )
                )
            } else if (ecg?.status.equals("normal", true)) {
                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                showEcgStatus(textNormal, drawableNormal,
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.colorNormal))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), drawableDone, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorNormal
                    )
                )
            } else if (ecg?.pendingUpload == 1) {
                showEcgStatus(textNotYetSubmitted, drawablePending, ContextCompat.getColor(
                    this@EcgDetailActivity, R.color.colorPendingSubmission)
                )
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), pendingBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorPendingSubmission
                    )
                )
                findViewById<Button>(R.id.mark_manually_btn).visibility = View.VISIBLE
                findViewById<CardView>(R.id.content_pending_submission)?.visibility = View.VISIBLE
                // Customers who create orders fetch the external patient ids for their center, and
                // the reply fills orders.
                if (SessionPrefs.getBoolean("isOrderCreationCustomer"))
                    fetchExternalPatientId()
                // With an errored status, FAILED gets the failure badge. A non-empty
                // patientInfoHook starts a status check whose reply can turn the badge green, and
                // the retry button is offered.
                if(ecg?.erroredStatus != null) {
                    if(ecg?.erroredStatus == "FAILED") {
                        showApiFailureStatus()
                    }
                    if(ecg?.patientInfoHook != null && ecg?.patientInfoHook != "") {
                        fetchEcgStatus()
                    }
                    findViewById<Button>(R.id.button_retry_api).visibility = View.VISIBLE
                }
                // Applies only to auto-submission cases. When the timeout lies ahead, the
                // countdown runs with the remaining time, for example 90000 ms for a timeout 90 s
                // away. Otherwise the sub-status line stays hidden.
                ecg?.caseSubmissionTimeout?.let {
                        if(this.ecg?.caseSubmissionType.isNullOrEmpty().not() && this.ecg?.caseSubmissionType == textAutoSubmission) {
                            findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.VISIBLE
                            if ((DateUtil.millisFromNow(it) > 0) && findViewById<Button>(R.id.stop_timer_btn).visibility == View.GONE) {
                                startCountdownTextTimer(DateUtil.millisFromNow(it))
                                findViewById<TextView>(R.id.ecgStatusTVSub).setTextColor(ContextCompat.getColor(
                                    this@EcgDetailActivity, R.color.colorPendingSubmission))
                            } else {
                                findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.GONE
                            }
                        }
                }
            } else if (ecg?.pendingUpload == 0 &&
                ecg?.caseSubmissionType == getString(R.string.text_case_digitization)
            ) {
                findViewById<RelativeLayout>(R.id.uploadSection)?.visibility = View.GONE
                findViewById<View>(R.id.digitizationView)?.visibility = View.GONE
                findViewById<TextView>(R.id.digitizationHint)?.visibility = View.GONE
                findViewById<View>(R.id.digitizationExtra)?.visibility = View.GONE
                findViewById<TextView>(R.id.digitizationInfo)?.visibility = View.VISIBLE
            } else if (ecg?.status == null) {
                showEcgStatus(textNotYetDiagnosed, defaultDrawable, ContextCompat.getColor(this@EcgDetailActivity, R.color.colorDarkGrey))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkGrey
                    )
                )
                findViewById<Button>(R.id.mark_manually_btn).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                showEcgStatus(textNormal, drawableNormal,
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.colorNormal))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), drawableDone, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorNormal
                    )
                )
            }
            // Undiagnosed, submitted cases offer the urgent-report label
            if (ecg?.status.isNullOrEmpty()) {
                if (ecg?.haserror != null && ecg?.haserror != 0) {
                    hideOverlays()
                } else if (ecg?.skip != null && ecg?.skip != 0) {
                    hideOverlays()
                } else if (ecg?.pendingUpload == 0) {
                    val caseSubmissionType = ecg?.caseSubmissionType
                    if (caseSubmissionType != null && caseSubmissionType != getString(R.string.text_case_digitization)) {
                        findViewById<ImageView>(R.id.menu_iv).visibility = View.VISIBLE
                        // A prioritizedId above 0 shows "prioritized". Otherwise the label invites
                        // a request for an urgent report.
                        val labelRes = if (ecg?.prioritizedId != null && ecg?.prioritizedId!! > 0) {
                            R.string.ecg_prioritized
                        } else {
                            R.string.request_urgent_report
                        }
                        findViewById<TextView>(R.id.prioritize_text).setTextColor(ContextCompat.getColor(this@EcgDetailActivity, R.color.black_12))
                        findViewById<TextView>(R.id.prioritize_text).text = getString(labelRes)
                        findViewById<Button>(R.id.mark_manually_btn).visibility = View.GONE
                    } else {
                        hideOverlays()
                    }
                } else {
                    hideOverlays()
                }
            } else {
                hideOverlays()
            }
        } else if (ecg?.isEcgUploaded == "NOT_UPLOADED") {
            showUploadFailed()
        } else if (ecg?.isEcgUploaded == "UPLOADING") {
            showUploadingState()
        }
        // With vitals present, the list and the four single values are shown. Without them, the
        // whole vitals block is hidden.
        if (ecg?.vitals != null) {
            setupVitalsViews()
            findViewById<LinearLayout>(R.id.layout_no_vitals)?.visibility = View.GONE
            findViewById<TextView>(R.id.pulseTV)?.text = ecg?.vitals?.pulse
            findViewById<TextView>(R.id.respiratoryTV)?.text = ecg?.vitals?.rr
            findViewById<TextView>(R.id.spo2TV)?.text = ecg?.vitals?.oxygen
            findViewById<TextView>(R.id.bpTV)?.text = ecg?.vitals?.bp
        } else {
            findViewById<LinearLayout>(R.id.layout_vitals)?.visibility = View.GONE
        }

        // Submission needs a report URL or an LVEF report URL
        if (ecg?.haserror != 1) {
            if (ecg?.reportUrl.isNullOrEmpty()) {
                if (ecg?.lvef?.getReportUrlIfEnabled().isNullOrEmpty())
                    disableSubmitButton()
                else
                    enableShareButton()
            } else
                enableShareButton()
        } else
            disableSubmitButton()

        // Once a server id exists, tapping the id shows it in full and the copy icon copies it.
        // These listeners replace the ones set in setupClickListeners.
        this.ecg?.ecgid?.let { ecgId ->
            if(!ecgId.isBlank()) {
                findViewById<View>(R.id.caseID_layout)?.let { caseIdLayout ->
                    val caseIdTV = caseIdLayout.findViewById<TextView>(R.id.caseIdTV)
                    caseIdTV.setOnClickListener { view -> copyTextToView(caseIdTV, ecgId, view) }
                    caseIdLayout.findViewById<ImageView>(R.id.image_copy_case_id)?.setOnClickListener {
                        onRetryPrintClick(
                            this@EcgDetailActivity, it
                        )
                    }
                }
            }
        }
        // Skipped while the fetch from refreshEcgData is pending, so the diagnosis and request
        // buttons are laid out only from fetched data.
        if (ecg?.pendingUpload == 0 && !isAutoLoaded) {
            updateDiagnosisViews(ecg)
        }
        // When an LVEF report is required, a completed report with a risk indicator shows its
        // built text. Any other non-null status shows its name, in the critical colour for ERRORED
        // or FAILED. No status shows blank. updateLvefViews then adjusts the request card.
        ecg?.let { ecg ->
            ecg.lvef?.let { lvef ->
                if (lvef.isLVEFReportRequired == true) {
                    findViewById<LinearLayout>(R.id.lvefLayout).visibility = View.VISIBLE
                    val assessmentStatus = lvef.report?.assessmentStatus
                    if (lvef.report?.riskIndicator != null && assessmentStatus == LvefAssessmentStatus.COMPLETED) {
                        findViewById<TextView>(R.id.lvefTV).text = lvef.report?.riskIndicator?.buildText()
                    } else if (assessmentStatus != LvefAssessmentStatus.COMPLETED && assessmentStatus != null) {
                        findViewById<TextView>(R.id.lvefTV).text = assessmentStatus.value
                        if(assessmentStatus == LvefAssessmentStatus.ERRORED || assessmentStatus == LvefAssessmentStatus.FAILED) {
                            findViewById<TextView>(R.id.lvefTV).setTextColor(getColor(R.color.critical))
                        } else findViewById<TextView>(R.id.lvefTV).setTextColor(getColor(R.color.textColorDark))
                    } else {
                        findViewById<TextView>(R.id.lvefTV).text = ""
                        findViewById<TextView>(R.id.lvefTV).setTextColor(getColor(R.color.textColorDark))
                    }
                } else {
                    findViewById<LinearLayout>(R.id.lvefLayout).visibility = View.GONE
                }
                updateLvefViews(ecg)
            }
        }
    }


    private fun getBluetoothAdapter(): BluetoothAdapter = bluetoothAdapterLazy.value
    private fun getBroadcastReceiver(): BroadcastReceiver = broadcastReceiverLazy.value

    /**
     * Without a URL, only the cached files are tried, and the flag decides whether a miss shows an
     * error. A PNG already cached under the server id is shown from disk. Otherwise the URL is
     * downloaded. NO_CACHE and NO_STORE keep Picasso from serving an older image for a file that
     * is overwritten under the same name, and the current drawable stays on screen as the
     * placeholder.
     */
    private fun displayEcgImage(imageUrl: String?, isRemoteImageLoaded: Boolean) {
        if (imageUrl.isNullOrEmpty()) {
            loadEcgImage(false, isRemoteImageLoaded)
        } else {
            val fileName = ecg?.ecgid.toString()+".png"
            val file = File ( filesDir, fileName )
            if (file.exists()) {
                findViewById<View>(R.id.image_loading_layout).visibility = View.GONE
                Picasso.with(this)
                    .load(file)
                    .placeholder(findViewById<ImageView>(R.id.image_view).drawable)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(findViewById<ImageView>(R.id.image_view))
                ecgImagePath = file.absolutePath
                enableReportButton()
            } else {
                Picasso.with(this)
                    .load(imageUrl)
                    .placeholder(findViewById<ImageView>(R.id.image_view).drawable)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(findViewById<ImageView>(R.id.image_view), object: Callback {
                        // Saves the downloaded bitmap as filesDir/<ecgid>.png and deletes the PNG
                        // stored under the local id, so that loadEcgImage's local-first lookup now
                        // finds the server image. It then records the path and enables the share
                        // button.
                        override fun onSuccess() {
                            findViewById<View>(R.id.image_loading_layout).visibility = View.GONE
                            var bitmap = (findViewById<ImageView>(R.id.image_view).drawable as BitmapDrawable).bitmap
                            val path = "${getEcg()?.ecgid}.png"
                            var f = File(filesDir, path)

                            if (f.exists() && f.delete()) {
                                f = File(filesDir, path)
                            }

                            val fOut = FileOutputStream(f)
                            // PNG is lossless, so the quality argument 80 has no effect on the
                            // file.
                            bitmap?.compress(Bitmap.CompressFormat.PNG, 80, fOut)
                            fOut.flush()
                            fOut.close()

                            val localPath = "${getEcg()?.localEcgId}.png"
                            val localFile = File(filesDir, localPath)
                            if (localFile.exists()) {
                                val isLocalEcgImageFileDeleted = localFile.delete()
                                Log.i("FILE_DELETE", "isLocalEcgImageFileDeleted $isLocalEcgImageFileDeleted")
                            }
                            setImageUrl(this@EcgDetailActivity, f.absolutePath)

                            EcgDetailActivity.onImageSaved(this@EcgDetailActivity)
                        }

                        // On a failed download the cached files are tried. When the image was
                        // requested from a server reply, a miss also shows the "unable to fetch"
                        // snackbar.
                        override fun onError() {
                            updateLoadState(this@EcgDetailActivity, false, isRemoteImageLoaded)
                        }
                    })
            }
        }
    }

    /**
     * Looks for a printable PNG in three places and tries each only while nothing has been found
     * yet: under the local id, under the server id, then under the local id that the upload cache
     * maps to the server id. With no file, a message is shown. Otherwise printing starts on the
     * main thread once the activity is resumed.
     */
    private fun printUsingBluetooth() {

        Log.e("EcgDetails","printUsingBluetooth: ")

        val bluetoothPrintImage = Ref.ObjectRef<Bitmap?>()
        val remoteId = ecg?.ecgid

        if (!localEcgId.isBlank()) {
            setPrintImage("EcgDetails",this, bluetoothPrintImage, localEcgId)

        }

        if(ecg!=null) {
            if (bluetoothPrintImage.element == null && remoteId != null) {

                Log.e("EcgDetails","printUsingBluetooth: bluetoothPrintImage == null && remoteId != null")

                setPrintImage("EcgDetails",this, bluetoothPrintImage, remoteId)
            }

            if (bluetoothPrintImage.element == null && remoteId != null) {
                Log.e("EcgDetails","printUsingBluetooth: bluetoothPrintImage == null && remoteId != null")
                val offlineLocalId = EcgUploadCache.getLocalEcgIdByRemoteId(remoteId)
                if (offlineLocalId != null) {
                    Log.e("EcgDetails","localId !=null")
                    setPrintImage("EcgDetails",this, bluetoothPrintImage, offlineLocalId)
                }

            }
        }

        if (bluetoothPrintImage.element == null) {
            Log.e("EcgDetails","printUsingBluetooth: bluetoothPrintImage == null")
            showMessage("No image available to print")
            return
        }
        lifecycleScope.launchWhenResumed {
            launch(Dispatchers.Main) {
                prepareBitmapAsync(this@EcgDetailActivity, bluetoothPrintImage.element!!)
            }
        }



    }

    /**
     * For example, an id ending in 34567890 shows as "...34567890". A null or blank id shows "-".
     */
    private fun getShortEcgId(): String {
        val remoteId = ecg?.ecgid
        return if (remoteId == null) "-"
        else if (remoteId.isBlank()) "-"
        else "..." + remoteId.takeLast(8)
    }

    /**
     * A blue tint shows that printing is ready, and a click now goes to onPrintClick2.
     */
    private fun enableBluetoothPrint() {
        isBluetoothReady = true
        findViewById<ImageView>(R.id.button_print).setColorFilter(getColor(R.color.ecg_details_action_blue))
        findViewById<ImageView>(R.id.button_print).setOnClickListener { view -> onPrintClick2(this, view) }
    }


    /**
     * Request id 5600030, for the center of the user currently stored. A failed reply is ignored.
     */
    private fun fetchExternalPatientId() {
        NetworkClient.getMethod(
            application,
            this,
            "clinic/searchExternalPatientId?centerId=" + SessionPrefs.getUser()?.centerId,
            5600030,
            SessionPrefs.getUser(),
            Orders::class.java
        )
    }

    /**
     * Request id 5600027. The reply can turn the badge green, and it opens a RetryDialog only when
     * isDialogShown is set.
     */
    private fun fetchEcgStatus() {
        NetworkClient.getMethod(
            this, this, "ecg/" + ecg?.ecgid +
                    "/patient/api/status",
            5600027,
            user,
            RetryApiInfoResponse::class.java
        )
    }

    /**
     * An accent tint means printing is not ready, and a click opens the printer configuration
     * screen.
     */
    private fun resetPrintButton() {
        isBluetoothReady = false
        findViewById<ImageView>(R.id.button_print).setColorFilter(getColor(com.norvatra.clinics.doctor.R.color.colorAccent))
        findViewById<ImageView>(R.id.button_print).setOnClickListener { v -> openPrintConfiguration(this, v) }
    }



    /**
     * Saved state is preferred over intent extras for the upload and local-mode flags. The local
     * id comes only from the intent. The two dialog flags come only from saved state: they stay
     * null without a bundle and are false when a key is absent, since Bundle.getBoolean defaults
     * to false. The Ecg is taken from saved state, then from the intent bundle, then built from a
     * bare KEY_ECGID. The result is true only in the first case.
     */
    private fun handleBundleData(savedInstanceState: Bundle?): Boolean {
        var hasEcg = true

        findViewById<Button>(R.id.button_share).tag = savedInstanceState?.getString("shareButtonTag")
        findViewById<Button>(R.id.button_view_report).tag = savedInstanceState?.getString("newECGButtonTag")
        ecgImagePath = savedInstanceState?.getString("ecgImage") ?: ""
        val ecgI = savedInstanceState?.get("Ecg")
        isLoadFromLocal = savedInstanceState?.getBoolean("isLoadFromLocal") ?: intent.getBooleanExtra("fromLocal", false)
        val localEcgIdFromIntent = intent.getStringExtra("ecgLocalId")
        localEcgIdFromIntent?.let {
            localEcgId = it
        }
        needsRefresh = savedInstanceState?.getBoolean("startUpload") ?: intent.getBooleanExtra("startUpload", false)
        doctorDiagnosisRequested = savedInstanceState?.getBoolean(diagnosisKey)
        dialogRequested = savedInstanceState?.getBoolean(lvefDialogKey)
        if (ecgI != null) {
            ecg = ecgI as Ecg
        } else {
            val bundle = intent?.getBundleExtra("KEY_ECG_BUNDLE")
            ecg = bundle?.getParcelable("KEY_ECG")
            if (ecg == null) {
                val ecgId = intent?.getStringExtra("KEY_ECGID")
                if (ecgId != null) {
                    ecg = Ecg(null).also { it.ecgid = ecgId }
                }
            }
            hasEcg = false
        }
        if(intent!=null){
            // With auto-print, print support is checked here and the print button is clicked when
            // Bluetooth is ready. The print itself waits in launchWhenResumed. The extra is set
            // back to false on this intent object so that later reads of it do not print again.
            val isAutoPrint = intent.getBooleanExtra("isAutoPrint",false)
            Log.e("EcgDetails", "handleBundleData: "+isAutoPrint )
            if(isAutoPrint){
                checkBluetoothPrintSupport()
                if(isBluetoothReady)
                    findViewById<ImageView>(R.id.button_print).performClick()
                intent.putExtra("isAutoPrint", false)
            }
        }
        return hasEcg
    }

    /**
     * This only acts in landscape. Focus moves from the status layout to the share button to the
     * view-report button, skipping disabled buttons, and the "focused" tag marks the highlighted one.
     */
    private fun moveFocusLandscape() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (findViewById<Button>(R.id.button_share).tag == "focused") {
                if (findViewById<Button>(R.id.button_view_report).isEnabled) {
                    actionListener?.onKeyHandled()
                    highlightNewEcgButton()
                    resetConfirmButton()
                } else {
                    actionListener?.onKeyIgnored()
                }
            } else if (findViewById<View>(R.id.ecg_status_layout)?.tag == "focused") {
                if (findViewById<Button>(R.id.button_share).isEnabled) {
                    actionListener?.onKeyHandled()
                    highlightShareButton()
                } else {
                    // When the share button is disabled, the highlight moves straight to view
                    // report, and the key is not reported to actionListener in this case.
                    highlightNewEcgButton()
                }
                resetShareButton()
            } else {
                actionListener?.onKeyIgnored()
            }
        }
    }


    /**
     * The "focused" tag is what onBottomActionClick and the arrow handlers read, and the white PDF
     * icon and accent background make the highlight visible.
     */
    private fun highlightNewEcgButton() {
        val button = findViewById<Button>(R.id.button_view_report)
        button.tag = "focused"
        button.setCompoundDrawablesWithIntrinsicBounds(iconPlay, null, null, null)
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        button.setTextColor(Color.WHITE)
    }

    private fun highlightShareButton() {
        val button = findViewById<Button>(R.id.button_share)
        button.tag = "focused"
        button.setCompoundDrawablesWithIntrinsicBounds(iconLoading, null, null, null)
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        button.setTextColor(Color.WHITE)
    }

    /**
     * Returns early when thermal printing is not a DefaultValue or is switched off. Otherwise the
     * print icon shows in configuration mode and moves to print mode only when permissions are
     * granted, the adapter is on and a printer is selected. Any early return leaves it opening the
     * printer settings.
     */
    private fun checkBluetoothPrintSupport() {
        val printerEnabled = PrinterConfigStore.getInstance(this).isThermalPrinterEnabled()
        if (printerEnabled is TaggedValue.DefaultValue) {
            if(printerEnabled.value == false) return

            findViewById<ImageView>(R.id.button_print).visibility = View.VISIBLE
            resetPrintButton()

            try {
                if (requestBluetoothPermissions(false).not()) {
                    return
                }
                if (getBluetoothAdapter().isEnabled.not()) {
                    return
                }

                if(PrinterConfigStore.getInstance(this).getSelectedDevice().value == null) return

            } catch (e: Exception) {
                findViewById<TextView>(R.id.printStatusText).text = getString(R.string.unable_to_pair_retry_connection)
            }

            enableBluetoothPrint()
        }
    }


    /**
     * OK and START_ECG act on whichever control is tagged. Share opens the share dialog and view
     * report opens the reports. The status layout uploads a NOT_UPLOADED ECG, does nothing while
     * uploading, and otherwise shows the diagnosis text.
     */
    private fun onBottomActionClick() {
        if (findViewById<Button>(R.id.button_share).tag == "focused") {
            actionListener?.onKeyHandled()
            doShareButtonClick()
        } else if (findViewById<Button>(R.id.button_view_report).tag == "focused") {
            actionListener?.onKeyHandled()
            doViewEcgButtonClick()
        } else if (findViewById<View>(R.id.ecg_status_layout)?.tag == "focused") {
            actionListener?.onKeyHandled()
            when (ecg?.isEcgUploaded) {
                "NOT_UPLOADED" -> startEcgUpload()
                "UPLOADING" -> {
                }
                else -> showDiagnosisDialog()
            }
        } else {
            actionListener?.onKeyIgnored()
        }
    }

    /**
     * Despite its name, this clears the status layout's tag and white background, not the share
     * button's.
     */
    private fun resetShareButton() {
        findViewById<View>(R.id.ecg_status_layout)?.tag = ""
        findViewById<View>(R.id.ecg_status_layout)?.setBackgroundColor(Color.WHITE)
    }

    /**
     * Handles LEFT_ARROW in portrait. The highlight moves from share to view report only when view
     * report is enabled, and every other case is reported as ignored.
     */
    private fun moveFocusPortrait() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (findViewById<Button>(R.id.button_share).tag == "focused" && findViewById<Button>(R.id.button_view_report).isEnabled) {
                actionListener?.onKeyHandled()
                resetConfirmButton()
                highlightNewEcgButton()
            } else {
                actionListener?.onKeyIgnored()
            }
        }
    }



    private fun resetViewReportStyle() {
        findViewById<Button>(R.id.button_view_report).tag = ""
        findViewById<Button>(R.id.button_view_report).setCompoundDrawablesWithIntrinsicBounds(
            iconPause, null, null, null
        )
        findViewById<Button>(R.id.button_view_report).setBackgroundColor(Color.WHITE)
        findViewById<Button>(R.id.button_view_report).setTextColor(
            ContextCompat.getColor(
                this, R.color.colorDarkGrey
            )
        )
    }

    fun logEvent(name: String) {
        AnalyticsTracker.getInstance().logEvent(name)
    }

    /**
     * Shares the PDF at the given path through the app's FileProvider authority. The HTML body
     * always has age and gender, and adds name, diagnosis, contact and email only when each holds
     * more than whitespace. The subject ends with the patient id followed by "(ID)". The
     * application is marked as sharing once the chooser has been started.
     */
    fun shareReport(localFilePath: String?, showName: CharSequence) {
        isExternalActionLaunched = true
        val uriForFile = FileProvider.getUriForFile(this, "com.norvatra.clinics.doctor", File(localFilePath!!))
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
        val body = "<strong>" + getString(R.string.text_patient_details) + "</strong><br><br>" +
                getString(R.string.text_age) + ": " + ecg?.age + "<br>" +
                getString(R.string.text_gender) + ": " + DeviceUtils.formatGender(this, ecg?.sex) +
                nameLine + diagnosisLine + contactLine + emailLine + "<br>"

        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.text_norvatra_offline) + ecg?.patientid + "(ID)"
        )
        intent.putExtra("com.norvatra.clinics.doctor", 3)
        intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_LEGACY))
        intent.type = "application/pdf"
        startActivity(Intent.createChooser(intent, showName))
        BelraVexApplication.setSharingInProgress(true)
    }

    /**
     * Clears dialogRequested so the dialog is not reopened, shows "requesting", and sends the LVEF
     * status POST.
     */
    override fun onLvefRequestConfirmed() {
        dialogRequested = false
        updateRequestButton(State.REQUESTING)
        checkLvefStatus()
        logEvent(getString(R.string.request_ai_risk_assessment_report_event))
    }

    /**
     * Keys are dropped while an external app was launched. While the diagnosis dialog is open,
     * only ESC counts, and it cancels the dialog. With nothing highlighted yet, any key only
     * places the highlight. Otherwise LEFT and RIGHT act in portrait, UP and DOWN act in
     * landscape, and OK or START_ECG trigger the highlighted control. An arrow pressed in the
     * other orientation changes nothing and is not reported.
     */
    override fun onEvent(key: RemoteKey) {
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

    /**
     * Replies to fetch, stop-timer, manual-submit, LVEF, prioritize and referrer requests end with
     * a snackbar of the raw reply. Retry and diagnosis-request failures show their own messages
     * and return. A status failure shows only when the user asked for it, external-id failures are
     * silent, and any other id falls back to the cached image with an error snackbar.
     */
    override fun failureResponse(jsonResponse: String, errorResponse: Int, statusCode: Int) {
        when (errorResponse) {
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
                    findViewById<ImageView>(R.id.image_view),
                    jsonResponse,
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
                toggleRetryButton()
                showApiFailureStatus()
                return
            }

            560028 -> {
                applyReferredBy(false)
            }

            560029 -> {
                try {
                    val reader = JSONObject(jsonResponse)
                    // optString returns "" for a missing field, so a reply without a code falls to
                    // the message branch, which can then show an empty message.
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
                                findViewById<ImageView>(R.id.image_view),
                                message,
                                ContextCompat.getColor(this, R.color.colorAbnormal)
                            )
                        }
                    }
                } catch (e: Exception) {
                    Utils.showSnackbarDefault(
                        findViewById<ImageView>(R.id.image_view),
                        jsonResponse,
                        ContextCompat.getColor(this, R.color.colorAbnormal)
                    )
                }
                resetRequestDoctorButton()
                doctorDiagnosisRequested = false
                return
            }

            5600027 -> {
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
            findViewById<ImageView>(R.id.image_view),
            jsonResponse,
            ContextCompat.getColor(this, R.color.colorAbnormal)
        )
    }

    /**
     * The name is kept before the reply comes back, and the screen changes only when the PUT
     * succeeds.
     */
    override fun onReferredByChanged(referredByName: String) {
        val params = RequestParams()
        params.add("referredBy", referredByName)
        updateReferredBy(params)
        referredBy = referredByName
    }

    /**
     * The current time as a query value makes each request URL distinct. The reply (560005) is
     * handled by the Ecg branch of successResponse.
     */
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

    /**
     * 999 hands the edited Ecg from EcgEchoHolder to successResponse under 560016, which reaches
     * the Ecg branch. The holder is cleared right after reading. An exception, such as a null Ecg
     * failing the cast to Ecg, is only logged. 998 restarts a failed upload through the sync
     * button. 121 copies only the referrer back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == diagnosisRequestCode && resultCode == RESULT_OK && intent != null) {
            try {
                val ecg = EcgEchoHolder.getInstance().ecg
                EcgEchoHolder.getInstance().ecg = null
                successResponse(ecg, 560016, 200)
            } catch (e: Exception) {
                Log.d("Error", "" + e.localizedMessage)
            }
        } else if (requestCode == editPatientRequestCode && resultCode == RESULT_OK) {
            ecg?.let { ecg ->
                if (isUploadFailed(ecg)) {
                    findViewById<Button>(R.id.button_sync).performClick()
                }
            }
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            ecg?.apply {
                val changedEcg = EcgEchoHolder.getInstance().ecg
                // Inside apply, referredBy resolves to the Ecg's property, which shadows the
                // activity field, so only the Ecg changes here.
                referredBy = changedEcg?.referredBy
            }
        }
    }

    /**
     * Back always opens the ECG list with CLEAR_TOP and NEW_TASK and finishes this screen, instead
     * of returning to the previous one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, EcgListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * handleBundleData has to run before initViews, which reads ecg to decide the menu icon. The
     * notification that opened the screen is cancelled by its id, with 0 when there is none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.configure(this)
        setContentView(R.layout.activity_ecg)

        isFromIntent = handleBundleData(savedInstanceState)

        val intent = intent
        intent?.let {
            val notificationId = intent.getIntExtra("NOTIFICATION_ID", 0)
            NotificationManagerCompat.from(this).cancel(null, notificationId)
            AnalyticsTracker.onNotificationOpened()
        }
        initViews()
        setupClickListeners()
    }


    /**
     * Unregisters the Bluetooth state receiver that onResume registers.
     */
    override fun onDestroy() {
        infoDialog?.dismiss()
        unregisterReceiver(getBroadcastReceiver())
        super.onDestroy()
    }

    /**
     * The flag b is not read, so both gaining and losing focus paint the button with the accent
     * colour. The "focused" tag then follows whichever of the two buttons has focus, and the other
     * is cleared and restyled.
     */
    override fun onFocusChange(view: View?, b: Boolean) {
        if (view is Button) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            if (findViewById<Button>(R.id.button_view_report).hasFocus()) {
                findViewById<Button>(R.id.button_view_report).tag = "focused"
                findViewById<Button>(R.id.button_share).clearFocus()
                resetConfirmButton()
            } else if (findViewById<Button>(R.id.button_share).hasFocus()) {
                findViewById<Button>(R.id.button_share).tag = "focused"
                findViewById<Button>(R.id.button_view_report).clearFocus()
                resetViewReportStyle()
            }
        }
    }

    /**
     * Stops both countdowns, closes open dialogs and releases the key handler before the activity
     * pauses.
     */
    override fun onPause() {
        cancelTimers()
        findViewById<ConstraintLayout>(R.id.abnormalTextLayout)?.visibility = View.GONE
        dismissDialogs()
        actionListener?.release()
        super.onPause()
    }

    /**
     * The key block is lifted and a new key handler is created before the data refresh. The holder
     * is cleared after onActivityResult has already read it. The Bluetooth receiver is registered
     * and print support is checked on every resume.
     */
    override fun onResume() {
        super.onResume()
        isExternalActionLaunched = false
        actionListener = KeyActionHandler(this)
        EcgEchoHolder.getInstance().clear()
        refreshEcgData()

        val prefs = SessionPrefs
        user = prefs.getUser()

        user?.centerId?.let {
            val centerId = it.toInt()
            val doctorId = user?.doctorId
            Utils.setCrashlyticsUserKeys(centerId, doctorId)
        }

        registerReceiver(
            getBroadcastReceiver(), IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        checkBluetoothPrintSupport()
    }

    /**
     * The dialog flags are written only when they are not null, and handleBundleData reads an
     * absent key as false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("shareButtonTag", findViewById<Button>(R.id.button_share).tag?.toString() ?: "")
        outState.putString(
            "newECGButtonTag", findViewById<Button>(R.id.button_view_report).tag?.toString() ?: ""
        )
        outState.putParcelable("Ecg", ecg)
        outState.putString("ecgImage", ecgImagePath)
        outState.putBoolean("startUpload", needsRefresh)
        outState.putBoolean("isLoadFromLocal", isLoadFromLocal)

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
        // broadcasts from other apps reach the new-ECG receiver; the upload receiver is not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                newEcgReceiver, intentFilter1, RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(newEcgReceiver, intentFilter1)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                uploadReceiver, uploadIntentFilter(), RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(uploadReceiver, uploadIntentFilter())
        }
    }

    /**
     * Unregisters both receivers that onStart registers, so no upload or new-ECG broadcast reaches
     * a stopped screen.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(uploadReceiver)
        unregisterReceiver(newEcgReceiver)
    }

    /**
     * Pressing a bottom button greys it with a white icon. On release it returns to the highlight
     * when it is tagged or focused, and to the plain style otherwise. Returning false lets the
     * click listener still run.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {

        if (view is Button) {


            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                when (view.id) {
                    R.id.button_view_report -> {
                        findViewById<Button>(R.id.button_view_report)
                            .setCompoundDrawablesWithIntrinsicBounds(iconPlay, null, null, null)
                        findViewById<Button>(R.id.button_view_report).setBackgroundColor(
                            ContextCompat.getColor(
                                this, R.color.colorGrey
                            )
                        )
                        findViewById<Button>(R.id.button_view_report).setTextColor(Color.WHITE)
                    }

                    R.id.button_share -> {
                        findViewById<Button>(R.id.button_share)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                iconLoading, null, null, null
                            )
                        findViewById<Button>(R.id.button_share).setBackgroundColor(
                            ContextCompat.getColor(
                                this, R.color.colorGrey
                            )
                        )
                        findViewById<Button>(R.id.button_share).setTextColor(Color.WHITE)
                    }
                }
            } else if (event != null && event.action == MotionEvent.ACTION_UP) {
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

        return false
    }





    /**
     * Counts down the wait before the prioritize label can be used. onFinish enables it again with
     * the "request urgent report" text.
     */
    inner class EcgCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            (findCachedViewById(R.id.available_after_text) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.prioritize_text) as TextView).alpha = 1.0f
            (findCachedViewById(R.id.prioritize_text) as TextView).isEnabled = true
            (findCachedViewById(R.id.prioritize_text) as TextView).text = getString(R.string.request_urgent_report)
            (findCachedViewById(R.id.prioritize_text) as TextView)
                .setTextColor(ContextCompat.getColor(this@EcgDetailActivity, R.color.black_12))
            (findCachedViewById(R.id.mark_manually_btn) as Button).visibility = View.GONE
        }

        /**
         * Shows minutes and seconds within the hour. For example, 125000 ms gives 2 minutes and 5
         * seconds, "02:05". A span of 1 h 2 min 5 s also shows "02:05", because whole hours are
         * removed.
         */
        override fun onTick(millisUntilFinished: Long) {
            val hms = String.format(
                "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
            )
            (findCachedViewById(R.id.available_after_text) as TextView).text = "${getString(R.string.available_after)} $hms"
        }
    }

    /**
     * Each request id has its own branch. Any other id, such as 560005 from fetchEcg and 560016
     * from the vitals result, is treated as an Ecg. A reply without ecgid is ignored. Otherwise
     * the Ecg is cached in the list cache, keeps the local id shown so far, is published to
     * EcgEchoHolder, and is drawn again with remote-image handling.
     */
    override fun <T : Any?> successResponse(body: T, responseCode: Int, callId: Int) {
        when (responseCode) {
            5600017 -> {
                val res = body as Response
                Utils.showSnackbarDefault(
                    findCachedViewById(R.id.image_view) as ImageView,
                    res.response,
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
                ecg?.prioritizedId = 1
                (findCachedViewById(R.id.prioritize_text) as TextView).text = resources.getString(R.string.ecg_prioritized)
                (findCachedViewById(R.id.prioritize_text) as TextView).setTextColor(ContextCompat.getColor(this, R.color.black_12))
                hideOverlays()
            }

            560029 -> {
                val res = body as ResponseModel
                Utils.showSnackbarDefault(findCachedViewById(R.id.image_view) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
                showDoctorDiagnosisRequested(false)
            }

            5600024 -> {
                val res = body as ResponseModel
                Utils.showSnackbarDefault(findCachedViewById(R.id.image_view) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
                countDownTimer2?.cancel()
                fetchEcg()
            }

            5600025 -> {
                val res = body as ResponseModel
                Utils.showSnackbarDefault(findCachedViewById(R.id.image_view) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
                fetchEcg()
            }

            5600031 -> {
                val res = body as ResponseModel
                updateRequestButton(State.REQUESTED)
                Utils.showSnackbarDefault(findCachedViewById(R.id.image_view) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
            }

            560028 -> {
                val res = body as ResponseModel
                applyReferredBy(true)
                Utils.showSnackbarDefault(findCachedViewById(R.id.image_view) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
            }

            // After the success snackbar, the ECG is fetched again and the retry button is
            // switched back to enabled.
            5600026 -> Utils.showSnackbarDefault(findCachedViewById(R.id.image_view) as ImageView, getString(R.string.api_success), ContextCompat.getColor(this, R.color.colorNormal)).also {
                fetchEcg()
                toggleRetryButton() }

            5600027 -> {
                val response = body as RetryApiInfoResponse
                if (response.erroredStatus != null) {
                    // Locale.ROOT keeps the uppercase form of the resource string independent of
                    // the device language before it is compared with the server value.
                    if (response.erroredStatus == getString(R.string.text_success).uppercase(Locale.ROOT)) {
                        showApiSuccessStatus()
                    }
                }
                if (isDialogShown) {
                    referredByDialog = RetryDialog(this, response)
                    referredByDialog?.show()
                    isDialogShown = false
                }
            }

            5600030 -> {
                // A body that is not a List leaves orders empty, and items that are not Orders are
                // skipped.
                val list = body as? List<*>
                orders.clear()
                list?.forEach { item -> (item as? Orders)?.let { orders.add(it) } }
            }

            else -> {
                val newEcg = body as Ecg
                newEcg.ecgid ?: return

                newEcg.attachTimeParams()

                EcgListCache.saveEcg(newEcg)

                // Keep the local id of the ECG shown so far
                val keepLocalId = ecg?.localEcgId
                ecg = newEcg
                ecg?.localEcgId = keepLocalId

                EcgEchoHolder.getInstance().ecg = ecg

                isAutoLoaded = false
                populateEcgDetails(ecg!!)
                displayEcgImage(ecg?.imageurl, true)
            }
        }
    }

    fun getEcg(): Ecg? = ecg
    /**
     * An active session locks the screen in landscape. Otherwise the sensor decides the
     * orientation.
     */
    override fun onSessionChecked(isSessionActive: Boolean?) {
        requestedOrientation = if (isSessionActive == true) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR

        super.onSessionChecked(isSessionActive)
    }
    /**
     * Empty messages are ignored. The submitting text replaces the badge, hides the countdown and
     * the stop button, and a refetch follows after 3 s. For auto-submission cases, other texts
     * update the countdown line and show the stop button.
     */
    override fun onTimerTextUpdate(message: String, type: Int) {
        if (message.isNotEmpty()) {
            if (message == textSubmitting) {
                (findCachedViewById(R.id.ecgStatusTVSub) as TextView).visibility = View.GONE
                (findCachedViewById(R.id.stop_timer_btn) as Button).visibility = View.GONE
                (findCachedViewById(R.id.ecgStatusTV) as TextView).text = message

                // Refetches the ECG on the main thread 3 seconds after the "submitting" text is shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    fetchEcg()
                }, 3000)

            } else if (ecg?.caseSubmissionType == textAutoSubmission) {
                (findCachedViewById(R.id.ecgStatusTVSub) as TextView).visibility = View.VISIBLE
                (findCachedViewById(R.id.stop_timer_btn) as Button).visibility = View.VISIBLE
                (findCachedViewById(R.id.ecgStatusTVSub) as TextView).text = message
            }
        }
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        // Only found views are stored, so a missing id is looked up again on every call.
        var view = viewCache2[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache2[id] = view
            }
        }
        return view
    }

    /**
     * Clears the flag so the dialog is not reopened after recreation.
     */
    override fun onLvefRequestCancelled() {
        dialogRequested = false
    }


    /**
     * Helpers that take the activity as a parameter. The listeners and callbacks above call them
     * to read or write its private state.
     */
    companion object {
        fun refreshContent(activity: EcgDetailActivity) {
            activity.checkBluetoothPrintSupport()
        }

        fun setImageUrl(activity: EcgDetailActivity, str: String) {
            activity.ecgImagePath = str
        }

        fun setBusy(activity: EcgDetailActivity, z: Boolean) {
            activity.isBusy = z
        }

        /**
         * Despite its name, this sets isPrinting, which onPrintClick2 checks before starting
         * another print.
         */
        fun setReportLoading(activity: EcgDetailActivity, z: Boolean) {
            activity.isPrinting = z
        }

        /**
         * Passes the focus flag and the error-snackbar flag straight to loadEcgImage.
         */
        fun updateLoadState(activity: EcgDetailActivity, z: Boolean, z2: Boolean) {
            activity.loadEcgImage(z, z2)
        }

        fun setTimer(activity: EcgDetailActivity, timer: Timer) {
            activity.timer = timer
        }

        fun getPresenter(activity: EcgDetailActivity): ReferredByDialog? {
            // A sheet restored after the screen was recreated is found by its tag.
            return activity.presenter
                ?: activity.supportFragmentManager.findFragmentByTag("REFERRED_BY_FRAGMENT") as? ReferredByDialog
        }

        fun getLocalId(activity: EcgDetailActivity): String? {
            return activity.localEcgId
        }

        fun getTimer(activity: EcgDetailActivity): Timer {
            return activity.timer
        }

        /**
         * Despite its name, this writes the upload-request flag that refreshEcgData checks.
         */
        fun setNeedsRefresh(activity: EcgDetailActivity, z: Boolean) {
            activity.needsRefresh = z
        }

        /**
         * Writes isLoadFromLocal. false makes the next refreshEcgData fetch from the server.
         */
        fun setHasJsonEcg(activity: EcgDetailActivity, z: Boolean) {
            activity.isLoadFromLocal = z
        }

        /**
         * Queues the ECG's PDF report, with its ids, dates, diagnosis and status, through
         * SampleReportSender.
         */
        private fun onPdfReportClick(activity: EcgDetailActivity, view: View?) {
            val downloadManager = SampleReportSender(activity)
            val broadcastData = BroadcastData(
                activity.ecg?.ecgid,
                activity.ecg?.patientid,
                activity.ecg?.reportUrl,
                ReportUrlType.PDF,
                true,
                activity.ecg?.acquiredon,
                activity.ecg?.diagnosis,
                activity.ecg?.diagnosedBy,
                activity.ecg?.status
            )

            downloadManager.enqueueDownload(broadcastData)
        }

        /**
         * Opens the full-screen image only when a local image path is known, and otherwise shows
         * an error snackbar.
         */
        private fun onImageClick(activity: EcgDetailActivity, view: View?) {
            if (activity.ecgImagePath != "") {
                activity.openEcgImage(activity.ecgImagePath)
            } else {
                Utils.showSnackbarDefault(
                    activity.findViewById<CoordinatorLayout>(R.id.coordinator_detail_layout),
                    activity.getString(R.string.text_unable_to_fetch_image),
                    ContextCompat.getColor(activity, R.color.colorAbnormal)
                )
            }
        }

        /**
         * Acts only in landscape. The result returns under 121, and onActivityResult copies the
         * referrer from EcgEchoHolder.
         */
        private fun onPatientDetailClick(activity: EcgDetailActivity, view: View?) {
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val intent = Intent(activity, PatientDetailActivityLandscape::class.java).apply {
                    putExtra("Ecg", activity.ecg)
                }
                activity.startActivityForResult(intent, 121)
            }
        }

        private fun onNewEventClick(activity: EcgDetailActivity, view: View?) {
            val event_name: String = activity.getString(R.string.new_ecg_event)

            activity.logEvent(event_name)
            activity.doViewEcgButtonClick()
        }

        private fun onDiagnosisClick(activity: EcgDetailActivity, view: View?) {
            activity.doShareButtonClick()
        }

        private fun onCloseClick(activity: EcgDetailActivity, view: View?) {
            activity.callPatient()
        }

        /**
         * These ids are shared with the matching branches of successResponse and failureResponse.
         */
        private const val MANUAL_REQUEST_ID = 5600025
        private const val STOP_TIMER_REQUEST_ID = 5600024

        /**
         * Despite its name, this copies the case id to the clipboard.
         */
        private fun onRetryPrintClick(activity: EcgDetailActivity, v: View) {
            activity.copyCaseId()
        }



        /**
         * Shows the full case id in place of the shortened one.
         */
        private fun copyTextToView(textView: TextView, caseIdData: String, v: View) {
            textView.text = caseIdData
        }


        private fun onEditPatientClick(activity: EcgDetailActivity, v: View) {
            activity.startActivityForResult(
                Intent(activity, PatientDetailsUpdateActivity::class.java),
                activity.editPatientRequestCode
            )
        }

        /**
         * Leaves element unchanged when ImageSaver has no file for "<id>.png", so the caller's
         * null checks move on to the next id.
         */
        private fun setPrintImage(
            TAG: String,
            activity: EcgDetailActivity,
            bluetoothPrintImage: Ref.ObjectRef<Bitmap?>,
            offlineLocalId: String
        ) {
            Log.e(TAG, "setPrintImage: $offlineLocalId")
            val file = ImageSaver.getImageFile(activity, "$offlineLocalId" + ".png")
            if (file != null) {
                bluetoothPrintImage.element = PrintUtil.loadBitmap(file)
            }

        }

         /**
          * A busy connection only shows a notice. A print starts only while isPrinting is false,
          * and a tap during a running print does nothing.
          */
         private  fun onPrintClick2(activity: EcgDetailActivity, view: View) {
            Log.d("PRINTIMAGE","button_print.setOnClickListener{}")
            AnalyticsTracker.getInstance().logEvent(
                activity.getString(R.string.ecg_detail_print_icon_clicked)
            )
            when {
                activity.isBusy -> activity.showMessage("Establishing connection to the device")
                !activity.isPrinting -> activity.printUsingBluetooth()
            }
        }


        private fun openPrintConfiguration(activity: EcgDetailActivity, v: View) {
            activity.startActivity(Intent(activity, PrintConfigurationActivity::class.java))

        }


        /**
         * A suspend wrapper so that the coroutine in printUsingBluetooth can call the private
         * bluetoothPrint.
         */
        suspend fun prepareBitmapAsync(activity: EcgDetailActivity, bitmap: Bitmap) {
            activity.bluetoothPrint(bitmap)
        }


        /**
         * Called after a downloaded image has been saved, to enable the share button.
         */
        fun onImageSaved(activity: EcgDetailActivity) {
            activity.enableReportButton()

        }

        fun getEcgImagePath(activity: EcgDetailActivity) = activity.ecgImagePath

    }

}
