package com.norvatra.clinics.doctor.ui

import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.ecg3.SessionAwareActivity
import app.bluetooth.BluetoothStateReceiver
import app.telvodex.EcgUploadCache
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.RetryApiResponse
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import dialogs.ReferredByDialog
import dialogs.RetryDialog
import dialogs.ToolbarBinding2
import java.util.Timer
import listeners.KeyListener
import listeners.ReferralListener
import listeners.ResponseListener
import listeners.RiskReportListener
import app.prefs.SessionPrefs
import app.receiver.EcgStatusReceiver
import app.support.BroadcastData
import app.support.KeyActionHandler
import app.support.SampleReportSender

class EcgDetailActivity : SessionAwareActivity(), CallBack, View.OnFocusChangeListener, View.OnTouchListener,
    RiskReportListener, KeyListener, ReferralListener, ResponseListener {

    private var textCritical: String? = null
    private var textAbnormal: String? = null
    private var textSkipped: String? = null
    private var textErred: String? = null
    private var textNotYetDiagnosed: String? = null
    private var textNormal: String? = null
    private var statusText: String? = null
    private var diagnosisText: String? = null
    private var messageText: String? = null

    private var acquiredOn: String? = null
    private var pendingSubmissionText: String? = null

    private var abnormalCircleDrawable: Drawable? = null
    private var drawableCritical: Drawable? = null
    private var defaultDrawable: Drawable? = null
    private var drawableNormal: Drawable? = null
    private var criticalDrawable: Drawable? = null
    private var drawableError: Drawable? = null
    private var abnormalBackgroundDrawable: Drawable? = null
    private var drawableDone: Drawable? = null
    private var drawablePending: Drawable? = null
    private var iconLoading: Drawable? = null
    private var iconDefault: Drawable? = null
    private var iconAlert: Drawable? = null
    private var drawableFallback: Drawable? = null
    private var iconPlay: Drawable? = null
    private var iconPause: Drawable? = null
    private var highlightDrawable: Drawable? = null

    private var diagnosisDialogShowing: Boolean = false

    private var isExternalActionLaunched: Boolean = false
    private var hasFocus = false
    private var alertDialog: AlertDialog? = null
    private var newEcgReceiver = EcgStatusReceiver()
    private var isLoadFromLocal: Boolean = false
    private var localEcgId: String = ""
    private var needsRefresh: Boolean = false
    private var isFromIntent: Boolean = false
    private val diagnosisRequestCode = 999
    private val editPatientRequestCode = 998
    private var countDownTimer: EcgCountdownTimer? = null
    private var isDialogShown: Boolean = false
    private var referredBy: String? = null
    private var presenter: ReferredByDialog? = null
    private var referredByDialog: RetryDialog? = null
    private var isAutoLoaded = false
    private var doctorDiagnosisRequested: Boolean? = null
    private var dialogRequested: Boolean? = null
    private var ecg: Ecg? = null
    private var dialog: Dialog? = null
    private var actionListener: KeyActionHandler? = null
    private var countDownTimer2: CountdownTextTimer? = null

    private var bottomSheet: ToolbarBinding2? = null
    private var isBluetoothReady = false
    private var isPrinting = false
    private var isBusy = false

    private var user: UserBean? = SessionPrefs.getUser()
    private var ecgImagePath = ""
    private val diagnosisKey = "requestedDoctorDiagnosis"
    private val lvefDialogKey = "requestLvefReportDialog"

    /**
     * Lazy, because system services can't be looked up before the activity is attached to its
     * context.
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        getSystemService(BluetoothManager::class.java).adapter
    }

    private val bluetoothStateReceiver: BluetoothStateReceiver by lazy {
        BluetoothStateReceiver { checkBluetoothPrintSupport() }
    }

    private var timer = Timer()

    private var orders = ArrayList<Orders>()

    /**
     * Despite its name, this receiver tracks upload results. It acts only on broadcasts whose
     * DATA_ECG_LOCAL_ID matches this screen's local ECG id, so results for other ECGs are ignored.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val localId = intent.getStringExtra("DATA_ECG_LOCAL_ID")

            // localEcgId is a non-null String, so a broadcast without the local id extra never
            // matches.
            if (localId == EcgDetailActivity.getLocalId(this@EcgDetailActivity)) {
                if ("UPLOAD_SUCCESS" == action) {
                    val value = intent.getStringExtra("DATA_ECG_ID")

                    // After a successful upload the ECG gets its server id, and the screen stops
                    // treating it as a local JSON record. Later refreshes then load it from the
                    // server instead of from local storage.
                    EcgDetailActivity.setNeedsRefresh(this@EcgDetailActivity, false)
                    getEcg()?.ecgid = value
                    getEcg()?.ecgUploaded = ""
                    EcgDetailActivity.setHasJsonEcg(this@EcgDetailActivity, false)

                    refreshPrintState(this@EcgDetailActivity)
                    return
                }

                // On failure the ECG stays local. It is marked NOT_UPLOADED so the UI can offer a
                // retry.
                if ("UPLOAD_FAILED" == action) {
                    EcgDetailActivity.setNeedsRefresh(this@EcgDetailActivity, false)

                    refreshEcgStatus(this@EcgDetailActivity)

                    getEcg()?.ecgUploaded = "NOT_UPLOADED"
                }
            }
        }
    }


    /**
     * Handles key navigation in portrait. The "focused" tag marks the button holding key focus.
     * onActionHandled reports that the key was used, and onActionIgnored lets it pass on. Nothing
     * is reported in landscape.
     */
    private fun updatePortraitState() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Focus moves from the new-events button to the share button only while sharing is
            // enabled.
            if (findViewById<Button>(R.id.btn_new_events).tag == "focused"
                && findViewById<Button>(R.id.btnShareWithPatient).isEnabled) {
                if (actionListener != null) {
                    actionListener!!.onActionHandled()
                }

                resetViewReportStyle()
                highlightShareButton()
                return
            }

            if (actionListener != null) {
                actionListener!!.onActionIgnored()
            }
        }
    }

    private fun resetConfirmButton() {
        findViewById<Button>(R.id.btnShareWithPatient).tag = ""
        findViewById<Button>(R.id.btnShareWithPatient).setCompoundDrawablesWithIntrinsicBounds(iconDefault, null, null, null)
        // -0x1 is 0xFFFFFFFF, which is opaque white.
        findViewById<Button>(R.id.btnShareWithPatient).setBackgroundColor(-0x1)
        findViewById<Button>(R.id.btnShareWithPatient).setTextColor(ContextCompat.getColor(this,
            R.color.colorDarkGrey
        ))
    }

    /**
     * Handles key navigation in landscape. It walks focus from the share button to the diagnosis
     * text, and from the new-events button to the share button or, failing that, to the diagnosis
     * text. Nothing is reported in portrait.
     */
    private fun updateLandscapeState() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val diagnosisButton = findViewById<Button>(R.id.btnShareWithPatient)
            when {
                // Leaving the share button needs diagnosis text to land on. Otherwise the key is
                // passed on.
                diagnosisButton.tag == "focused" -> if (hasDiagnosisText()) {
                    if (actionListener != null) {
                        actionListener!!.onActionHandled()
                    }

                    setFocusedBackground()
                    resetConfirmButton()
                } else {
                    if (actionListener == null) {
                        return
                    }
                    actionListener!!.onActionIgnored()
                }
                // The share button is preferred while it is enabled. The diagnosis text is the
                // fallback.
                findViewById<Button>(R.id.btn_new_events).tag == "focused" -> when {
                    findViewById<Button>(R.id.btnShareWithPatient).isEnabled -> {
                        if (actionListener != null) {
                            actionListener!!.onActionHandled()
                        }

                        resetViewReportStyle()
                        highlightShareButton()
                    }
                    hasDiagnosisText() -> {
                        if (actionListener != null) {
                            actionListener!!.onActionHandled()
                        }

                        setFocusedBackground()
                        resetViewReportStyle()
                    }
                    else -> if (actionListener != null) {
                        actionListener!!.onActionIgnored()
                    }
                }
                else -> if (actionListener != null) {
                    actionListener!!.onActionIgnored()
                }
            }
        }
    }


    /**
     * The path is built by string concatenation, so a null ecg or ecgid becomes the literal
     * segment "null". The same holds for the other ecg/... requests below.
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

    /**
     * These lookups are nullable so that layouts without these views are tolerated.
     */
    private fun hideOverlays() {
        findViewById<View?>(R.id.ll_Loading)?.visibility = View.GONE
        findViewById<ConstraintLayout?>(R.id.clLoadTrayTemp)?.visibility = View.GONE
    }

    private fun showInfoDialog(s1: String, s2: String) {
        val dialog = Dialog(this@EcgDetailActivity).apply {
            setContentView(R.layout.info_dialogue)
            setCanceledOnTouchOutside(true)

            // ColorDrawable(0) is fully transparent, so only the dialog layout's own background
            // shows.
            window?.setBackgroundDrawable(ColorDrawable(0))
            setCancelable(true)
            // The content view is set before show(), so the lookups below find the layout's views.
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
     * Chooses one of three load paths. A local record is read from storage. An ECG passed in the
     * intent is shown as is, once. Any other ECG is shown from memory and then fetched again from
     * the server.
     */
    private fun refreshEcgData() {
        if (isLoadFromLocal) {
            try {
                ecg = loadEcg()
            } catch (e: Exception) {
                // If the local record can't be read, the upload cache may already hold a server id
                // for it. In that case the ECG switches to remote mode and loads again. An empty
                // id means no upload has been recorded, so only a toast is shown.
                val remoteEcgId = EcgUploadCache.getRemoteEcgIdByLocalId(localEcgId)
                if (remoteEcgId != "") {
                    needsRefresh = false
                    ecg?.ecgid = remoteEcgId
                    ecg?.ecgUploaded = ""
                    isLoadFromLocal = false
                    // isLoadFromLocal is false before this call, so the nested call never comes
                    // back to this branch.
                    refreshEcgData()
                } else {
                    Toast.makeText(this,
                        this.getString(R.string.error_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            populateEcgDetails(ecg)
            loadLocalEcgImage(false, false)
        } else if (isFromIntent) {
            populateEcgDetails(ecg)
            loadEcgImage(ecg?.imageurl, false)
        } else {
            isAutoLoaded = true
            populateEcgDetails(ecg)
            loadEcgImage(ecg?.imageurl, false)
            fetchEcg()
        }
        // Only the first display after launch uses the intent's ECG as is. Later calls take the
        // server-fetch path.
        isFromIntent = false
        // needsRefresh stays true until an upload broadcast for this ECG clears it, so each
        // refresh before then starts an upload.
        if (needsRefresh) {
            startEcgUpload()
        }
        // The loading tray is hidden on every path, including after the error toast.
        findViewById<RelativeLayout>(R.id.rlLoadTrayTemp).visibility = View.GONE
    }


    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.viewReportPDF).setOnClickListener({ view -> onPdfReportClick(this, view) })
        findViewById<ImageView>(R.id.imageView).setOnClickListener { view -> onImageClick(this, view) }
        findViewById<ImageView?>(R.id.patientDetailEditBtn)?.setOnClickListener({ view -> onPatientDetailClick(this, view) })
        findViewById<Button>(R.id.btn_new_events).setOnClickListener({ view -> onNewEventClick(this, view) })
        findViewById<Button>(R.id.btnShareWithPatient).setOnClickListener({ view -> onDiagnosisClick(this, view) })
        findViewById<ImageButton?>(R.id.ibBack)?.setOnClickListener({ view -> onCloseClick(this, view) })
        findViewById<ImageButton?>(R.id.rlBackOutSide)?.setOnClickListener({ view -> onRetryButtonClick(this, view) })
        findViewById<Button>(R.id.ivCall).setOnClickListener({ view -> onRetryUploadClick(this, view) })
        findViewById<ImageButton>(R.id.adaptImg).setOnClickListener({ view -> onBackClick(this, view) })
        findViewById<RelativeLayout?>(R.id.rlRefresh)?.setOnClickListener({ view -> onStatusCheckClick(this, view) })
        findViewById<TextView?>(R.id.tvPrioritize)?.setOnClickListener({ view -> onPrioritizeClick(this, view) })
        findViewById<View>(R.id.ll_Loading).setOnClickListener({ view -> onRefreshClick(this, view) })
        findViewById<ConstraintLayout?>(R.id.clLoadTrayTemp)?.setOnClickListener { view -> onReloadClick(this, view) }
        findViewById<View?>(R.id.clReferredBy)?.findViewById<TextView?>(R.id.tv1)
            ?.setOnClickListener({ view -> onReferredByClick(this, view) })
        findViewById<ImageView?>(R.id.iv_edit_patientDetails_vitals)
            ?.setOnClickListener({ view -> updateDetailsButtons(this, view) })
        findViewById<TextView?>(R.id.tv_Edit_Vitals)?.setOnClickListener({ view -> onEditVitalsClick(this, view) })
        findViewById<ImageView?>(R.id.iv_clEditVitals)?.setOnClickListener({ view -> onVitalsButtonClick(this, view) })
        findViewById<Button>(R.id.btnSubmit).setOnClickListener({ view -> onSubmitClick(this, view) })
        findViewById<Button>(R.id.btnSubmitEcg).setOnClickListener({ view -> onSubmitEcgClick(this, view) })
        findViewById<View?>(R.id.llPatientInfo)?.findViewById<TextView?>(R.id.informationEdit)
            ?.setOnClickListener({ view -> onEditPatientDetailsClick(this, view) })
        findViewById<TextView?>(R.id.informationCrossText)?.setOnClickListener({ view -> onPatientDetailsClick(this, view) })
        findViewById<Button>(R.id.ll_retry).setOnClickListener({ view -> onRetryClick(this, view) })
        findViewById<Button>(R.id.ll_refer).setOnClickListener({ view -> onReferClick(this, view) })
        findViewById<Button?>(R.id.uploadRobustButton)?.setOnClickListener { view -> handleUploadClick(this, view) }

        // The case-id row is optional. Its listeners are attached only when the layout includes
        // it.
        findViewById<View?>(R.id.header_uuid_row)?.let { headerRow: View ->

            val caseId = headerRow.findViewById<TextView?>(R.id.caseId)

            caseId?.setOnClickListener { view ->
                onEcgIdClick(caseId, this, view)
            }

            headerRow.findViewById<ImageView?>(R.id.refresh_robust_id)?.setOnClickListener { view ->
                onRefreshClick2(this, view)
            }
        }
        findViewById<Button?>(R.id.btnPrint)?.setOnClickListener { view -> onPrintClick(this, view) }
    }

    private fun prioritizeEcg() {
        NetworkClient.getMethod(this, this,
            "ecg/" + ecg?.ecgid + "/prioritize",
            5600017,
            user,
            Response::class.java
        )
    }

    private fun checkLvefStatus() {
        NetworkClient.postMethod(this, this,
            "ecg/" + ecg?.ecgid + "/lvef/status",
            5600031,
            user,
            ResponseModel::class.java,
            null
        )
    }

    private fun updateReferredBy(params: RequestParams) {
        NetworkClient.putMethod(this, this,
            "ecg/" + ecg?.ecgid + "/referredby",
            560028,
            user,
            ResponseModel::class.java,
            params
        )
    }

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
        // Null or empty input shows a single dash. Note that the input "[]" is not empty here, so
        // it shows as "- " instead.
        if (s == null || s.isEmpty()) {
            view.text = "-"
            return
        }
        // Example: ["A","B"] becomes "- [A,B]" once quotes are removed, then "- A,B]", then "-
        // A\n- B]", and finally "- A\n- B".
        var str = "- " + s

        str = str.replace("\"", "")
        str = str.replace("[", "")
        // Every comma starts a new line, including commas inside a single item.
        str = str.replace(",", "\n- ")
        str = str.replace("]", "")

        // Braces are stripped too, so object-like entries show as bare text.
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

    /**
     * These accessors let receivers and helpers outside the class read and change the activity's
     * private state.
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

        fun setReportLoading(activity: EcgDetailActivity, z: Boolean) {
            activity.isPrinting = z
        }

        fun updateLoadState(activity: EcgDetailActivity, z: Boolean, z2: Boolean) {
            activity.loadLocalEcgImage(z, z2)
        }

        fun setTimer(activity: EcgDetailActivity, timer: Timer) {
            activity.timer = timer
        }

        fun getPresenter(activity: EcgDetailActivity): ReferredByDialog? {
            return activity.presenter
        }

        fun getLocalId(activity: EcgDetailActivity): String? {
            return activity.localEcgId
        }

        fun getTimer(activity: EcgDetailActivity): Timer {
            return activity.timer
        }

        fun setNeedsRefresh(activity: EcgDetailActivity, z: Boolean) {
            activity.needsRefresh = z
        }

        fun setHasJsonEcg(activity: EcgDetailActivity, z: Boolean) {
            activity.isLoadFromLocal = z
        }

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

        private fun onImageClick(activity: EcgDetailActivity, view: View?) {
            // An empty path means no image has been loaded yet, so a snackbar is shown instead of
            // opening a viewer.
            if (activity.ecgImagePath != "") {
                activity.openEcgImage(activity.ecgImagePath)
            } else {
                Utils.showSnackbarDefault(
                    activity.findViewById<CoordinatorLayout>(R.id.cl_fileactivity),
                    activity.getString(R.string.text_unable_to_fetch_image),
                    ContextCompat.getColor(activity, R.color.colorAbnormal)
                )
            }
        }

        private fun onPatientDetailClick(activity: EcgDetailActivity, view: View?) {
            // Only landscape opens patient details from here. In portrait this click does nothing.
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val intent = Intent(activity, PatientDetailActivityLandscape::class.java).apply {
                    putExtra("Ecg", activity.ecg)
                }
                // The result comes back to onActivityResult under request code 121.
                activity.startActivityForResult(intent, 121)
            }
        }

        private fun onNewEventClick(activity: EcgDetailActivity, view: View?) {
            val event_name: String = activity.getString(R.string.new_ecg_event)

            activity.logEvent(event_name)
            activity.previewEcg()
        }

        private fun onDiagnosisClick(activity: EcgDetailActivity, view: View?) {
            activity.doShareButtonClick()
        }

        private fun onCloseClick(activity: EcgDetailActivity, view: View?) {
            activity.callPatient()
        }
    }
}
