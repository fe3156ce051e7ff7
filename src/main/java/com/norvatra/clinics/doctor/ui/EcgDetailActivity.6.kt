package com.norvatra.clinics.doctor.ui

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import c6.EcgTag
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.LvefAssessmentStatus
import com.norvatra.clinics.doctor.bean.LvefReport
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.State
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.service.ECGUploadService
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import app.prefs.SessionPrefs
import app.telvodex.EcgUploadCache
import app.ecg3.SessionAwareActivity
import org.json.JSONException
import echo.vitals.VitalsAdapter
import java.io.File
import java.util.Timer
import x5.KeyListener
import x5.ReferralListener
import x5.ResponseListener
import x5.RiskReportListener

class EcgDetailActivity : SessionAwareActivity(), CallBack, ResponseListener,
    RiskReportListener, View.OnTouchListener,
    View.OnFocusChangeListener,
    ReferralListener, KeyListener {

    companion object {
        /**
         * The distinct ids are passed as request ids so that replies to the manual request and the
         * stop-timer request can be told apart.
         */
        private const val MANUAL_REQUEST_ID = 5600025
        private const val STOP_TIMER_REQUEST_ID = 5600024
    }

    private var ecg: Ecg? = null
    private var user: UserBean? = SessionPrefs.getUser()
    private var countDownTimer: EcgCountdownTimer? = null
    private var countDownTimer2: CountdownTextTimer? = null
    private var ecgImagePath: String = ""
    private var localEcgId: String = ""
    private var doctorDiagnosisRequested : Boolean? = null
    private var needsRefresh: Boolean = false // Flag to control refresh
    private lateinit var textNotYetDiagnosed: String
    private lateinit var textSkipped: String
    private lateinit var textErred: String
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var timer: Timer?= null

    private fun startCountdownTextTimer(millis: Long) {
        // Ticks every 1000 ms. The reference is kept in countDownTimer2 alongside starting it.
        CountdownTextTimer(this, millis, 1000L, 0).also { countDownTimer2 = it }.start()
    }

    private fun enableReportButton() {
        (findViewCached(R.id.report_button) as Button).isEnabled = true
        (findViewCached(R.id.report_button) as Button).alpha = 1.0f
    }

    private fun hideInfoBanner(view: View) {
        (findViewCached(R.id.tv_info_banner) as TextView).visibility = View.GONE
    }

    private fun startCountDownTimer(millis: Long?) {
        // A null duration starts nothing and leaves any existing countDownTimer in place.
        if (millis != null) {
            EcgCountdownTimer(millis, 1000L).also { countDownTimer = it }.start()
        }
    }

    private fun resetRequestDoctorButton() {
        (findViewCached(R.id.button_request_diagnosis) as Button?)?.apply {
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

    private fun isUploadFailed(ecg: Ecg): Boolean {
        // A null pendingUpload never counts as failed. Both the pending flag of 1 and the exact
        // "FAILED" status are required.
        return (ecg.pendingUpload?.toInt() == 1
                && ecg.erroredStatus != null && ecg.erroredStatus == "FAILED" )
    }

    private fun startEcgUpload() {
        // The status is set before showUploadingState so the view reflects the upload at once,
        // before the service reports back.
        needsRefresh = false
        ecg?.ecgUploaded = "UPLOADING"
        showUploadingState()
        val intent = Intent(this, ECGUploadService::class.java)
        // The service reads this action code and the local id to decide which ECG to upload.
        intent.putExtra("action", 1)
        intent.putExtra("ecgLocalId", localEcgId)
        startService(intent)
        val message = getString(R.string.ecg_upload_started)
        logEvent(message)
    }

    private fun enableShareButton() {
        (findViewCached(R.id.button_share) as Button).isEnabled = true
        (findViewCached(R.id.button_share) as Button).alpha = 1.0f
    }

    private fun loadEcgImage(needsRefresh: Boolean, forceRefresh: Boolean) {
        val cachedLocalGeneratedFile = File(filesDir, "${ecg?.localEcgId}.png")
        val cachedServerGeneratedFile = File(filesDir, "${ecg?.ecgid}.png")

        when {
            // The locally generated image takes priority over the server one when both files
            // exist.
            cachedLocalGeneratedFile.exists() -> {
                val bitmap = BitmapFactory.decodeFile(cachedLocalGeneratedFile.path)
                (findViewCached(R.id.ecgImage) as ImageView).setImageBitmap(bitmap)
                (findViewCached(R.id.layout_loading) as RelativeLayout).visibility = View.GONE
                enableReportButton()
                ecgImagePath = cachedLocalGeneratedFile.absolutePath
            }
            cachedServerGeneratedFile.exists() -> {
                val bitmap = BitmapFactory.decodeFile(cachedServerGeneratedFile.path)
                (findViewCached(R.id.ecgImage) as ImageView).setImageBitmap(bitmap)
                (findViewCached(R.id.layout_loading) as RelativeLayout).visibility = View.GONE
                enableReportButton()
                ecgImagePath = cachedServerGeneratedFile.absolutePath
            }
            else -> {
                // A missing image is reported to the user only on a forced refresh. Ordinary loads
                // fail without a message.
                if (forceRefresh) {
                    Utils.showSnackbarDefault(
                        findViewCached(R.id.ecgImage) as ImageView,
                        getString(R.string.text_unable_to_fetch_image),
                        ContextCompat.getColor(this, R.color.colorAbnormal)
                    )
                }
                if (needsRefresh) {
                    highlightNewEcgButton()
                }
                // With neither cached image present, the report button stays as it was and submit
                // focus is not updated. A new-ECG highlight is shown only when a refresh was asked
                // for.
                return
            }
        }

        // Reached only after one of the cached images was decoded and shown.
        updateSubmitFocus(needsRefresh)
    }

    private fun postStopTimer() {
        NetworkClient.postMethod(
            this, this, "ecg/${ecg?.ecgid}/stop/timer", STOP_TIMER_REQUEST_ID, user,
            ResponseModel::class.java, null
        )
    }

    @Throws(JSONException::class)
    private fun getEcgFromUri(): Ecg? {
        return EcgUploadCache.getEcgByLocalId(localEcgId)
    }

    private fun updateRequestButton(state: State?) {
        when (state) {
            State.REQUESTING -> {
                (findViewCached(R.id.btn_ai_risk_report) as Button).apply {
                    text = getText(R.string.requesting)
                    // Half alpha, together with isEnabled false, shows that a request is in flight
                    // and blocks repeat taps.
                    alpha = 0.5f
                    isEnabled = false
                }
            }
            State.REQUEST -> {
                (findViewCached(R.id.btn_ai_risk_report) as Button).apply {
                    text = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        getText(R.string.text_request_ai_risk_report_landscape)
                    else getText(R.string.text_request_ai_risk_report)
                    alpha = 1.0f
                    isEnabled = true
                }
            }
            State.REQUESTED -> {
                (findViewCached(R.id.btn_ai_risk_report) as Button).visibility = View.GONE
                (findViewCached(R.id.ll_assessment_status) as LinearLayout).visibility = View.VISIBLE
                // The LVEF report is marked in progress locally, without waiting for a server
                // response. If the ECG has no lvef, only the views change.
                val status = LvefAssessmentStatus.IN_PROGRESS
                (findViewCached(R.id.tv_assessment_status) as TextView).text = status.value
                (findViewCached(R.id.tv_assessment_status) as TextView).setTextColor(getColor(R.color.textColorDark))
                val lvef = ecg?.lvef
                lvef?.isLVEFReportRequired = true
                lvef?.report = LvefReport(status = status, remarks = "")
                ecg?.let { it.lvef = lvef }
            }
            // A null state leaves the button exactly as it is.
            null -> {}
        }
    }

    private fun postManualRequest() {
        NetworkClient.postMethod(
            this, this, "ecg/${ecg?.ecgid}/manual", MANUAL_REQUEST_ID, user,
            ResponseModel::class.java, null
        )
    }

    private fun uploadIntentFilter(): IntentFilter {
        // One filter receives both the success and the failure outcome of an upload.
        val filter = IntentFilter()
        filter.addAction("UPLOAD_SUCCESS")
        filter.addAction("UPLOAD_FAILED")
        return filter
    }

    private fun updateDiagnosisViews(ecg: Ecg?) {
        // Evaluated but not used further
        val showDrafts = !ecg?.tags.isNullOrEmpty() && ecg?.tags?.any {
            it == EcgTag.AWAITING_SELECTIVELY_SUBMITTED_DIAGNOSIS.name || it == EcgTag.SELECTIVELY_SUBMITTED_DIAGNOSED.name
        } == true
        // Handle report status
        if(ecg?.caseSubmissionType == getString(R.string.text_case_digitization)){
            findViewCached(R.id.text_diagnosis_section_title)?.visibility = View.VISIBLE
            if(ecg.isDiagnosed){
                findViewCached(R.id.rl_diagnosis)?.visibility = View.VISIBLE
                findViewCached(R.id.view_divider)?.visibility = View.VISIBLE
                findViewCached(R.id.tv_diagnosis_title)?.visibility = View.VISIBLE
                findViewCached(R.id.view_view_diagnosis_group)?.visibility = View.VISIBLE
            }
        }
        var visibility = View.VISIBLE
        // A false or null flag hides both request controls, unless the ECG is still tagged as
        // awaiting a selectively submitted diagnosis.
        if (ecg?.showRequestDoctorDiagnosisButton != true) {
            if (ecg?.tags?.contains(EcgTag.AWAITING_SELECTIVELY_SUBMITTED_DIAGNOSIS.name) == true) {
                updateDoctorDiagnosisButton()
            } else {
                visibility = View.GONE
            }
        }
        findViewCached(R.id.button_request_diagnosis)?.visibility = visibility
        findViewCached(R.id.request_ai_risk_report)?.visibility = visibility
        // While the request controls are visible, the get-report button is always hidden.
        if(visibility ==  View.VISIBLE) (findViewCached(R.id.button_get_report) as Button).visibility = View.GONE
        // Re-applies the requested look after the visibility pass, so an earlier request is not
        // shown as available again.
        if(doctorDiagnosisRequested == true) updateDoctorDiagnosisButton()
    }

    // True when the status text shows neither "not yet diagnosed", "skipped" nor "erred"
    private fun isDiagnosisAvailable(): Boolean {
        // Comparison uses the text as shown. The three lateinit strings must be set before this is
        // called, or reading them throws.
        return (findViewCached(R.id.text_diagnosis_status) as TextView).text != textNotYetDiagnosed
                && (findViewCached(R.id.text_diagnosis_status) as TextView).text != textSkipped
                && (findViewCached(R.id.text_diagnosis_status) as TextView).text != textErred
    }

    private fun refreshEcgDetails() {
        fetchEcg()
    }

    private fun setupVitalsViews() {
        findViewCached(R.id.tv_vitals_title)?.visibility = View.VISIBLE
        findViewCached(R.id.rv_vitals)?.visibility = View.VISIBLE
        (findViewCached(R.id.rv_vitals) as RecyclerView?)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewCached(R.id.rv_vitals) as RecyclerView?)?.adapter =
            VitalsAdapter(this, this, ecg?.vitals, ecg?.pendingUpload)
        findViewCached(R.id.layout_patient_history)
            ?.findViewById<LinearLayout>(R.id.ll_history_details)?.visibility = View.VISIBLE
        findViewCached(R.id.layout_patient_history)
            ?.findViewById<View>(R.id.layout_history_actions)?.visibility = View.GONE
        // For an ECG with no pending upload, the add-history entry is hidden inside the actions
        // group, so it stays hidden if the group is shown later.
        if (ecg?.pendingUpload == 0) {
            findViewCached(R.id.layout_patient_history)
                ?.findViewById<View>(R.id.layout_history_actions)
                ?.findViewById<LinearLayout>(R.id.ll_add_history)?.visibility = View.GONE
        }
        findViewCached(R.id.layout_patient_history)?.findViewById<TextView>(R.id.tv_complaint)?.let {
            formatListText(it, ecg?.vitals?.complaint)
        }
        findViewCached(R.id.layout_patient_history)?.findViewById<TextView>(R.id.tv_medication)?.let {
            formatListText(it, ecg?.vitals?.medication)
        }
        findViewCached(R.id.layout_patient_history)?.findViewById<TextView>(R.id.tv_habits)?.let {
            formatListText(it, ecg?.vitals?.habits)
        }
        findViewCached(R.id.layout_patient_details)?.findViewById<TextView>(R.id.tv_edit_patient)
            ?.setOnClickListener { onEditPatientClick(it) }
    }

    private fun setFocusedBackground() {
        (findViewCached(R.id.menu_new_ecg) as RelativeLayout?)?.let { frameNewUpload ->
            frameNewUpload.tag = "focused"
            frameNewUpload.setBackgroundColor(
                ContextCompat.getColor(
                    this@EcgDetailActivity,
                    R.color.colorAccent
                )
            )
        }
    }
}
