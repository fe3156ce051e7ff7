package com.norvatra.clinics.doctor.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.ecg3.SessionAwareActivity
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.LvefAssessmentStatus
import com.norvatra.clinics.doctor.bean.buildText
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import listener.KeyListener
import listener.ReferralListener
import listener.ResponseListener
import listener.RiskReportListener
import model.EcgDetailModel
import app.prefs.SessionPrefs
import app.support.DateUtil
import app.support.DeviceUtils
import java.util.Locale

class EcgDetailActivity : SessionAwareActivity(), View.OnFocusChangeListener, View.OnTouchListener,
    CallBack, RiskReportListener, KeyListener, ReferralListener, ResponseListener {
    private var hasFocus = false
    private var isAutoLoaded = false
    private var ecg: Ecg? = null
    private var dialog: Dialog? = null
    private var alertDialog: AlertDialog? = null
    private var countDownTimer: EcgCountDownTimer? = null
    private var countDownTimer2: CountdownTextTimer? = null
    private var user = SessionPrefs.getUser()
    private var ecgImagePath: String? = ""
    private var ecgDetailModel = EcgDetailModel()
    private val editPatientRequestCode = 0
    private lateinit var textNormal: String
    private lateinit var textNotYetDiagnosed: String
    private lateinit var textErred: String
    private lateinit var textSkipped: String
    private lateinit var textAutoSubmission: String
    private lateinit var textAcquisitionFailed: String
    private lateinit var textAbnormal: String
    private lateinit var textCritical: String
    private lateinit var textNotYetSubmitted: String
    private lateinit var textPacemaker: String

    private var drawableCritical: Drawable? = null
    private var criticalDrawable: Drawable? = null
    private var criticalBackgroundDrawable: Drawable? = null
    private var abnormalBackgroundDrawable: Drawable? = null
    private var defaultDrawable: Drawable? = null
    private var abnormalCircleDrawable: Drawable? = null
    private var drawableNormal: Drawable? = null
    private var drawableDone: Drawable? = null
    private var drawableFallback: Drawable? = null
    private var drawablePending: Drawable? = null
    private var pendingBackgroundDrawable: Drawable? = null

    companion object

    /**
     * Fills the detail screen from ecg. Most reads are null-safe, and a null ecg falls back to "-"
     * placeholders in the header.
     */
    private fun populateEcgDetails(ecg: Ecg?) {
        var genderAgeFormat: String
        val genderValue = ecg?.sex ?: "-"
        val ageValue = ecg?.let {
            DateUtil.formatAge(it.age,it.ageMonths,it.ageDays,1)
        } ?: "-"

        val formattedGender = DeviceUtils.formatGender(this@EcgDetailActivity, genderValue)

        findViewById<TextView>(R.id.ageGenderTV)?.apply {
            // Built as uppercased gender, "/", then age. For example, gender "m" and an age text
            // of "45" give "M/45". A null ecg yields the formatted "-" placeholders on both sides.
            genderAgeFormat = "${formattedGender.uppercase(Locale.getDefault())}${'/'}${ageValue}"
            text = genderAgeFormat
        }

        findViewById<TextView>(R.id.acquiredOnTV)?.apply {
            text = DateUtil.formatAcquiredDate(ecg?.acquiredon)
        }
        // A null or empty diagnosis hides the view rather than showing blank text.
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

        // A null centername leaves whatever text the view already had.
        ecg?.centername?.let { centerName ->
            findViewById<TextView>(R.id.centerTV)?.apply {
                text = centerName
            }
        }

        findViewById<View>(R.id.caseID_layout)?.findViewById<TextView>(R.id.caseIdTV)?.text = getShortEcgId()
        findViewById<TextView>(R.id.patientIdTV)?.text = ecg?.patientid
        // A present name is wrapped in brackets, so a name N shows "(N)". A null or empty name
        // shows nothing.
        findViewById<TextView>(R.id.patientNameTV)?.text = if(ecg?.patientName.isNullOrEmpty()) "" else "(${ecg?.patientName})"

        // Reads as "name, age/gender" when a name exists and as "age/gender" otherwise.
        findViewById<TextView>(R.id.patientNameAgeTV)?.text = "${if(ecg?.patientName.isNullOrEmpty()) "" else "${ecg?.patientName}, "}${DateUtil.formatAge(ecg?.age,ecg?.ageMonths,ecg?.ageDays,0)}/${DeviceUtils.formatGender(this@EcgDetailActivity, ecg?.sex)}"

        // An empty referredBy shows "--". A null referredBy leaves the field as it was.
        ecg?.referredBy?.let { referredBy ->
            findViewById<View>(R.id.referredByLayout)?.findViewById<EditText>(R.id.referredByEdit)
                ?.setText(if (referredBy.isEmpty()) "--" else referredBy)
        }

        Log.d("DEBUG", "upload pending ${ecg?.pendingUpload}")

        // A non-empty email fills both the header and the details view. A missing email hides
        // emailLayout, and the details value is left as is.
        if (ecg?.patientEmail?.isNullOrEmpty() == false) {
            findViewById<TextView>(R.id.patientEmailTV)?.text = ecg?.patientEmail
            findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.emailValueTV)?.text =
                ecg?.patientEmail
        } else {
            findViewById<LinearLayout>(R.id.emailLayout)?.visibility = View.GONE
        }

        // Same rule as email: a missing contact hides contactLayout.
        if (ecg?.patientContact?.isNullOrEmpty() == false) {
            findViewById<TextView>(R.id.patientContactTV)?.text =
                ecg?.patientContact
            findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.contactValueTV)?.text =
                ecg?.patientContact
        } else {
            findViewById<LinearLayout>(R.id.contactLayout)?.visibility = View.GONE
        }

        // Sets the neutral look for the age/gender badge. Status branches below may overwrite it.
        setBackgroundAndTextColor(
            findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                this@EcgDetailActivity, R.color.colorDarkGrey
            )
        )

        // An empty patient id shows "--" in the details panel, unlike the header above, which
        // shows it raw.
        findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.patientIdValueTV)?.text =
            if (ecg?.patientid.isNullOrEmpty()) "--" else ecg?.patientid
        findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.patientNameValueTV)?.text =
            ecg?.patientName
        ecg?.centername?.let {
            findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.centerValueTV)?.text =
                it
        }
        findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.genderValueTV)?.text =
            formattedGender.uppercase(Locale.getDefault())
        findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.ageValueTV)?.text =
            DateUtil.formatAge(ecg?.age, ecg?.ageMonths, ecg?.ageDays, 0)
        findViewById<View>(R.id.patientDetailsLayout)?.findViewById<LinearLayout>(R.id.hiddenLayout)?.visibility =
            View.GONE

        // These views are hidden first so that each call starts from the same state. The branches
        // below then show only what the current ECG needs, so a repopulate cannot keep stale
        // buttons visible.
        findViewById<CardView>(R.id.reportCard)?.visibility = View.GONE
        findViewById<View>(R.id.patientDetailsLayout)?.findViewById<TextView>(R.id.trackingTV)?.visibility =
            View.VISIBLE
        findViewById<View>(R.id.reportsContainer)?.findViewById<LinearLayout>(R.id.reportRow)?.visibility =
            View.GONE
        findViewById<Button>(R.id.secondaryButton).visibility = View.GONE
        findViewById<Button>(R.id.retryButton).visibility = View.GONE
        findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.GONE
        findViewById<Button>(R.id.countdownButton).visibility = View.GONE

        // Stops any countdown from an earlier populate before the views are reset. Without this, a
        // repopulated screen could keep ticking an old deadline.
        countDownTimer2?.cancel()

        // Quantity 2 picks the plural form of the reports label when an LVEF report is required,
        // and 1 picks the singular.
        findViewById<Button>(R.id.reportsButton).text = resources.getQuantityString(
            R.plurals.text_view_reports,
            if(ecg?.getLvef()?.isLVEFReportRequired == true) 2 else 1,
        )

        // The status colouring, the urgent label and the landscape image run only when
        // isEcgUploaded is null or empty. "NOT_UPLOADED" and "UPLOADING" get only their own upload
        // views. Any other value skips every branch here.
        if (ecg?.isEcgUploaded.isNullOrEmpty()) {
            findViewById<Button>(R.id.submitButton).visibility = View.GONE
            findViewById<TextView>(R.id.uploadStatusTV).visibility = View.GONE
            findViewById<View>(R.id.uploadingView).visibility = View.GONE
            findViewById<TextView>(R.id.uploadFailedTV).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.uploadProgress).visibility = View.GONE
            // The landscape image is shown only in landscape orientation here. The urgent-label
            // path below shows it in any orientation.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById<ImageView>(R.id.landscapeImage).visibility = View.VISIBLE
            }

            // Status label and badge colours follow the ECG's state
            if (ecg?.skip == 1) {
                setEcgStatus(textSkipped, defaultDrawable, ContextCompat.getColor(this@EcgDetailActivity, R.color.colorDarkGrey))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkGrey
                    )
                )
            } else if (ecg?.iscritical == 1) {
                findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                setEcgStatus(textCritical, drawableCritical,
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.white))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.white
                    )
                )
            } else if (ecg?.haserror == 1) {
                setEcgStatus(textErred, defaultDrawable, ContextCompat.getColor(this@EcgDetailActivity, R.color.colorDarkGrey))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkGrey
                    )
                )
                showStatusText(textAcquisitionFailed, findViewById<TextView>(R.id.ecgStatusTVSub),
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.textColorAbnormal))
            } else if (ecg?.status.equals("abnormal", true)) {
                findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                setEcgStatus(textAbnormal, abnormalCircleDrawable, ContextCompat.getColor(
                    this@EcgDetailActivity, R.color.colorPendingSubmission)
                )
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), abnormalBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorPendingSubmission
                    )
                )
            } else if (ecg?.status.equals("pacemaker", true)) {
                findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                setEcgStatus(textPacemaker, abnormalCircleDrawable, ContextCompat.getColor(
                    this@EcgDetailActivity, R.color.colorDarkYellow)
                )
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), abnormalBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkYellow
                    )
                )
            } else if (ecg?.status.equals("normal", true)) {
                findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                setEcgStatus(textNormal, drawableNormal,
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.colorNormal))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), drawableDone, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorNormal
                    )
                )
            } else if (ecg?.pendingUpload == 1) {
                setEcgStatus(textNotYetSubmitted, drawablePending, ContextCompat.getColor(
                    this@EcgDetailActivity, R.color.colorPendingSubmission)
                )
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), pendingBackgroundDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorPendingSubmission
                    )
                )
                findViewById<Button>(R.id.requestDoctorButton).visibility = View.VISIBLE
                findViewById<CardView>(R.id.reportCard)?.visibility = View.VISIBLE
                // The external patient id is fetched only for sessions flagged as order-creation
                // customers.
                if (SessionPrefs.getBoolean("isOrderCreationCustomer"))
                    fetchExternalPatientId()
                // A non-null erroredStatus always shows Retry. "FAILED" also shows the API
                // failure, and a non-empty patientInfoHook triggers a status fetch, independently
                // of each other.
                if(ecg?.erroredStatus != null) {
                    if(ecg?.erroredStatus == "FAILED") {
                        showApiFailure()
                    }
                    if(ecg?.patientInfoHook != null && ecg?.patientInfoHook != "") {
                        fetchEcgStatus()
                    }
                    findViewById<Button>(R.id.retryButton).visibility = View.VISIBLE
                }
                // The countdown runs only for auto-submission cases whose timeout is still ahead.
                // For example, a timeout 90 seconds away starts a countdown of about 90000 ms. A
                // past timeout hides the sub-status line instead. millisFromNow is read twice, so
                // the started value can be a few ms lower than the checked one.
                ecg?.caseSubmissionTimeout?.let {
                        if(this.ecg?.caseSubmissionType.isNullOrEmpty().not() && this.ecg?.caseSubmissionType == textAutoSubmission) {
                            findViewById<TextView>(R.id.ecgStatusTVSub).visibility = View.VISIBLE
                            // countdownButton is hidden above in this method, so here this check
                            // only fails if something in between makes it visible again.
                            if ((DateUtil.millisFromNow(it) > 0) && findViewById<Button>(R.id.countdownButton).visibility == View.GONE) {
                                startCountdown(DateUtil.millisFromNow(it))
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
                setEcgStatus(textNotYetDiagnosed, defaultDrawable, ContextCompat.getColor(this@EcgDetailActivity, R.color.colorDarkGrey))
                setBackgroundAndTextColor(
                    findViewById<TextView>(R.id.ageGenderTV), criticalDrawable, ContextCompat.getColor(
                        this@EcgDetailActivity, R.color.colorDarkGrey
                    )
                )
                findViewById<Button>(R.id.requestDoctorButton).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                setEcgStatus(textNormal, drawableNormal,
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
                        findViewById<ImageView>(R.id.landscapeImage).visibility = View.VISIBLE
                        val labelRes = if (ecg?.prioritizedId != null && ecg?.prioritizedId!! > 0) {
                            R.string.ecg_prioritized
                        } else {
                            R.string.request_urgent_report
                        }
                        findViewById<TextView>(R.id.urgentLabel).setTextColor(ContextCompat.getColor(this@EcgDetailActivity, R.color.black_12))
                        findViewById<TextView>(R.id.urgentLabel).text = getString(labelRes)
                        findViewById<Button>(R.id.requestDoctorButton).visibility = View.GONE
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
        // The vitals fields are filled even though vitalsSection is hidden right after setup.
        // Without vitals, the whole vitalsLayout is hidden.
        if (ecg?.getVitals() != null) {
            setupVitalsSection()
            findViewById<LinearLayout>(R.id.vitalsSection)?.visibility = View.GONE
            findViewById<TextView>(R.id.pulseTV)?.text = ecg?.getVitals()?.pulse
            findViewById<TextView>(R.id.rrTV)?.text = ecg?.getVitals()?.rr
            findViewById<TextView>(R.id.oxygenTV)?.text = ecg?.getVitals()?.oxygen
            findViewById<TextView>(R.id.bpTV)?.text = ecg?.getVitals()?.bp
        } else {
            findViewById<LinearLayout>(R.id.vitalsLayout)?.visibility = View.GONE
        }

        // Submission needs a report URL or an LVEF report URL
        if (ecg?.haserror != 1) {
            if (ecg?.reportUrl.isNullOrEmpty()) {
                if (ecg!!.getLvef()?.reportUrlIfEnabled.isNullOrEmpty())
                    disableSubmitButton()
                else
                    enableSubmitButton()
            } else
                enableSubmitButton()
        } else
            disableSubmitButton()

        // A blank ecgid gets no copy or share listeners.
        this.ecg?.ecgid?.let { ecgId ->
            if(!ecgId.isBlank()) {
                findViewById<View>(R.id.caseID_layout)?.let { caseIdLayout ->
                    val caseIdTV = caseIdLayout.findViewById<TextView>(R.id.caseIdTV)
                    caseIdTV.setOnClickListener { view -> copyTextToView(caseIdTV, ecgId, view) }
                    caseIdLayout.findViewById<ImageView>(R.id.shareIcon)?.setOnClickListener {
                        onRetryPrintClick(
                            this@EcgDetailActivity, it
                        )
                    }
                }
            }
        }
        // Diagnosis views are refreshed only for uploaded cases (pendingUpload 0) and only when
        // the screen was not auto-loaded.
        if (ecg?.pendingUpload == 0 && !isAutoLoaded) {
            updateDiagnosisViews(ecg)
        }
        ecg?.let { ecg ->
            ecg.getLvef()?.let { lvef ->
                if (lvef.isLVEFReportRequired == true) {
                    findViewById<LinearLayout>(R.id.lvefLayout).visibility = View.VISIBLE
                    val assessmentStatus = lvef.report?.assessmentStatus
                    // A completed assessment shows the risk indicator text. Any other non-null
                    // status shows its value, in the critical colour for ERRORED or FAILED. A null
                    // status, or a completed one without an indicator, leaves the text empty.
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
                // Runs only when getLvef() is non-null, whether or not an LVEF report is required.
                updateActionButtons(ecg)
            }
        }
    }

}
