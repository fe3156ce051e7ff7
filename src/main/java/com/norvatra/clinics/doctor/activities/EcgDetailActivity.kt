/*
 * Shows one ECG record to a doctor and keeps the screen in step with its upload, diagnosis and
 * submission state. The record comes from saved state, the launching intent, LocalEcgStore or a
 * server fetch, and loadEcgData picks the source on every resume. populateEcgDetails redraws the
 * views from the ecg field, and NetworkClient results come back through successResponse and
 * failureResponse, routed by the integer code each request was sent with. Uploads go to
 * ECGUploadService and return as broadcasts matched on localEcgId. Key input arrives as hex
 * strings and moves a "focused" view tag between share, view report and the status layout.
 */
package com.norvatra.clinics.doctor.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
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
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapters.VitalsAdapter

import audio.AudioPlayer

import base.BaseActivity2

import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.RetryApiInfoResponse
import com.norvatra.clinics.doctor.bean.RetryApiResponse
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.service.ECGUploadService
import com.norvatra.clinics.doctor.ui.PatientDetailsUpdateActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.editVitals.EditPatientVitalsActivity
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.UploadCountdownTimer

import dialogs.ReferredByDialog
import dialogs.RetryStatusDialog

import helpers.AgeFormatter
import app.support.AnalyticsTracker
import helpers.AppInitializer
import helpers.EcgCache
import helpers.GenderFormatter
import helpers.ReportSharer

import imageloader.ImageLoadCallback
import imageloader.ImageLoader

import input.AnalyticsInitializer
import input.ReportView

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import listeners.HexInputListener
import listeners.MessageListener
import listeners.ReferredByListener

import org.json.JSONException

import preferences.PreferenceStore

import receivers.ActionBroadcastReceiver

import share.ShareReportDialog

import storage.AppNavigator
import storage.LocalEcgStore

class EcgDetailActivity : BaseActivity2(), CallBack, ReportView, View.OnFocusChangeListener,
    View.OnTouchListener, HexInputListener , MessageListener, ReferredByListener {
    /**
     * The record being shown. It can be read from outside but is replaced only inside this class,
     * by restoreEcgState, loadEcgData and the fresh-ECG branch of successResponse;
     * populateEcgDetails redraws most views from it.
     */
    var ecg: Ecg? = null
        private set
    /**
     * One request code serves both the patient-details and the vitals edit screens, so
     * onActivityResult handles either result the same way, by reading the edited record from
     * EcgCache.
     */
    private val editRequestCode = 999
    private var loadingDialog: Dialog? = null
    /**
     * Absolute path of the ECG image file on disk, or "" when none has been found yet. Zoom and
     * share do nothing useful while it is empty, and it is saved across recreation.
     */
    private var imagePath: String = ""
    private lateinit var audioPlayer: AudioPlayer
    /**
     * Set by updateFocusState once a button is highlighted. Until it is set, the first key press
     * in onHexValue only enters navigation and does not run an action.
     */
    private var isNavigationMode = false
    /**
     * Set just before the dialer, mail app or share chooser is launched, and cleared in onResume,
     * so key input is dropped while another app is in front.
     */
    private var isExternalIntentPending = false
    /**
     * True while the diagnosis dialog is showing. Only the dialog's cancel listener clears it, and
     * onHexValue cancels the dialog on "1b".
     */
    private var isDiagnosisDialogShowing = false
    private var diagnosisDialog: AlertDialog? = null
    /**
     * When true, the record is read from LocalEcgStore by localEcgId instead of being fetched. It
     * is cleared once the upload is known to have reached the server.
     */
    private var isLoadFromLocal = false
    /**
     * Asks the next loadEcgData to start an upload. Every path that starts or settles an upload
     * resets it, so the service is not started twice for one request.
     */
    private var shouldStartUpload = false
    /**
     * True only for the first load after recreation from a saved Ecg. It lets loadEcgData skip the
     * server fetch that one time.
     */
    private var loadedFromBundle = false
    /**
     * The signed-in user, passed to every NetworkClient call and read again in onResume.
     */
    private var user: UserBean? = PreferenceStore.getUser()
    private var uploadCountdownTimer: UploadCountdownTimer? = null
    /**
     * Localized status labels are read once in initResources. Several handlers compare the status
     * view's text against them, so changing a label string changes which branch runs.
     */
    private lateinit var textNormal: String
    private lateinit var textAbnormal: String
    private lateinit var textCritical: String
    private lateinit var textPacemaker: String
    private lateinit var textSkipped: String
    private lateinit var textErred: String
    private var normalBackground: Drawable? = null
    private var abnormalBackground: Drawable? = null
    private var unseenAbnormalBackground: Drawable? = null
    private var abnormalTintBackground: Drawable? = null
    private var redBackground: Drawable? = null
    private var greyBackground: Drawable? = null
    private var lightGreenBackground: Drawable? = null
    private var pdfIcon: Drawable? = null
    private var shareIcon: Drawable? = null
    private var printIcon: Drawable? = null
    private var pdfWhiteIcon: Drawable? = null
    private var printWhiteIcon: Drawable? = null
    private var shareWhiteIcon: Drawable? = null
    /**
     * When set, leaving the screen only finishes it; otherwise exitScreen reopens the ECG list.
     */
    private var openedFromNotification = false
    private var priorityCountdownTimer : PriorityCountdownTimer?  = null
    private lateinit var textNotYetSubmitted: String
    private lateinit var textAcquisitionFailed: String
    private lateinit var textAutoSubmission: String
    private lateinit var textSubmitting: String
    private lateinit var textNotYetDiagnosed: String
    private var pendingSubmissionBackground: Drawable? = null
    private var pendingDiagnosisBackground: Drawable? = null
    private var circularPendingSubmissionBackground: Drawable? = null
    /**
     * Set only when the user taps the retry-status button. Replies and failures under code 5600027
     * reach the user only for that request, not for the automatic check started in
     * populateEcgDetails.
     */
    private var isStatusCheckRequested = false
    /**
     * Name chosen in the referred-by dialog. It is held until the server confirms, and then
     * saveReferredBy copies it into the view and the record.
     */
    private var referredByName: String? = null
    private var referredByDialog: ReferredByDialog? = null
    private var retryStatusDialog: RetryStatusDialog? = null
    /**
     * Registered for Utils.BROADCAST_ACTION in onStart and removed in onStop.
     */
    private var actionReceiver = ActionBroadcastReceiver()

    /**
     * Handles ECGUploadService results for this screen. The receiver is registered in onStart and
     * removed in onStop, so it only updates the screen while the activity is started.
     */
    private val uploadStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            val ecgLocalId = intent.getStringExtra("DATA_ECG_LOCAL_ID")

            // The same actions are used for every upload, so broadcasts for another local id are
            // ignored.
            if (ecgLocalId != localEcgId) return

            when (action) {

                "UPLOAD_SUCCESS" -> {
                    val ecgId = intent.getStringExtra("DATA_ECG_ID")

                    // On success the broadcast's server id becomes ecg.ecgid. isEcgUploaded
                    // becomes "" because populateEcgDetails treats an empty value as a server
                    // record. Clearing isLoadFromLocal makes the next onResume fetch from the
                    // server instead of the local store.
                    shouldStartUpload = false
                    ecg?.ecgid = ecgId
                    ecg?.isEcgUploaded = ""
                    isLoadFromLocal = false

                    showUploadSuccessState()
                }

                "UPLOAD_FAILED" -> {
                    // On failure the record is marked "NOT_UPLOADED". populateEcgDetails reads
                    // that value to draw the failed state, and navigateSelect reads it to offer
                    // startUpload again.
                    shouldStartUpload = false

                    showUploadFailedState()

                    ecg?.isEcgUploaded = "NOT_UPLOADED"
                }
            }
        }
    }

    /**
     * Both upload actions share one filter; the receiver separates them by intent.action.
     */
    private fun createUploadFilter(): IntentFilter {

        val filter = IntentFilter()

        filter.addAction("UPLOAD_SUCCESS")
        filter.addAction("UPLOAD_FAILED")

        return filter
    }

    /**
     * Shows the upload as sent. The sent icon and text appear first, and showNotYetDiagnosedStatus
     * swaps them back to the status label after 5000 ms, while showOverlayThenHide covers the
     * image for the same time. The edit actions come back at once.
     */
    private fun showUploadSuccessState() {
        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
        findViewById<ImageView>(R.id.upload_status_iv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.GONE
        findViewById<Button>(R.id.button_sync).visibility = View.GONE
        // ecgStatusTV stays hidden here; showNotYetDiagnosedStatus shows it later and overwrites
        // this text with the not-yet-diagnosed label.
        findViewById<TextView>(R.id.ecgStatusTV).text =
            getString(R.string.offlineEcgSent)

        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.result_time_text).visibility = View.GONE

        // menu_iv is restored only in landscape; in portrait its visibility is left unchanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(R.id.menu_iv).visibility = View.VISIBLE
        }

        val statusText = getString(R.string.textEcgSent)

        setUploadStatus(
            statusText,
            normalBackground,
            ContextCompat.getColor(this, R.color.colorNormal)
        )

        showNotYetDiagnosedStatus()
        showOverlayThenHide()

        setActionsEnabled(true)

        // Enable the report button only when a report is available
        if (ecg?.reportUrl.isNullOrEmpty()) {
            disableViewReportButton()
        } else {
            enableViewReportButton()
        }

    }

    /**
     * Share stays disabled at half alpha until an image file is found or saved; showCachedImage
     * and loadImage turn it back on.
     */
    private fun disableShareButton() {
        val shareButton = findViewById<Button>(R.id.button_share)
        shareButton.isEnabled = false
        shareButton.alpha = 0.5f
    }

    private fun enableShareButton() {
        val shareButton = findViewById<Button>(R.id.button_share)
        shareButton.isEnabled = true
        shareButton.alpha = 1.0f
    }

    /**
     * Focus navigation checks isEnabled before moving onto this button, so a disabled button is
     * skipped by the key handlers.
     */
    private fun disableViewReportButton() {
        val viewReportButton = findViewById<Button>(R.id.button_view_report)
        viewReportButton.isEnabled = false
        viewReportButton.alpha = 0.6f
    }

    private fun enableViewReportButton() {
        val viewReportButton = findViewById<Button>(R.id.button_view_report)
        viewReportButton.isEnabled = true
        viewReportButton.alpha = 1.0f
    }

    /**
     * Routes a failed request by the code it was sent with. 560005 (fetchEcg), 5600024, 5600025
     * and 560028 fall through to the shared error snackbar; 560028 first closes the referred-by
     * dialog, and 5600017 first hides the status panels. 5600026 resets the retry button and shows
     * the failure badge. 5600027 is silent unless the user asked for the status. Any other code
     * shows a cached image instead of the server message.
     */
    override fun failureResponse(jsonResponse: String, url: Int, responseCode: Int) {
        when (url) {
            560005 -> {
            }
            560028 -> {
                saveReferredBy(false)
            }
            5600017 -> {
                hideStatusPanels()
            }
            5600024, 5600025 -> {
            }
            5600026 -> {
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view), jsonResponse,
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
                // This turns the "retrying" label, set when the retry request was sent, back into
                // the retry label.
                toggleRetryButton()
                showApiFailure()
                return
            }
            5600027 -> {
                // A failed automatic status check stays silent. A user-requested check reports the
                // error, and the flag is cleared so later automatic failures stay silent too.
                if (!isStatusCheckRequested) {
                    return
                }
                isStatusCheckRequested = false
            }
            else -> {
                // A cached image is shown if one exists; the "unable to fetch image" snackbar
                // appears only when no cached file is found.
                showCachedImage(false, true)
                return
            }
        }
        Utils.showSnackbar(
            findViewById<ImageView>(R.id.image_view), jsonResponse,
            ContextCompat.getColor(this, R.color.colorAbnormal)
        )
    }

    /**
     * Closes the menu panel and the pending-submission panel. The nullable lookups allow layouts
     * where either view is missing.
     */
    private fun hideStatusPanels() {
        findViewById<View>(R.id.content_load_pending_submission)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.abnormalTextLayout)?.visibility = View.GONE
    }

    /**
     * Always closes the dialog. On success it writes referredByName into the view, or "--" when
     * the name is null or empty, and stores it in ecg.referredBy. On failure the view and the
     * record keep their old value.
     */
    private fun saveReferredBy(success: Boolean) {
        referredByDialog?.dismiss()
        if (success) {
            val referredByText = findViewById<View>(R.id.layout_referred_by)
                ?.findViewById<EditText>(R.id.referred_by_name_edit_text)
            if (!referredByName.isNullOrEmpty()) {
                referredByText?.setText(referredByName)
            } else {
                referredByText?.setText("--")
            }
            ecg?.referredBy = referredByName
        }
    }

    /**
     * Looks for an image saved under the local id first, then under the server id, each as
     * "<id>.png" in filesDir; for example, localEcgId "L1" and ecgid "E9" check L1.png and then
     * E9.png. A found file is shown, share is enabled and imagePath is set before updateFocusState
     * runs. With no file, the snackbar and the view-report highlight are each optional, and the
     * focus state is left unchanged.
     */
    private fun showCachedImage(requestFocus: Boolean, showErrorMessage: Boolean) {
        val cachedLocalGeneratedFile = File(filesDir, "${ecg?.localEcgId}.png")
        val cachedServerGeneratedFile = File(filesDir, "${ecg?.ecgid}.png")

        if (cachedLocalGeneratedFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(cachedLocalGeneratedFile.path)
            findViewById<ImageView>(R.id.image_view).setImageBitmap(bitmap)
            findViewById<RelativeLayout>(R.id.image_loading_layout).visibility = View.GONE
            enableShareButton()
            imagePath = cachedLocalGeneratedFile.absolutePath
        } else if (cachedServerGeneratedFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(cachedServerGeneratedFile.path)
            findViewById<ImageView>(R.id.image_view).setImageBitmap(bitmap)
            findViewById<RelativeLayout>(R.id.image_loading_layout).visibility = View.GONE
            enableShareButton()
            imagePath = cachedServerGeneratedFile.absolutePath
        } else {
            if (showErrorMessage) {
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view),
                    getString(R.string.text_unable_to_fetch_image),
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
            }
            if (requestFocus) {
                focusViewReportButton()
            }
            return
        }
        // requestFocus is passed as setBoth. With false, share is highlighted only if its restored
        // tag already says "focused".
        updateFocusState(requestFocus)
    }

    /**
     * Marks the record "UPLOADING", shows the uploading state and asks ECGUploadService to upload
     * the record with this local id; the result comes back through uploadStatusReceiver.
     * shouldStartUpload is cleared first, so a later loadEcgData does not start a second upload.
     */
    private fun startUpload() {
        shouldStartUpload = false
        ecg?.isEcgUploaded = "UPLOADING"

        showUploadingState()

        val intent = Intent(this, ECGUploadService::class.java)
        intent.putExtra("action", 1)
        intent.putExtra("ecgLocalId", localEcgId)

        startService(intent)
    }

    /**
     * Replaces the status with a spinner. It hides the menu and the vitals edit icon and disables
     * view report and the edit actions, so nothing can be edited while the upload runs.
     */
    private fun showUploadingState() {

        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.upload_status_iv).visibility = View.GONE
        findViewById<Button>(R.id.button_sync).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.GONE
        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.VISIBLE

        findViewById<TextView>(R.id.result_time_text).visibility = View.GONE
        findViewById<ImageView>(R.id.vitals_edit_icon)?.visibility = View.GONE
        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE

        disableViewReportButton()
        setActionsEnabled(false)

        val statusText = getString(R.string.text_uploading)
        setUploadStatus(statusText, normalBackground, ContextCompat.getColor(this, R.color.colorNormal))
    }

    /**
     * Writes the text into uploadStatusTextView; setStatusText does the same for ecgStatusTV, and
     * both use applyStatusStyle.
     */
    private fun setUploadStatus(statusText: String, background: Drawable?, color: Int) {

        val viewResult = findViewById<TextView>(R.id.uploadStatusTextView)
        viewResult.text = statusText
        applyStatusStyle(viewResult, background, color)
    }

    /**
     * Same layout as the uploading state, except the sync button replaces the spinner; tapping
     * sync calls startUpload again.
     */
    private fun showUploadFailedState() {

        findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
        findViewById<ImageView>(R.id.upload_status_iv).visibility = View.GONE

        findViewById<TextView>(R.id.ecgStatusTV).visibility = View.GONE

        findViewById<Button>(R.id.button_sync).visibility = View.VISIBLE
        findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.VISIBLE

        findViewById<TextView>(R.id.result_time_text).visibility = View.GONE
        findViewById<ImageView>(R.id.vitals_edit_icon)?.visibility = View.GONE
        findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE

        disableViewReportButton()

        setActionsEnabled(false)

        val statusText = getString(R.string.text_uploading_failed)
        setUploadStatus(statusText, pendingDiagnosisBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))
    }

    /**
     * Chooses where the record comes from on every onResume. Local mode reads LocalEcgStore. If
     * that throws and the store knows an uploaded server id for this local id, the record switches
     * to server mode and the method calls itself once, now taking the server branch. Server mode
     * draws the current record and its image, then fetches a fresh copy, except on the first load
     * after recreation, when the saved copy is used as it is. Afterwards any pending upload is
     * started and the overlay is removed.
     */
    private fun loadEcgData() {

        if (isLoadFromLocal) {
            try {
                ecg = loadLocalEcg()
            } catch (e: Exception) {
                // A non-empty id from getUploadedEcgId means the upload already finished, so the
                // screen can move to the server record instead of showing an error toast.
                val uploadedEcgId = LocalEcgStore.getUploadedEcgId(localEcgId)
                if (uploadedEcgId != "") {

                    shouldStartUpload = false
                    ecg?.ecgid = uploadedEcgId
                    ecg?.isEcgUploaded = ""
                    isLoadFromLocal = false

                    loadEcgData()
                }
                else {
                    Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            // After the catch, including the case the nested call already handled, the local
            // branch still redraws the details and shows any cached image.
            populateEcgDetails(ecg)
            showCachedImage(false, false)
        }
        else {
            if (!loadedFromBundle) {
                populateEcgDetails(ecg)
                loadImage(ecg?.imageurl, false)
                fetchEcg()
            } else {
                populateEcgDetails(ecg)
                loadImage(ecg?.imageurl, false)
            }
        }

        // Cleared so that only the first load after recreation skips fetchEcg; later resumes
        // always refresh from the server.
        loadedFromBundle = false

        if (shouldStartUpload) {
            startUpload()
        }

        findViewById<RelativeLayout>(R.id.imageLoading).visibility = View.GONE

    }

    /**
     * Covers the image area for 5000 ms. The posted task only hides the view, so it has no effect
     * if another path hid the view first.
     */
    private fun showOverlayThenHide() {
        findViewById<RelativeLayout>(R.id.imageLoading).visibility = View.VISIBLE

        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<RelativeLayout>(R.id.imageLoading).visibility = View.GONE
        }, 5000)
    }

    /**
     * LocalEcgStore may throw JSONException for a saved record it cannot parse; loadEcgData
     * catches it along with any other exception.
     */
    @Throws(JSONException::class)
    private fun loadLocalEcg(): Ecg? {
        return LocalEcgStore.getEcg(localEcgId)
    }

    /**
     * Local id taken from the intent, or "" when the screen was opened for a server record. It
     * keys the local store, the upload service request, the broadcast matching and the stored-id
     * lookup.
     */
    private var localEcgId = ""

    /**
     * Fills the fields from the saved state, falling back to the intent. It returns true only when
     * a saved Ecg was found, and loadEcgData uses that to skip one fetch. Otherwise the record
     * comes from the parcel under KEY_ECG_BUNDLE or, failing that, from a bare Ecg that holds only
     * the id from KEY_ECG_ID. With neither, ecg stays null.
     */
    private fun restoreEcgState(savedInstanceState: Bundle?): Boolean {

        val intent = intent

        // Restore button focus tags
        findViewById<Button>(R.id.button_share).tag = savedInstanceState?.get("shareButtonTag")
        // onSaveInstanceState stores this under "newECGButtonTag", so the two key names must stay
        // in step.
        findViewById<Button>(R.id.button_view_report).tag =
            savedInstanceState?.get("newECGButtonTag")

        openedFromNotification = savedInstanceState?.getBoolean(Utils.KEY_FROM_NOTIFICATION) ?: false

        imagePath = savedInstanceState?.getString("ecgImage") ?: ""

        // Restore ECG data
        val ecgFromBundle = savedInstanceState?.get("Ecg")

        // Restore offline flag
        val loadFromLocal = savedInstanceState?.get("isLoadFromLocal")
        // A saved flag wins over the intent extra, so a recreated screen keeps the mode it had
        // reached. For example, it stays false after a successful upload even when the intent said
        // fromLocal.
        isLoadFromLocal = if (loadFromLocal != null)
            loadFromLocal as Boolean
        else
            intent.getBooleanExtra("fromLocal", false)

        // Read from the intent on every call; the activity keeps its intent across recreation, so
        // the id stays the same.
        localEcgId = intent.getStringExtra("ecgLocalId") ?: ""

        shouldStartUpload =
            if (savedInstanceState?.get("startUpload") != null)
                savedInstanceState.getBoolean("startUpload")
            else
                intent.getBooleanExtra("startUpload", false)

        // The intent can set this flag but cannot clear a value restored from saved state.
        if (intent.getBooleanExtra(Utils.KEY_FROM_NOTIFICATION, false)) {
            openedFromNotification = true
        }

        // Load ECG object
        if (ecgFromBundle != null) {

            // The saved record is used as it is, and the intent's bundle and id are not consulted.
            ecg = ecgFromBundle as Ecg
            return true

        } else {
            val bundle = intent?.getBundleExtra(Utils.KEY_ECG_BUNDLE)

            ecg = bundle
                ?.getParcelable(Utils.KEY_ECG)

            if (ecg == null) {

                val ecgid = intent?.getStringExtra(Utils.KEY_ECG_ID)

                if (ecgid != null) {

                    // The placeholder carries only the server id. fetchEcg in loadEcgData then
                    // fills in the rest through successResponse.
                    ecg = Ecg(null).apply {
                        this.ecgid = ecgid
                    }
                }
            }
        }

        return false
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_ecg_toolbar))
        supportActionBar?.title = ""
    }

    /**
     * Redraws every patient, status and vitals view from the given record, which may be null. It
     * first resets the views it may later show, then picks one status label, then decides the menu
     * panel and the report button. Because each call resets and re-sets the same views, it can
     * safely run again after any state change, as successResponse and loadEcgData do.
     */
    @SuppressLint("SetTextI18n")
    private fun populateEcgDetails(ecg: Ecg?) {
        val patientAge =
            if (ecg == null) "-" else (AgeFormatter.formatAge(ecg.age, ecg.ageMonths, ecg.ageDays, 1) ?: "-")
        val formatSexAge =
            GenderFormatter.formatGender(this, ecg?.sex ?: "-")

        findViewById<TextView>(R.id.ageGenderTV)?.text =
            formatSexAge.uppercase(Locale.getDefault()) + "/" + patientAge

        findViewById<TextView>(R.id.ecgOnDate)?.text =
            AgeFormatter.formatDate(ecg?.acquiredon)

        if (!ecg?.diagnosis.isNullOrEmpty()) {
            findViewById<TextView>(R.id.textViewDiagnosis)?.text = ecg?.diagnosis
            findViewById<TextView>(R.id.textViewDiagnosis)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.textViewDiagnosis)?.visibility = View.GONE
        }

        ecg?.centername?.let { findViewById<TextView>(R.id.ecgCenter)?.text = it }

        val patientName = ecg?.patientName
        // When a name exists, the patient id is shown in red with the name in italics inside
        // parentheses; otherwise only the id is shown. HtmlCompat turns the font and italic tags
        // into spans.
        val idHtmlString =
            if (!patientName.isNullOrEmpty()) {
                "<font color=#BC3628>${ecg?.patientid}</font><i><font color=#BC3628> (${ecg?.patientName})</font></i>"
            } else {
                "${ecg?.patientid}"
            }

        findViewById<TextView>(R.id.patientIdTV)?.text =
            HtmlCompat.fromHtml(idHtmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)

        val nameString =
            if (patientName.isNullOrEmpty()) "" else "${ecg?.patientName}, "

        findViewById<TextView>(R.id.patientNameAgeGenderTV)?.text =
            nameString + AgeFormatter.formatAge(
                ecg?.age,
                ecg?.ageMonths,
                ecg?.ageDays,
                0
            ) + "/" + GenderFormatter.formatGender(this, ecg?.sex)

        // Only a non-null referredBy updates the field. An empty value shows "--", and a null
        // value leaves the previous text in place.
        ecg?.referredBy?.let { referredBy ->
            findViewById<View>(R.id.layout_referred_by)?.findViewById<EditText>(R.id.referred_by_name_edit_text)?.setText(
                if (referredBy.isEmpty()) "--" else referredBy
            )
        }

        Log.d("DEBUG", "upload pending ${ecg?.pendingUpload}")

        if (!ecg?.patientEmail.isNullOrEmpty()) {
            findViewById<TextView>(R.id.patientEmail)?.text = ecg?.patientEmail
            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.Email_id_text)?.text =
                ecg?.patientEmail
        } else {
            findViewById<LinearLayout>(R.id.patientEmailLayout)?.visibility = View.GONE
        }

        if (!ecg?.patientContact.isNullOrEmpty()) {
            findViewById<TextView>(R.id.patientContact)?.text = ecg?.patientContact
            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.contact_text)?.text =
                ecg?.patientContact
        } else {
            findViewById<LinearLayout>(R.id.phone_layout)?.visibility = View.GONE
        }

        // The age/gender badge starts grey here; the status branches below restyle it to match
        // their label.
        applyStatusStyle(findViewById(R.id.ageGenderTV), greyBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))

        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.patientIdTV1)?.text =
            if (ecg?.patientid.isNullOrEmpty()) "--" else ecg?.patientid

        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.patientNameTV)?.text =
            ecg?.patientName

        ecg?.centername?.let { centerName ->
            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.center_name_text)
                ?.text = centerName
        }

        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.gender_text)?.text =
            formatSexAge.uppercase(Locale.getDefault())

        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.patientAgeTV)?.text =
            AgeFormatter.formatAge(
                ecg?.age,
                ecg?.ageMonths,
                ecg?.ageDays,
                0
            )

        // Reset block: these views are hidden on every call, so only the branch that matches the
        // current state shows them again.
        findViewById<View>(R.id.layout_patient_details)?.findViewById<LinearLayout>(R.id.layout_patient_contact)?.visibility = View.GONE
        findViewById<CardView>(R.id.content_pending_submission)?.visibility = View.GONE

        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.edit_patient_details)?.visibility = View.VISIBLE
        findViewById<View>(R.id.layout_ecg_vitals)?.findViewById<LinearLayout>(R.id.layout_edit_vitals)?.visibility = View.GONE

        findViewById<Button>(R.id.check_retry_status).visibility = View.GONE
        findViewById<Button>(R.id.button_retry_api).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.GONE
        findViewById<Button>(R.id.stop_timer_btn).visibility = View.GONE

        // Any running auto-submission countdown is stopped before a branch below may start a new
        // one.
        uploadCountdownTimer?.cancel()

        val status = ecg?.isEcgUploaded

        // An empty upload status marks a record the server knows. "NOT_UPLOADED" and "UPLOADING"
        // take the upload branch further down, and any other non-empty value changes no status
        // view.
        if (status.isNullOrEmpty()) {

            findViewById<Button>(R.id.button_sync).visibility = View.GONE
            findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.GONE

            findViewById<ImageView>(R.id.upload_status_iv).visibility = View.GONE

            findViewById<TextView>(R.id.ecgStatusTV).visibility = View.VISIBLE

            findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE

            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById<ImageView>(R.id.menu_iv).visibility = View.VISIBLE
            }

            // The branch order decides the label when flags overlap: skipped beats critical,
            // critical beats errored, and so on down to normal. For example, skip 0, iscritical 1
            // and status "abnormal" shows the critical label with a red badge.
            if (ecg?.skip == 1) {

                setStatusText(textSkipped, pendingDiagnosisBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))
                applyStatusStyle(findViewById(R.id.ageGenderTV), greyBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))

            } else if (ecg?.iscritical == 1) {

                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                setStatusText(textCritical, unseenAbnormalBackground, ContextCompat.getColor(this, R.color.white))
                applyStatusStyle(findViewById(R.id.ageGenderTV), redBackground, ContextCompat.getColor(this, R.color.white))

            } else if (ecg?.haserror == 1) {

                setStatusText(textErred, pendingDiagnosisBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))
                applyStatusStyle(findViewById(R.id.ageGenderTV), greyBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))

                showErrorText(textAcquisitionFailed, findViewById(R.id.ecgStatusTVSub), ContextCompat.getColor(this, R.color.textColorAbnormal))

            } else if (ecg?.status?.equals(
                    "abnormal",
                    ignoreCase = true
                ) == true
            ) {

                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                setStatusText(textAbnormal, abnormalBackground, ContextCompat.getColor(this, R.color.colorPendingSubmission))
                applyStatusStyle(findViewById(R.id.ageGenderTV), abnormalTintBackground, ContextCompat.getColor(this, R.color.colorPendingSubmission))

            } else if (ecg?.status?.equals(
                    "pacemaker",
                    ignoreCase = true
                ) == true
            ) {

                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                setStatusText(textPacemaker, abnormalBackground, ContextCompat.getColor(this, R.color.colorDarkYellow))
                applyStatusStyle(findViewById(R.id.ageGenderTV), abnormalTintBackground, ContextCompat.getColor(this, R.color.colorDarkYellow))

            } else if (ecg != null && ecg.pendingUpload == 1) {

                // A record pending submission also shows the manual-submit button and the pending
                // card. A patient API hook adds a retry button. With erroredStatus "FAILED" the
                // failure badge appears at once; with no erroredStatus the status is fetched, and
                // the badge stays invisible but keeps its space until the reply arrives.
                setStatusText(textNotYetSubmitted, pendingSubmissionBackground, ContextCompat.getColor(this, R.color.colorPendingSubmission))
                applyStatusStyle(findViewById(R.id.ageGenderTV), circularPendingSubmissionBackground, ContextCompat.getColor(this, R.color.colorPendingSubmission))

                findViewById<Button>(R.id.mark_manually_btn).visibility = View.VISIBLE

                findViewById<CardView>(R.id.content_pending_submission)?.visibility = View.VISIBLE

                if (ecg.erroredStatus != null && ecg.erroredStatus == "FAILED") {

                    if (ecg.patientInfoHook != null && ecg.patientInfoHook != "") {
                        findViewById<Button>(R.id.button_retry_api).visibility = View.VISIBLE
                        showApiFailure()
                    }

                } else if (ecg.erroredStatus == null && ecg.patientInfoHook != null && ecg.patientInfoHook != "") {

                    findViewById<Button>(R.id.button_retry_api).visibility = View.VISIBLE
                    findViewById<Button>(R.id.check_retry_status).visibility = View.INVISIBLE

                    fetchRetryStatus()
                }

                // A countdown runs only for auto-submission records. The stop_timer_btn check
                // always passes here, because the reset block above hid that button. A positive
                // value from AgeFormatter.getTimeLeft starts the countdown with that value; zero
                // or less hides the sub label.
                val caseSubmissionTimeout = ecg.caseSubmissionTimeout
                val caseSubmissionType = this.ecg?.caseSubmissionType

                if (caseSubmissionTimeout != null && !caseSubmissionType.isNullOrEmpty()) {

                    if (caseSubmissionType == textAutoSubmission) {
                        findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.VISIBLE

                        if (AgeFormatter.getTimeLeft(caseSubmissionTimeout) > 0L &&
                            findViewById<Button>(R.id.stop_timer_btn).visibility == View.GONE
                        ) {
                            startCountdown(AgeFormatter.getTimeLeft(caseSubmissionTimeout))
                            findViewById<TextView>(R.id.ecgStatusTVSub)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.colorPendingSubmission
                                    )
                                )
                        } else {
                            findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.GONE
                        }

                    }
                }

            } else if (ecg != null && ecg.pendingUpload == 0 && ecg.caseSubmissionType == getString(R.string.text_case_digitization)) {
                // A submitted digitization case hides the result, the actions and the status
                // label, and shows only the digitized text and badge.
                findViewById<RelativeLayout>(R.id.ecg_result_layout)?.visibility = View.GONE
                findViewById<View>(R.id.rec_13)?.visibility = View.GONE
                findViewById<TextView>(R.id.ecg_status_label)?.visibility = View.GONE
                findViewById<View>(R.id.layout_ecg_actions)?.visibility = View.GONE
                findViewById<TextView>(R.id.ecg_digitized_text)?.visibility = View.VISIBLE
                val statusDigitized = getString(R.string.text_digitized)
                setStatusText(statusDigitized, ContextCompat.getDrawable(this, R.drawable.background_digitized), ContextCompat.getColor(this, R.color.colorBlueTransparent))
            } else if (ecg?.status == null) {

                // No status, and none of the flags or cases checked above, means the record is
                // still waiting for a diagnosis.
                setStatusText(textNotYetDiagnosed, pendingDiagnosisBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))
                applyStatusStyle(findViewById(R.id.ageGenderTV), greyBackground, ContextCompat.getColor(this, R.color.colorDarkGrey))

                findViewById<Button>(R.id.mark_manually_btn).visibility = View.GONE

            } else {

                // Any other non-null status ends up here and is shown as normal, including values
                // other than abnormal and pacemaker.
                findViewById<TextView>(R.id.result_time_text).visibility = View.VISIBLE
                setStatusText(textNormal, normalBackground, ContextCompat.getColor(this, R.color.colorNormal))
                applyStatusStyle(findViewById(R.id.ageGenderTV), lightGreenBackground, ContextCompat.getColor(this, R.color.colorNormal))

            }

            // Menu-panel block. The menu stays available only for a submitted record with no
            // status, error or skip, whose submission type is set and is not digitization. Every
            // other case hides the status panels.
            if (ecg?.status.isNullOrEmpty()) {

                if (ecg?.haserror != null && ecg?.haserror != 0) {

                    hideStatusPanels()

                } else if (ecg?.skip != null && ecg?.skip != 0) {

                    hideStatusPanels()

                } else if (ecg?.pendingUpload == 0) {

                    val caseSubmissionType = ecg?.caseSubmissionType

                    if (caseSubmissionType != null && caseSubmissionType != getString(R.string.text_case_digitization)) {

                        findViewById<ImageView>(R.id.menu_iv).visibility = View.VISIBLE

                        // A prioritizedId above zero means the request has already been made. The
                        // label then reads prioritized, and tapping it only shows a snackbar.
                        if (ecg?.prioritizedId != null && ecg?.prioritizedId!! > 0) {
                            findViewById<TextView>(R.id.prioritize_text)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.black_12
                                    )
                                )
                            findViewById<TextView>(R.id.prioritize_text).text = getString(R.string.ecg_prioritized)
                        } else {
                            findViewById<TextView>(R.id.prioritize_text)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.black_12
                                    )
                                )
                            findViewById<TextView>(R.id.prioritize_text).text = getString(R.string.request_urgent_report)
                        }

                        findViewById<Button>(R.id.mark_manually_btn).visibility = View.GONE

                    } else {
                        hideStatusPanels()
                    }

                } else {
                    hideStatusPanels()
                }

            } else {
                hideStatusPanels()
            }

        } else {

            // Upload state handling

            if (status == "NOT_UPLOADED") {
                showUploadFailedState()
            } else if (status == "UPLOADING") {
                showUploadingState()
            }
        }

        // With vitals, the list and the four readings are filled. Without them, the vitals block
        // is hidden and layout_no_vitals is left as it was.
        if (ecg?.vitals != null) {

            populateVitals()

            findViewById<LinearLayout>(R.id.layout_no_vitals)?.visibility = View.GONE

            findViewById<TextView>(R.id.pulseTV)?.text = ecg.vitals?.pulse
            findViewById<TextView>(R.id.respiratoryTV)?.text = ecg.vitals?.rr
            findViewById<TextView>(R.id.spo2TV)?.text = ecg.vitals?.oxygen
            findViewById<TextView>(R.id.bpTV)?.text = ecg.vitals?.bp

        } else {
            findViewById<LinearLayout>(R.id.layout_vitals)?.visibility = View.GONE
        }

        // An errored record never offers the report, whatever reportUrl holds. For any other
        // record, the button follows whether reportUrl is set.
        if (ecg?.haserror == 1) {
            disableViewReportButton()
            return
        }

        if (!ecg?.reportUrl.isNullOrEmpty()) {
            enableViewReportButton()
        } else {
            disableViewReportButton()
        }
    }

    /**
     * Shared by every badge view. A null background removes the view's background.
     */
    private fun applyStatusStyle(textView: TextView, background: Drawable?, color: Int) {
        textView.background = background
        textView.setTextColor(color)
    }

    private fun setStatusText(statusText: String, background: Drawable?, color: Int) {
        val viewResult = findViewById<TextView>(R.id.ecgStatusTV)
        viewResult.text = statusText
        applyStatusStyle(viewResult, background, color)
    }

    /**
     * Sets the label now, but keeps it behind the upload indicators for 5000 ms. After that,
     * ecgStatusTV is shown and the upload views are hidden.
     */
    private fun showNotYetDiagnosedStatus() {

        setStatusText(
            textNotYetDiagnosed,
            pendingDiagnosisBackground,
            ContextCompat.getColor(this, R.color.colorDarkGrey)
        )

        Handler(Looper.getMainLooper()).postDelayed({

            findViewById<ProgressBar>(R.id.upload_pb).visibility = View.GONE
            findViewById<ImageView>(R.id.upload_status_iv).visibility = View.GONE

            findViewById<TextView>(R.id.ecgStatusTV).visibility = View.VISIBLE

            findViewById<Button>(R.id.button_sync).visibility = View.GONE
            findViewById<TextView>(R.id.uploadStatusTextView).visibility = View.GONE

        }, 5000)
    }


    /**
     * Used when the prioritize label already says the record is prioritized, so no request is
     * sent.
     */
    private fun showPrioritizedMessage() {
        hideStatusPanels()
        Utils.showSnackbar(
            findViewById<ImageView>(R.id.image_view),
            getString(R.string.text_ecg_has_been_prioritied),
            ContextCompat.getColor(this, R.color.colorNormal)
        )
    }

    /**
     * Wires every tap target once, from onCreate. The handlers read the current ecg and view tags
     * at tap time, so they follow later redraws without being bound again.
     */
    private fun bindClickListeners() {
        findViewById<ImageButton>(R.id.send_to_email).setOnClickListener {
            ReportSharer(this).share(
                ecg?.ecgid, ecg?.patientid, ecg?.reportUrl,
                ReportUrlType.PDF, true, ecg?.acquiredon,
                ecg?.diagnosis, ecg?.diagnosedBy, ecg?.status
            )
        }

        // imagePath stays empty until showCachedImage or loadImage has found or saved an image
        // file.
        findViewById<ImageView>(R.id.zoom_image_view).setOnClickListener { v ->
            if (imagePath != "")
                openReportActivity(imagePath)
            else
                Utils.showSnackbar(
                    findViewById<CoordinatorLayout>(R.id.coordinator_detail_layout),
                    getString(R.string.text_unable_to_fetch_image),
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
        }

        // Only landscape opens the patient details screen. Its result returns under code 121 and
        // brings referredBy back through EcgCache.
        findViewById<TextView>(R.id.patientIdTV)?.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                PatientDetailActivityLandscape()
                val intent = Intent(this, PatientDetailActivityLandscape::class.java)
                intent.putExtra("Ecg", ecg)
                startActivityForResult(intent, 121)
            }
        }

        findViewById<Button>(R.id.button_view_report).setOnClickListener { v ->
            logEvent(getString(R.string.new_ecg_event))
            openViewReport()
        }

        findViewById<Button>(R.id.button_share).setOnClickListener { v ->
            shareReport()
        }

        findViewById<ImageButton>(R.id.open_call_dialer)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialPatient()
            }
        })

        findViewById<ImageButton>(R.id.open_mail_app)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                emailPatient()
            }
        })
        // Manual retry of a failed upload; the same path navigateSelect takes for "NOT_UPLOADED".
        findViewById<Button>(R.id.button_sync).setOnClickListener {
            startUpload()
            logEvent(getString(R.string.ecg_upload_retry_event))
        }

        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            exitScreen()
        }

        // The diagnosis dialog opens only when the status label is normal, abnormal or critical;
        // other labels, such as pacemaker or pending, do nothing here.
        findViewById<RelativeLayout>(R.id.ecg_status_layout)?.setOnClickListener{
            val textResult: Any = findViewById<TextView>(R.id.ecgStatusTV).text
            if (textResult == textAbnormal || textResult == textCritical || textResult == textNormal) {
                showDiagnosisDialog()
            }
        }

        // The label text decides whether to show the prioritized message or send the prioritize
        // request under code 5600017.
        findViewById<TextView>(R.id.prioritize_text)?.setOnClickListener{
            logEvent(getString(R.string.prioritized_ecg_from_ecg_detail_event))
            if (findViewById<TextView>(R.id.prioritize_text).text == getString(R.string.ecg_prioritized)) {
                showPrioritizedMessage()
            } else {
                prioritizeEcg()
            }
        }

        findViewById<View>(R.id.content_load_pending_submission).setOnClickListener {
            hideStatusPanels()
        }

        findViewById<ConstraintLayout>(R.id.abnormalTextLayout)?.setOnClickListener {
            hideStatusPanels()
        }
        findViewById<View>(R.id.layout_referred_by)?.findViewById<TextView>(R.id.edit_referred_by)?.setOnClickListener {
            referredByDialog = ReferredByDialog(this, ecg?.referredBy)
            referredByDialog?.show(supportFragmentManager, "REFERRED_BY_FRAGMENT")
        }

        // Opens the menu panel and the vitals-edit message. For a submitted record, the
        // pending-submission panel and the digitization block appear only when there is no status,
        // error or skip and the type is not digitization.
        findViewById<ImageView>(R.id.menu_iv)?.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.abnormalTextLayout)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.vitalsEditMessageLayout)?.visibility = View.VISIBLE
            if (ecg?.pendingUpload == 0) {
                if (ecg?.status == null) {
                    if (ecg?.haserror == 1) {
                        findViewById<View>(R.id.content_load_pending_submission).visibility =
                            View.GONE
                    } else if (ecg?.skip == 1) {
                        findViewById<View>(R.id.content_load_pending_submission).visibility =
                            View.GONE
                    } else if (ecg?.caseSubmissionType != getString(R.string.text_case_digitization)) {
                        findViewById<View>(R.id.content_load_pending_submission).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.layout_case_digitization)?.visibility =
                            View.VISIBLE
                    } else {
                        findViewById<View>(R.id.content_load_pending_submission).visibility =
                            View.GONE
                    }
                } else {
                    findViewById<View>(R.id.content_load_pending_submission).visibility = View.GONE
                }

                if (ecg != null) {
                    // isPrioritizeEnable decides whether prioritize can be tapped now. When it is
                    // off, the option is greyed and a countdown from ecgPriorityTimeLeft shows
                    // when it becomes available.
                    if (ecg!!.isPrioritizeEnable) {
                        findViewById<TextView>(R.id.prioritize_text).alpha = 1.0f
                        findViewById<TextView>(R.id.prioritize_text).isEnabled = true
                        findViewById<TextView>(R.id.prioritize_text).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.black_12
                            )
                        )
                    } else {
                        findViewById<TextView>(R.id.prioritize_text).alpha = 0.5f
                        findViewById<TextView>(R.id.prioritize_text).isEnabled = false
                        findViewById<TextView>(R.id.prioritize_text).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorGrey
                            )
                        )
                        findViewById<TextView>(R.id.available_after_text).visibility = View.VISIBLE
                        startPriorityTimer(ecg?.ecgPriorityTimeLeft)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.edit_patient_details_text)?.setOnClickListener {
            hideStatusPanels()
            openEditVitals()
        }

        findViewById<ImageView>(R.id.vitals_edit_icon)?.setOnClickListener {
            openEditVitals()
        }

        findViewById<Button>(R.id.stop_timer_btn).setOnClickListener {
            stopTimer()
        }

        findViewById<Button>(R.id.mark_manually_btn).setOnClickListener {
            markManual()
        }

        // The edit-details result returns with editRequestCode and is applied in onActivityResult
        // through EcgCache.
        findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.edit_patient_details)?.setOnClickListener {
            startActivityForResult(
                Intent(this, PatientDetailsUpdateActivity::class.java),
                editRequestCode
            )
        }

        findViewById<TextView>(R.id.edit_message_txt)?.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.vitalsEditMessageLayout)?.visibility = View.GONE
            startActivityForResult(
                Intent(this, PatientDetailsUpdateActivity::class.java),
                editRequestCode
            )
        }

        // Marks the check as user-requested, so the 5600027 reply opens RetryStatusDialog instead
        // of only updating the badge.
        findViewById<Button>(R.id.check_retry_status).setOnClickListener {
            isStatusCheckRequested = true;
            fetchRetryStatus()
        }

        // The label flips to "retrying" while the request is out; both success and failure of code
        // 5600026 flip it back.
        findViewById<Button>(R.id.button_retry_api).setOnClickListener {
            retryApi()
            toggleRetryButton()
        }
    }

    /**
     * Passes the whole record to the editor. The edited copy comes back through EcgCache, not
     * through the result intent.
     */
    private fun openEditVitals() {
        logEvent(getString(R.string.ecg_patient_details_event))
        val intent = Intent(this, EditPatientVitalsActivity::class.java)
        intent.putExtra("caseType", "Ecg")
        intent.putExtra("hideVitals", false)
        intent.putExtra("Ecg", ecg)
        startActivityForResult(intent, editRequestCode)
    }

    private fun openReportActivity(imagePath: String) {
        val intent = Intent(this, EcgReportActivity::class.java)
        intent.putExtra(Utils.KEY_IMAGE_PATH, imagePath)
        startActivity(intent)
    }

    /**
     * Without a reportUrl only a warning is shown. The KEY_ECG_ID extra is filled with the patient
     * id.
     */
    private fun openViewReport() {
        if (ecg?.reportUrl.isNullOrEmpty()) {
            Utils.showSnackbar(
                findViewById<ImageButton>(R.id.backButton),
                getString(R.string.warning_ecg_report_not_available),
                ContextCompat.getColor(this, R.color.dark_blue)
            )
        } else {
            val intent = Intent(this, ViewReportActivity::class.java)
            intent.putExtra(Utils.KEY_REPORT_URL, ecg?.reportUrl)
            intent.putExtra(Utils.KEY_ECG_ID, ecg?.patientid)
            startActivity(intent)
        }
    }

    /**
     * In portrait, moves the highlight from view report to share when share is enabled; any other
     * case plays the error sound. In landscape the key does nothing.
     */
    private fun navigatePortraitDown() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (findViewById<Button>(R.id.button_view_report).tag == "focused" && findViewById<Button>(
                    R.id.button_share
                ).isEnabled
            ) {
                audioPlayer.playClick()
                unfocusViewReportButton()
                focusShareButton()
            } else {
                audioPlayer.playError()
            }
        }
    }

    /**
     * Portrait counterpart of navigatePortraitDown: moves the highlight from share back to view
     * report when view report is enabled.
     */
    private fun navigatePortraitBack() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (findViewById<Button>(R.id.button_share).tag == "focused"
                && findViewById<Button>(R.id.button_view_report).isEnabled
            ) {
                audioPlayer.playClick()
                unfocusShareButton()
                focusViewReportButton()
            } else {
                audioPlayer.playError()
            }
        }
    }

    /**
     * Landscape order downward is status layout, then share, then view report. From the status
     * layout it goes to share if share is enabled, otherwise to view report whether or not that
     * button is enabled.
     */
    private fun navigateLandscapeDown() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (findViewById<Button>(R.id.button_share).tag == "focused") {
                if (findViewById<Button>(R.id.button_view_report).isEnabled) {
                    audioPlayer.playClick()
                    focusViewReportButton()
                    unfocusShareButton()
                } else {
                    audioPlayer.playError()
                }
            } else if (findViewById<RelativeLayout>(R.id.ecg_status_layout)?.tag == "focused") {
                if (findViewById<Button>(R.id.button_share).isEnabled) {
                    audioPlayer.playClick()
                    focusShareButton()
                } else {
                    focusViewReportButton()
                }
                unfocusPatientLayout()
            } else {
                audioPlayer.playError()
            }
        }
    }

    /**
     * Runs the action of whichever element has the "focused" tag, checking share, view report and
     * the status layout in that order.
     */
    private fun navigateSelect() {
        // Check share button focus using tag!
        if (findViewById<Button>(R.id.button_share).tag == "focused") {
            audioPlayer.playClick()
            shareReport()
        } else if (findViewById<Button>(R.id.button_view_report).tag == "focused") {
            audioPlayer.playClick()
            openViewReport()
        } else if  (findViewById<RelativeLayout>(R.id.ecg_status_layout)?.tag == "focused") {

            audioPlayer.playClick()

            val status = ecg?.isEcgUploaded

            if (status == "NOT_UPLOADED") {

                startUpload()

            } else if (status == "UPLOADING") {
                // do nothing
            } else {
                // Any upload status other than the two above, including empty for a server record,
                // opens the diagnosis dialog.
                showDiagnosisDialog()
            }
        } else {
            audioPlayer.playError()
        }
    }

    /**
     * Reverse of navigateLandscapeDown. View report goes to share if share is enabled, otherwise
     * to the status layout; share goes to the status layout. The status layout is a target only
     * when hasDiagnosisStatusText is true.
     */
    private fun navigateLandscapeUp() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (findViewById<Button>(R.id.button_share).tag == "focused") {
                if (hasDiagnosisStatusText()) {
                    audioPlayer.playClick()
                    focusPatientLayout()
                    unfocusShareButton()
                } else {
                    audioPlayer.playError()
                }
            } else if (findViewById<Button>(R.id.button_view_report).tag == "focused") {
                if (findViewById<Button>(R.id.button_share).isEnabled) {
                    audioPlayer.playClick()
                    unfocusViewReportButton()
                    focusShareButton()
                } else if (hasDiagnosisStatusText()) {
                    audioPlayer.playClick()
                    focusPatientLayout()
                    unfocusViewReportButton()
                } else {
                    audioPlayer.playError()
                }
            } else {
                audioPlayer.playError()
            }
        }
    }

    /**
     * True unless the status label is pending-diagnosis, skipped or errored. Normal, abnormal,
     * critical, pacemaker and not-submitted all allow focusing the status layout.
     */
    private fun hasDiagnosisStatusText(): Boolean {
        val resultText = findViewById<TextView>(R.id.ecgStatusTV)
        return resultText.text != textNotYetDiagnosed &&
                resultText.text != textSkipped &&
                resultText.text != textErred
    }

    /**
     * Opened from a notification, the screen just closes. Otherwise the ECG list is started with
     * CLEAR_TOP, so screens above an existing list instance are removed, and then this screen
     * finishes.
     */
    private fun exitScreen() {
        if (openedFromNotification) {
            finish()
        } else {
            // The explicit this@ label is needed because this line sits inside exitScreen of the
            // activity, and Intent needs the activity as its Context.
            val backIntent = Intent(this@EcgDetailActivity, EcgListActivity::class.java)
            backIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(backIntent)
            finish()
        }
    }

    /**
     * The "focused" tag, not Android view focus, is the state the key navigation reads; the accent
     * background and white icon only display it.
     */
    private fun focusShareButton() {
        val shareButton = findViewById<Button>(R.id.button_share)
        shareButton.tag = "focused"
        shareButton.setCompoundDrawablesWithIntrinsicBounds(shareWhiteIcon, null, null, null)
        shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        shareButton.setTextColor(Color.WHITE)
    }

    private fun unfocusShareButton() {
        val shareButton = findViewById<Button>(R.id.button_share)
        shareButton.tag = ""
        shareButton.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null)
        shareButton.setBackgroundColor(Color.WHITE)
        shareButton.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGrey))
    }

    private fun focusViewReportButton() {
        val viewReportButton = findViewById<Button>(R.id.button_view_report)
        viewReportButton.tag = "focused"
        viewReportButton.setCompoundDrawablesWithIntrinsicBounds(pdfWhiteIcon, null, null, null)
        viewReportButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        viewReportButton.setTextColor(Color.WHITE)
    }

    private fun unfocusViewReportButton() {
        val viewReportButton = findViewById<Button>(R.id.button_view_report)
        viewReportButton.tag = ""
        viewReportButton.setCompoundDrawablesWithIntrinsicBounds(pdfIcon, null, null, null)
        viewReportButton.setBackgroundColor(Color.WHITE)
        viewReportButton.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGrey))
    }

    /**
     * A new dialog is built on each call. It has no buttons, so it only goes away through
     * cancellation, which runs the listener that clears the flag onHexValue checks.
     */
    private fun showDiagnosisDialog() {
        diagnosisDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.label_diagnosis))
            .setMessage(ecg?.diagnosis)
            .create()

        diagnosisDialog?.show()

        diagnosisDialog?.setOnCancelListener {
            isDiagnosisDialogShowing = false
        }
        isDiagnosisDialogShowing = true
    }

    private fun showErrorText(text: String, error_text: TextView, color: Int) {
        error_text.text = text
        error_text.setTextColor(color)
        error_text.visibility = View.VISIBLE
    }

    /**
     * Caches labels, drawables and the loading dialog, attaches the focus and touch listeners, and
     * sets the first menu-icon and email-share visibility. It reads ecg, so onCreate calls it
     * after restoreEcgState. menu_iv is hidden for any record with a status, an error, a skip or a
     * prioritizedId above zero.
     */
    private fun initResources() {
        setupToolbar()
        loadingDialog = Utils.createProgressDialog(
            this,
            getString(R.string.loading),
            getString(R.string.pleaseWait)
        )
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
        abnormalBackground = ContextCompat.getDrawable(this, R.drawable.circular_bg_abnormal)
        unseenAbnormalBackground = ContextCompat.getDrawable(this, R.drawable.bg_unseen_abnormal)
        pendingDiagnosisBackground =
            ContextCompat.getDrawable(this, R.drawable.circular_bg_pending_diagnosis)
        pendingSubmissionBackground =
            ContextCompat.getDrawable(this, R.drawable.bg_pending_submission)
        normalBackground = ContextCompat.getDrawable(this, R.drawable.circular_bg_normal)
        greyBackground = ContextCompat.getDrawable(this, R.drawable.circular_grey_background)
        redBackground = ContextCompat.getDrawable(this, R.drawable.circular_red_background)
        abnormalTintBackground =
            ContextCompat.getDrawable(this, R.drawable.circular_abnormal_background)
        lightGreenBackground = ContextCompat.getDrawable(this, R.drawable.circular_light_green_background)
        circularPendingSubmissionBackground =
            ContextCompat.getDrawable(this, R.drawable.circular_bg_pending_submission)
        shareWhiteIcon = ContextCompat.getDrawable(this, R.drawable.ic_share_white)
        shareIcon = ContextCompat.getDrawable(this, R.drawable.ic_share)
        printIcon = ContextCompat.getDrawable(this, R.drawable.ic_print)
        printWhiteIcon = ContextCompat.getDrawable(this, R.drawable.ic_print_white)
        pdfIcon = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf)
        pdfWhiteIcon = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf_white)

        findViewById<Button>(R.id.button_share).onFocusChangeListener = this
        findViewById<Button>(R.id.button_view_report).onFocusChangeListener = this
        findViewById<Button>(R.id.button_share).setOnTouchListener(this)
        findViewById<Button>(R.id.button_view_report).setOnTouchListener(this)
        disableShareButton()

        if (ecg?.status == null) {
            if (ecg?.haserror == 1) {
                findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
            } else if (ecg?.skip == 1) {
                findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
            } else if (ecg?.prioritizedId != null) {
                if (ecg?.prioritizedId!! > 0) {
                    findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
                }
            }
        } else {
            findViewById<ImageView>(R.id.menu_iv).visibility = View.GONE
        }

        // Email sharing is shown only when report settings exist and reportSharingOn equals 1.
        val reportSettings = PreferenceStore.getBroadcastReportSettings()
        if (reportSettings != null) {
            findViewById<ImageButton>(R.id.send_to_email).visibility =
                if (reportSettings.reportSharingOn != 1) View.GONE else View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.send_to_email).visibility = View.GONE
        }
    }

    /**
     * Shows the ECG image, preferring a saved "<ecgid>.png" over the network. With no URL it falls
     * back to showCachedImage, and isDiagnosed only decides whether that fallback reports a
     * missing image.
     */
    private fun loadImage(imageUrl: String?, isDiagnosed: Boolean) {
        if (imageUrl.isNullOrEmpty()) {
            showCachedImage(false, isDiagnosed)
        } else {
            val imageFile = File(
                this@EcgDetailActivity.filesDir,
                "${ecg?.ecgid}.png"
            )

            if (imageFile.exists()) {
                findViewById<RelativeLayout>(R.id.image_loading_layout).visibility = View.GONE
                val imageView = findViewById<ImageView>(R.id.image_view)
                ImageLoader.with(this)
                    .loadFile(imageFile)
                    .placeholder(imageView.drawable)
                    .into(imageView)
                imagePath = imageFile.absolutePath
                enableShareButton()
            } else {
                val imageView = findViewById<ImageView>(R.id.image_view)
                ImageLoader.with(this)
                    .loadUrl(imageUrl)
                    .placeholder(imageView.drawable)
                    .intoWithCallback(imageView, object : ImageLoadCallback  {
                        override fun onError() {
                            showCachedImage(false, isDiagnosed)
                        }

                        // After a download, the shown bitmap is written to "<ecgid>.png",
                        // replacing any older file. The "<localEcgId>.png" file is then deleted,
                        // so showCachedImage, which checks the local name first, finds the server
                        // image afterwards.
                        override fun onSuccess() {
                            findViewById<RelativeLayout>(R.id.image_loading_layout).visibility = View.GONE

                            val drawable = findViewById<ImageView>(R.id.image_view).drawable
                            val bitmapFromDrawable = (drawable as BitmapDrawable).bitmap

                            val fileName = "${ecg?.ecgid}.png"
                            var newImageFile = File(
                                this@EcgDetailActivity.filesDir,
                                fileName
                            )

                            if (newImageFile.exists()) {
                                // Any older copy under the same name is deleted before the new
                                // bitmap is written over that path.
                                newImageFile.delete()
                                newImageFile = File(this@EcgDetailActivity.filesDir, fileName)
                            }

                            val fos =
                                FileOutputStream(newImageFile)
                            // PNG is lossless, so the quality value 80 has no effect on the saved
                            // file.
                            bitmapFromDrawable?.let { it.compress(Bitmap.CompressFormat.PNG, 80, fos) }
                            fos.flush()
                            fos.close()

                            val localImageFile =
                                File(this@EcgDetailActivity.filesDir, "${ecg?.localEcgId}.png")

                            if (localImageFile.exists()) {
                                localImageFile.delete()
                            }

                            imagePath = newImageFile.absolutePath
                            enableShareButton()
                        }
                    })
            }
        }
    }

    /**
     * Each resume reloads the record through loadEcgData, so coming back from another screen or
     * app redraws from the latest source. A new AudioPlayer is created because the key handlers
     * use it, and the external-intent guard is cleared so keys work again.
     */
    override fun onResume() {
        super.onResume()
        initAnalytics()
        isExternalIntentPending = false
        audioPlayer = AudioPlayer()

        loadEcgData()

        user = PreferenceStore.getUser()
        user?.centerId?.let { centerId ->
            Utils.setUserInfo(centerId.toInt(), user?.doctorId)
        }
    }

    /**
     * Sends the name as referredBy in a PUT under code 560028. The name is kept for
     * saveReferredBy, which applies it only once the server accepts.
     */
    override fun onReferredBySelected(referredByName: String) {
        val referredByParam = RequestParams()
        referredByParam.add("referredBy", referredByName)

        putReferredBy(referredByParam)
        this.referredByName = referredByName
    }

    private fun putReferredBy(referredByRequestParams: RequestParams) {
        NetworkClient.putMethod(
            this,
            this,
            "ecg/" + ecg?.ecgid + "/referredby",
            560028,
            user,
            ResponseModel::class.java,
            referredByRequestParams
        )
    }

    /**
     * Countdown timers and the retry dialog stop here. On return, loadEcgData redraws through
     * populateEcgDetails, which restarts the auto-submission countdown if time remains.
     */
    override fun onPause() {
        onPauseCleanup()
        cancelTimers()
        findViewById<ConstraintLayout>(R.id.abnormalTextLayout)?.visibility = View.GONE
        retryStatusDialog?.dismiss()
        super.onPause()
    }

    private fun onPauseCleanup() {}

    /**
     * Ignores all keys while an external app launched from here is pending. Outside navigation
     * mode, a key first enters it through updateFocusState(true), or, with the diagnosis dialog
     * up, "1b" closes the dialog. With the dialog up in navigation mode, only "1b" works.
     * Otherwise each mapped value runs one navigation action or exits, and unmapped values play
     * the error sound.
     */
    override fun onHexValue(typedStringHexValue: String) {
        if (isExternalIntentPending) return

        // In this mode the first key press only highlights a button and sets isNavigationMode; it
        // does not run an action.
        if (!isNavigationMode) {
            if (!isDiagnosisDialogShowing) {
                audioPlayer.playClick()
                updateFocusState(true)
            } else if (typedStringHexValue == "1b") {
                diagnosisDialog?.cancel()
                audioPlayer.playClick()
            } else {
                audioPlayer.playError()
            }
        } else if (isDiagnosisDialogShowing) {
            if (typedStringHexValue == "1b") {
                diagnosisDialog?.cancel()
                audioPlayer.playClick()
            } else {
                audioPlayer.playError()
            }
        } else {
            when (typedStringHexValue) {
                "81", "0d" -> navigateSelect()
                "9d" -> navigatePortraitDown()
                "90" -> navigatePortraitBack()
                "8f" -> navigateLandscapeDown()
                "8e" -> navigateLandscapeUp()
                "1b" -> {
                    audioPlayer.playClick()
                    exitScreen()
                }

                else -> audioPlayer.playError()
            }
        }
    }

    /**
     * Mirrors Android focus into the "focused" tags. Whichever of the two buttons has focus gets
     * the tag, and the other loses its focus and its highlight. The accent background is applied
     * to the changing button even when it lost focus.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v is Button) {
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            if (findViewById<Button>(R.id.button_view_report).hasFocus()) {
                findViewById<Button>(R.id.button_view_report).tag = "focused"
                findViewById<Button>(R.id.button_share).clearFocus()
                unfocusShareButton()
            } else if (findViewById<Button>(R.id.button_share).hasFocus()) {
                findViewById<Button>(R.id.button_share).tag = "focused"
                findViewById<Button>(R.id.button_view_report).clearFocus()
                unfocusViewReportButton()
            }
        }
    }

    /**
     * Gives press feedback: grey on ACTION_DOWN, then on ACTION_UP the focused or plain look,
     * chosen by the tag or by real focus. Returning false lets the click listener still run.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        if (v is Button) {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                when (v.id) {
                    R.id.button_view_report -> {
                        findViewById<Button>(R.id.button_view_report)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                pdfWhiteIcon,
                                null,
                                null,
                                null
                            )
                        findViewById<Button>(R.id.button_view_report).setBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorGrey
                            )
                        )
                        findViewById<Button>(R.id.button_view_report).setTextColor(Color.WHITE)

                    }
                    R.id.button_share -> {
                        findViewById<Button>(R.id.button_share)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                shareWhiteIcon,
                                null,
                                null,
                                null
                            )
                        findViewById<Button>(R.id.button_share).setBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorGrey
                            )
                        )
                        findViewById<Button>(R.id.button_share).setTextColor(Color.WHITE)
                    }
                }
            } else if (event?.action == MotionEvent.ACTION_UP) {
                // A button that is neither tagged nor focused returns to its plain look; otherwise
                // the highlighted look is restored.
                if (v.tag != "focused" && !v.hasFocus()) {
                    if (v.id == R.id.button_share) {
                        unfocusShareButton()
                    } else if (v.id == R.id.button_view_report) {
                        unfocusViewReportButton()
                    }
                } else {
                    if (v.id == R.id.button_share) {
                        focusShareButton()
                    } else if (v.id == R.id.button_view_report) {
                        focusViewReportButton()
                    }
                }
            }
        }
        return false
    }

    /**
     * Decides which button is highlighted and whether navigation mode is on. View report keeps the
     * highlight when it has the tag. Otherwise an enabled share button gets it when it already has
     * the tag or setBoth is true, and a disabled share button passes it to view report. For
     * example, setBoth false, no tags and share enabled leaves nothing highlighted and turns
     * navigation mode off.
     */
    private fun updateFocusState(setBoth: Boolean) {
        if (findViewById<Button>(R.id.button_view_report).tag != "focused") {
            if (findViewById<Button>(R.id.button_share).isEnabled) {
                if (findViewById<Button>(R.id.button_share).tag == "focused" || setBoth) {
                    focusShareButton()
                    isNavigationMode = true
                } else {
                    isNavigationMode = false
                }
            } else {
                focusViewReportButton()
                isNavigationMode = true
            }
        } else {
            focusViewReportButton()
            isNavigationMode = true
        }
    }

    /**
     * Edit results pass their record through EcgCache: it is read, the cache is cleared, and the
     * record goes to successResponse under code 560016, which reaches the fresh-ECG branch and
     * redraws. Code 121 only copies referredBy from the cache and leaves the cache as it is.
     */
    override fun onActivityResult(requestType: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestType, resultCode, data)
        if (requestType == editRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val ecgCache = EcgCache.getInstance()
                val refreshECG: Ecg? = ecgCache.getCachedEcg()
                // The cache is cleared before successResponse runs, but that branch then puts the
                // fresh record back into EcgCache.
                ecgCache.setCachedEcg(null)
                successResponse(refreshECG, 560016, 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestType == 121 && resultCode == Activity.RESULT_OK) {
            ecg?.let { ecg ->
                val refreshedECG = EcgCache.getInstance().getCachedEcg()
                ecg.referredBy = refreshedECG?.referredBy
            }
        }
    }
    private fun cancelTimers() {
        priorityCountdownTimer?.cancel()
        uploadCountdownTimer?.cancel()
    }

    /**
     * A null time leaves any current timer running. Otherwise the old timer is cancelled first, so
     * only one ticks, once every 1000 ms.
     */
    private fun startPriorityTimer(ecgPriorityTimeLeft: Long?) {
        if (ecgPriorityTimeLeft != null) {
            priorityCountdownTimer?.cancel()
            priorityCountdownTimer = PriorityCountdownTimer(ecgPriorityTimeLeft, 1000)
                .apply { start() }
        }
    }

    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Both receivers are registered here and unregistered in onStop, one unregister for each
     * register.
     */
    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(Utils.BROADCAST_ACTION)
        registerReceiver(actionReceiver, filter)
        registerReceiver(uploadStatusReceiver, createUploadFilter())
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(uploadStatusReceiver)
        unregisterReceiver(actionReceiver)
    }

    /**
     * Enables or greys all the edit links together. patientIdTV is changed only in landscape, the
     * only orientation where tapping it does anything.
     */
    private fun setActionsEnabled(enabled: Boolean) {

        findViewById<TextView>(R.id.edit_patient_details)?.isEnabled = enabled

        findViewById<TextView>(R.id.edit_patient_details_text)?.isEnabled = enabled

        findViewById<TextView>(R.id.edit_referred_by)?.isEnabled = enabled

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<TextView>(R.id.patientIdTV)?.isEnabled = enabled
        }

        if (enabled) {
            findViewById<TextView>(R.id.edit_patient_details)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
            findViewById<TextView>(R.id.edit_patient_details_text)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
            findViewById<TextView>(R.id.edit_referred_by)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
        } else {
            findViewById<TextView>(R.id.edit_patient_details)?.setTextColor(Color.LTGRAY)
            findViewById<TextView>(R.id.edit_patient_details_text)?.setTextColor(Color.LTGRAY)
            findViewById<TextView>(R.id.edit_referred_by)?.setTextColor(Color.LTGRAY)
            findViewById<TextView>(R.id.edit_referred_by)?.setTextColor(Color.LTGRAY)
        }
    }
    /**
     * These keys are read back by restoreEcgState. Tags are saved as strings, with "" for a
     * missing tag.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("shareButtonTag", findViewById<Button>(R.id.button_share).tag?.toString() ?: "")
        outState.putString("newECGButtonTag", findViewById<Button>(R.id.button_view_report).tag?.toString() ?: "")
        outState.putParcelable("Ecg", ecg)
        outState.putString("ecgImage", imagePath)
        outState.putBoolean("startUpload", shouldStartUpload)
        outState.putBoolean("isLoadFromLocal", isLoadFromLocal)
        outState.putBoolean(Utils.KEY_FROM_NOTIFICATION, openedFromNotification)
    }

    /**
     * Order matters here: the layout must exist before restoreEcgState writes button tags, and
     * initResources reads ecg. Loading the data waits for onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.initialize(this)
        setContentView(R.layout.activity_ecg)
        loadedFromBundle = restoreEcgState(savedInstanceState)
        initResources()
        bindClickListeners()
    }

    private fun initAnalytics() {
        AnalyticsInitializer.register(this)
    }

    fun logEvent(name: String) {
        AnalyticsTracker.getInstance().logEvent(name)
    }

    /**
     * Does nothing until an image path exists; a missing reportUrl is passed as "".
     */
    private fun shareReport() {
        if (imagePath == "") return
        val url = ecg?.reportUrl ?: ""
        ShareReportDialog().newInstance(imagePath, url,
            ecg?.ecgid, ReportUrlType.PDF).show(supportFragmentManager, "Share ECG")
    }

    /**
     * Shares a local file through FileProvider, with an HTML summary in EXTRA_TEXT. Age and gender
     * always appear, while name, diagnosis, contact and email are added only when non-null and not
     * blank. The subject joins the offline label, the patient id and "(ID)". The external-intent
     * flag keeps key input paused until onResume.
     */
    fun shareEcgFile(localFilePath: String) {
        isExternalIntentPending = true
        val fileUri: Uri = FileProvider.getUriForFile(
            this,
            "com.norvatra.clinics.doctor",
            File(localFilePath)
        )
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

        val emailText =
            StringBuilder().append("<strong>").append(getString(R.string.text_patient_details))
                .append("</strong><br><br>")
                .append(getString(R.string.text_age)).append(": ")
                .append(ecg?.age).append("<br>")
                .append(getString(R.string.text_gender)).append(": ")
                .append(GenderFormatter.formatGender(this, ecg?.sex))
                .append(
                    if (ecg?.patientName == null)
                        ""
                    else
                        if (ecg?.patientName?.trim() == "")
                            ""
                        else
                            "<br>" + getString(R.string.text_name) + ": " + ecg?.patientName
                )
                .append(
                    if (ecg?.diagnosis == null)
                        ""
                    else
                        if (ecg?.diagnosis?.trim() == "")
                            ""
                        else
                            "<br>" + getString(R.string.label_diagnosis) + ": " + ecg?.diagnosis
                )
                .append(
                    if (ecg?.patientContact == null)
                        ""
                    else
                        if (ecg?.patientContact?.trim() == "")
                            ""
                        else
                            "<br>" + getString(R.string.label_contact_number) + ": " + ecg?.patientContact
                )
                .append(
                    if (ecg?.patientEmail == null)
                        ""
                    else
                        if (ecg?.patientEmail?.trim() == "")
                            ""
                        else
                            "<br>" + getString(R.string.label_contact_email) + ": " + ecg?.patientEmail
                )
                .append("<br>").toString()

        val sub =
            StringBuilder().append(getString(R.string.text_norvatra_offline)).append(ecg?.patientid)
                .append("(ID)").toString()

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub)
        shareIntent.putExtra("com.norvatra.clinics.doctor", 3)
        shareIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(emailText, 0))
        shareIntent.type = "application/pdf"

        startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.menuShareEcg)))
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private fun dialPatient() {
        isExternalIntentPending = true
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:${ecg?.patientContact}")
        startActivity(intent)
    }

    private fun emailPatient() {
        isExternalIntentPending = true
        val intent = Intent()
        intent.action = Intent.ACTION_SENDTO
        intent.data = Uri.parse("mailto:${ecg?.patientEmail}")
        startActivity(Intent.createChooser(intent, resources.getText(R.string.menuShareEcg)))
    }

    /**
     * Routes successful results by request code. 560028 confirms the referred-by name, and 5600017
     * marks the record prioritized. 5600024 (stop timer) and 5600025 (manual) show the message and
     * fetch again, with the stop-timer reply also cancelling the countdown. 5600026 fetches again
     * and resets the retry button, and 5600027 updates the API badge. Any other code, including
     * 560005 from fetchEcg and 560016 from onActivityResult, is read as a full Ecg.
     */
    override fun <T> successResponse(response: T, url: Int, responseCode: Int) {
        when (url) {
            560028 -> {
                val resp = response as ResponseModel
                saveReferredBy(true)
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view), resp.message,
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
            }
            5600017 -> {
                val priorityResponse = response as Response
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view), priorityResponse.response,
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
                // Setting prioritizedId to 1 makes later redraws and initResources treat the
                // record as already prioritized.
                ecg?.prioritizedId = 1
                findViewById<TextView>(R.id.prioritize_text).text = resources.getString(R.string.ecg_prioritized)
                findViewById<TextView>(R.id.prioritize_text).setTextColor(ContextCompat.getColor(this, R.color.black_12))
                hideStatusPanels()
            }
            5600024 -> {
                val statusResponse = response as ResponseModel
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view), statusResponse.message,
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
                uploadCountdownTimer?.cancel();
                fetchEcg()
            }
            5600025 -> {
                val statusResponse = response as ResponseModel
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view), statusResponse.message,
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
                fetchEcg()
            }
            5600026 -> {
                Utils.showSnackbar(
                    findViewById<ImageView>(R.id.image_view), getString(R.string.api_success),
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
                fetchEcg()
                toggleRetryButton()
            }
            5600027 -> {
                val erroredStatus = response as RetryApiInfoResponse
                if (erroredStatus.erroredStatus != null) {
                    // The server status is compared with the success label uppercased in
                    // Locale.ROOT. Only a match shows the success badge; any other value leaves
                    // the badge as it was.
                    if (erroredStatus.erroredStatus == getString(R.string.text_success)
                            .uppercase(Locale.ROOT)
                    ) {
                        showApiSuccess()
                    }
                }
                if (isStatusCheckRequested) {
                    retryStatusDialog = RetryStatusDialog(this, erroredStatus)
                    retryStatusDialog?.show()
                    isStatusCheckRequested = false
                }
            }
            else -> {
                // The fresh record is saved through AppNavigator, keeps the old localEcgId so
                // "<localEcgId>.png" lookups still work, and is placed in EcgCache before the
                // redraw.
                val freshECG = response as Ecg
                if (freshECG.ecgid != null && freshECG.ecgid == freshECG.ecgid) {
                    freshECG.attachTimeParams()
                    AppNavigator.saveEcg(freshECG)
                    val localId = ecg?.localEcgId

                    ecg = freshECG

                    freshECG.localEcgId = localId
                    EcgCache.getInstance().setCachedEcg(ecg)
                    populateEcgDetails(ecg)
                    loadImage(ecg?.imageurl, true)
                }
            }
        }
    }
    /**
     * Used both by the automatic check in populateEcgDetails and by the check-status button; the
     * reply arrives under code 5600027.
     */
    private fun fetchRetryStatus() {
        NetworkClient.getMethod(this,this,"ecg/" + ecg?.ecgid + "/patient/api/status", 5600027, user, RetryApiInfoResponse::class.java)
    }

    private fun retryApi() {
        NetworkClient.getMethod(this,this,"ecg/" + ecg?.ecgid + "/error/retry", 5600026, user, RetryApiResponse::class.java)
    }

    private fun focusPatientLayout() {
        val patientLayout = findViewById<RelativeLayout>(R.id.ecg_status_layout)
        patientLayout?.tag = "focused"
        patientLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun unfocusPatientLayout() {
        val patientLayout = findViewById<RelativeLayout>(R.id.ecg_status_layout)
        patientLayout?.tag = ""
        patientLayout?.setBackgroundColor(Color.WHITE)
    }

    /**
     * Adds the current time in milliseconds as a timestamp parameter, so each request URL differs.
     * The reply is handled by the default branch of successResponse.
     */
    fun fetchEcg() {
        NetworkClient.getMethod(
            this, this, "ecg/" +
                    ecg?.ecgid + "?timestamp=" + Calendar.getInstance().timeInMillis,
            560005, user, Ecg::class.java
        )
    }
    /**
     * POST with no body; a successful reply cancels the countdown and fetches the record again.
     */
    private fun stopTimer() {
        NetworkClient.postMethod(this,this, "ecg/"
                + ecg?.ecgid + "/stop/timer", 5600024, user , ResponseModel::class.java, null)
    }
    /**
     * POST with no body; a successful reply fetches the record again so the new submission state
     * is drawn.
     */
    private fun markManual() {
        NetworkClient.postMethod(this,this, "ecg/"
                + ecg?.ecgid + "/manual", 5600025, user , ResponseModel::class.java, null)
    }

    /**
     * Replaces the field without cancelling the old timer; populateEcgDetails cancels it before
     * calling this.
     */
    private fun startCountdown(millisInFuture: Long) {
        uploadCountdownTimer = UploadCountdownTimer(this, millisInFuture, 1000, 0)
        uploadCountdownTimer?.start()
    }

    fun prioritizeEcg() {
        NetworkClient.getMethod(this,this,"ecg/" + ecg?.ecgid + "/prioritize"
            , 5600017, user , Response::class.java)
    }

    /**
     * Fills the horizontal vitals list and the complaint, medication and habits texts through
     * setFormattedText. It also binds edit_patient_details again, to the same target
     * bindClickListeners used.
     */
    @SuppressLint("SetTextI18n")
    private fun populateVitals() {
        findViewById<TextView>(R.id.ordered_label_text)?.visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_vitals)?.visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_vitals)?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_vitals)?.adapter =
            VitalsAdapter(this, this, ecg?.vitals, ecg?.pendingUpload)
        var layout = findViewById<View>(R.id.layout_ecg_vitals)
        layout?.findViewById<LinearLayout>(R.id.vitals_list_layout)?.visibility = View.VISIBLE
        layout?.findViewById<View>(R.id.view)?.visibility = View.GONE

        if (ecg?.pendingUpload == 0) {
            layout?.findViewById<View>(R.id.view)?.findViewById<LinearLayout>(R.id.layout_edit_vitals)?.visibility = View.GONE
        }

        layout?.findViewById<TextView>(R.id.complaint_text)?.let {
            setFormattedText(it, ecg?.vitals?.complaint)
        }

        layout?.findViewById<TextView>(R.id.medication_text)?.let {
            setFormattedText(it, ecg?.vitals?.medication)
        }

        layout?.findViewById<TextView>(R.id.habits_text)?.let {
            setFormattedText(it, ecg?.vitals?.habits) }

            findViewById<View>(R.id.layout_patient_details)?.findViewById<TextView>(R.id.edit_patient_details)
                ?.setOnClickListener {
                    startActivityForResult(
                        Intent(
                            this,
                            PatientDetailsUpdateActivity::class.java
                        ), editRequestCode
                    )
                }
        }

    /**
     * Turns a JSON-like array string into a dash list. For example, ["chest pain","fever"] loses
     * its quotes and brackets, and the comma starts a new "- " line, giving "- chest pain" and "-
     * fever" on two lines. Braces are removed as well, and null or empty input shows "-". A comma
     * inside a value also starts a new line.
     */
    private fun setFormattedText(textView: TextView, pdynaVitalsArray: String?) {
        if (pdynaVitalsArray.isNullOrEmpty()) {
            textView.text = "-"
        } else {
            val formattedArray = pdynaVitalsArray
                .replace("\"", "")
                .replace("[", "")
                .replace(",", "\n- ")
                .replace("]", "")
            if (formattedArray.contains("{") || formattedArray.contains("}")) {
                textView.text = "- " + formattedArray
                    .replace("{", "")
                    .replace("}", "")
            } else {
                textView.text = "- $formattedArray"
            }
        }
    }

    /**
     * Flips between the retry and retrying labels and disables the button while retrying; any
     * other label is left as it is.
     */
    private fun toggleRetryButton() {
        val retryButton = findViewById<Button>(R.id.button_retry_api)
        if (retryButton.text == getString(R.string.retry_api)) {
            retryButton.isEnabled = false
            retryButton.alpha = 0.5f
            retryButton.text = getString(R.string.text_retrying)
        } else if (retryButton.text == getString(R.string.text_retrying)) {
            retryButton.isEnabled = true
            retryButton.alpha = 1.0f
            retryButton.text = getString(R.string.retry_api)
        }
    }

    /**
     * Turns the status-check button into a red failure badge; tapping it still asks the server for
     * the status.
     */
    private fun showApiFailure() {
        var checkRetryButton = findViewById<Button>(R.id.check_retry_status)
        checkRetryButton.visibility = View.VISIBLE
        checkRetryButton.text = getString(R.string.text_api_failure)
        checkRetryButton.setTextColor(ContextCompat.getColor(this, R.color.colorAbnormal))
        checkRetryButton.background = ContextCompat.getDrawable(this, R.drawable.bg_pending_submission)
        checkRetryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_info_24, 0)
    }

    private fun showApiSuccess() {
        var checkRetryButton = findViewById<Button>(R.id.check_retry_status)
        checkRetryButton.visibility = View.VISIBLE
        checkRetryButton.text = getString(R.string.api_success)
        checkRetryButton.setTextColor(ContextCompat.getColor(this, R.color.colorGreenSuccess))
        checkRetryButton.background = ContextCompat.getDrawable(this, R.drawable.circular_bg_normal)
        checkRetryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_success, 0)
    }

    /**
     * Ignores empty messages. The submitting label hides the countdown views, replaces the status
     * text and fetches the record after 3000 ms. Any other text is shown, with the stop button,
     * only for auto-submission records.
     */
    override fun onMessage(message: String, tag: Int) {
        if (message.isEmpty()) return
        if (message == textSubmitting) {
            findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.GONE
            findViewById<Button>(R.id.stop_timer_btn).visibility = View.GONE
            findViewById<TextView>(R.id.ecgStatusTV).text = message
            // The fetch is delayed on the main looper rather than run at once; its reply redraws
            // through the default branch of successResponse.
            Handler(Looper.getMainLooper()).postDelayed({
                fetchEcg()
            }, 3000)
        } else if (ecg?.caseSubmissionType == textAutoSubmission) {
            findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.VISIBLE
            findViewById<Button>(R.id.stop_timer_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ecgStatusTVSub).text = message
        }
    }

    /**
     * Counts down until prioritizing is allowed again, updating the label every tick and restoring
     * the option at the end. As an inner class it reaches the activity's views directly.
     */
    inner class PriorityCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval)
    {

        @SuppressLint("NewApi")
        override fun onTick(millisUntilFinished: Long) {
            // Formats the remaining time as mm:ss within the current hour. For example, 125000 ms
            // gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Whole hours are dropped, so
            // 3725000 ms also shows "02:05".
            val timeLeftFormatted: String = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(
                                    millisUntilFinished
                                )
                            ),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    millisUntilFinished
                                )
                            )
                )

            findViewById<TextView>(R.id.available_after_text).text = getString(R.string.available_after) +" "+ timeLeftFormatted
        }

        /**
         * Re-enables prioritize with its request label, hides the availability text and hides the
         * manual-submit button.
         */
        override fun onFinish() {
            findViewById<TextView>(R.id.available_after_text).visibility = View.GONE
            var textView = findViewById<TextView>(R.id.prioritize_text)
            textView.alpha = 1.0f
            textView.isEnabled = true
            textView.text = getString(R.string.request_urgent_report)
            textView.setTextColor(ContextCompat.getColor(this@EcgDetailActivity, R.color.black_12))
            findViewById<Button>(R.id.mark_manually_btn).visibility = View.GONE
        }
    }
}
