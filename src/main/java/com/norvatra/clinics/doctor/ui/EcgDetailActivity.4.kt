package com.norvatra.clinics.doctor.ui

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ecg3.SessionAwareActivity
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.ui.editVitals.EditPatientVitalsActivity
import com.norvatra.clinics.doctor.utils.Utils
import dialog.RetryDialog
import dialog.ToolbarBinding2
import kotlinx.android.synthetic.main.activity_ecg_detail.*
import listener.KeyListener
import listener.ReferralListener
import listener.ResponseListener
import listener.RiskReportListener
import app.prefs.SessionPrefs
import app.support.DeviceUtils

class EcgDetailActivity : SessionAwareActivity(), CallBack,
    View.OnFocusChangeListener, View.OnTouchListener, RiskReportListener, KeyListener,
    ReferralListener, ResponseListener {
    private var user: UserBean? = SessionPrefs.getUser()

    private var ecg: Ecg? = null
    private var doctorDiagnosisRequested: Boolean? = null

    private var isDialogShown: Boolean = false
    private var referredByDialog: RetryDialog? = null
    private var referredBy: String? = null

    private var hasFocus: Boolean = false

    private var isExternalActionLaunched = false

    private var normalBackgroundDrawable: Drawable? = null
    private var defaultDrawable: Drawable? = null

    private lateinit var textNotYetDiagnosed: String

    private var bottomSheet: ToolbarBinding2? = null

    /**
     * Both request codes are 0, so a result for the patient-details screens and one for the vitals
     * screen arrive with the same code and cannot be told apart by code alone.
     */
    private val editPatientRequestCode = 0
    private val diagnosisRequestCode = 0
    private var abnormalBackgroundDrawable: Drawable? = null
    /**
     * The default adapter is fetched only on first access and is null on devices without
     * Bluetooth.
     */
    private val bluetoothAdapterLazy: Lazy<BluetoothAdapter?> = lazy { BluetoothAdapter.getDefaultAdapter() }
    private var isBluetoothReady: Boolean = false
    private fun onPatientDetailsClick(view: View) {
        // The container is hidden while the details screen is open. updateDetailsButtons shows it
        // again.
        findViewById<ConstraintLayout>(R.id.vPatientContainer)?.visibility = View.GONE
        startActivityForResult(
            Intent(
                this,
                PatientDetailsUpdateActivity::class.java
            ), editPatientRequestCode
        )
    }

    private fun onSubmitEcgClick(view: View) {
        // With no ECG loaded, nothing happens.
        ecg?.apply {
            val emptyFieldMsg = emptyMandatoryFields
            // An empty message means every mandatory field is filled.
            if (emptyFieldMsg.isEmpty()) {
                // A failed upload leads to the no-record dialog instead of a manual request.
                if (isUploadFailed(this)) {
                    showNoRecordDialog()
                } else {
                    postManualRequest()
                }
            } else {
                Utils.showSnackbar(
                    rootVw,
                    DeviceUtils.getMandatoryFieldsMessage(emptyFieldMsg),
                    ContextCompat.getColor(this@EcgDetailActivity, R.color.colorWarning), 0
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

    private fun onReferClick(view: View) {
        // The flag is set before the status fetch so it is already true when that result is
        // handled.
        isDialogShown = true
        fetchEcgStatus()
    }

    private fun onRetryClick(view: View) {
        retryEcgError()
        toggleRetryButton()
    }

    private fun openEditVitals() {
        logEvent(getString(R.string.ecg_patient_details_event))
        val intent = Intent(this, EditPatientVitalsActivity::class.java)
        // The receiving screen reads these keys, so "caseType", "hideVitals" and "Ecg" must match
        // its spelling.
        intent.putExtra("caseType", "Ecg")
        intent.putExtra("hideVitals", false)
        intent.putExtra("Ecg", ecg)
        startActivityForResult(intent, diagnosisRequestCode)
    }

    private fun onSubmitClick(view: View) {
        postStopTimer()
    }

    private fun callPatient() {
        // The flag is set before startActivity, so it is already true when this activity pauses
        // for the dialer.
        isExternalActionLaunched = true
        Intent().apply {
            action = Intent.ACTION_DIAL
            data = Uri.parse("tel:${ecg?.patientContact}")
        }.also {
            startActivity(it)
        }
    }

    private fun emailPatient() {
        isExternalActionLaunched = true
        Intent().apply {
            action = Intent.ACTION_SENDTO
            data = Uri.parse("mailto:${ecg?.patientEmail}")
        }.also {
            // The chooser lets the user pick which mail app handles the mailto link.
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
        val submitButton = findViewById<Button>(R.id.btSubmitEcg)
        val shareButton = findViewById<Button>(R.id.btShareButton)

        // A "focused" tag on the submit button wins. The share button is highlighted only while
        // enabled and either tagged or focused. A disabled share button hands the highlight to the
        // new ECG button.
        if (submitButton.tag == "focused") {
            hasFocus = true
            highlightNewEcgButton()
        } else {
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

    private fun updateDetailsButtons(view: View) {
        findViewById<ConstraintLayout>(R.id.vEditDetailsIcon)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.vPatientContainer)?.visibility = View.VISIBLE

        // Case actions and the prioritize button are updated only when nothing is pending upload.
        // Otherwise only the two containers above are shown.
        if (ecg?.pendingUpload == 0) {
            // Any non-null status hides the case actions. With no status, error and skip are
            // checked before submission type, so a digitization case or a flagged one never shows
            // them.
            if (ecg?.status == null) {
                when {
                    ecg?.haserror != null && ecg?.haserror == 1 -> {
                        findViewById<View>(R.id.vCaseActions).visibility = View.GONE
                    }
                    ecg?.skip != null && ecg?.skip == 1 -> {
                        findViewById<View>(R.id.vCaseActions).visibility = View.GONE
                    }
                    ecg?.caseSubmissionType != getString(R.string.text_case_digitization) -> {
                        findViewById<View>(R.id.vCaseActions).visibility = View.VISIBLE
                        findViewById<View>(R.id.bt_partial_submit)?.visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<View>(R.id.vCaseActions).visibility = View.GONE
                    }
                }
            } else {
                findViewById<View>(R.id.vCaseActions).visibility = View.GONE
            }
            ecg?.let {
                // Prioritizing is enabled only with the flag set and a prioritizedId above 0. A
                // null or 0 id disables it and starts the countdown from ecgPriorityTimeLeft
                // instead.
                if (it.isPrioritizeEnable && (it.prioritizedId != null && it.prioritizedId!! > 0)) {
                    findViewById<TextView>(R.id.btPrioritize).alpha = 1.0F
                    findViewById<TextView>(R.id.btPrioritize).isEnabled = true
                    findViewById<TextView>(R.id.btPrioritize).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.black_12
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.btPrioritize).alpha = 0.5F
                    findViewById<TextView>(R.id.btPrioritize).isEnabled = false
                    findViewById<TextView>(R.id.btPrioritize).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorGrey
                        )
                    )
                    findViewById<TextView>(R.id.text_message).visibility = View.VISIBLE
                    startTimer(it.ecgPriorityTimeLeft)
                }
            }
        }
    }

    private fun applyReferredBy(isDoctorReferred: Boolean) {
        // The dismiss waits until the activity is at least resumed. The referred-by text below is
        // set at once, without waiting.
        lifecycleScope.launchWhenResumed {
            getPresenter(this@EcgDetailActivity)?.dismiss()
        }
        if (isDoctorReferred) {
            // A local copy lets the null check below smart-cast the mutable field.
            val referredBy = referredBy
            val tvReferredBy = findViewById<View>(R.id.tvReferredBy)
            val etReferredBy = tvReferredBy?.findViewById<EditText>(R.id.etReferredBy)
            if (!referredBy.isNullOrEmpty()) {
                etReferredBy?.setText(referredBy)
            } else {
                // "--" is only what is shown. The ECG below still gets the raw null or empty
                // value.
                etReferredBy?.setText("--")
            }
            ecg?.referredBy = referredBy
        }
    }


    private fun showPrioritized() {
        hideOverlays()
        Utils.showSnackBarDefault(
            rootVw,
            getString(R.string.text_ecg_has_been_prioritied),
            ContextCompat.getColor(this, R.color.colorNormal)
        )
    }

    private fun showDoctorDiagnosisRequested(isRequesting: Boolean? = false) {
        findViewById<CardView>(R.id.referredByLay)?.visibility = View.VISIBLE
        // This is set to true even while the request is still in progress.
        doctorDiagnosisRequested = true
        val requestDoctorDiagnosisButton =
            findViewById<Button>(R.id.btRequestAnotherOpinion)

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

    private fun dismissDialogs() {
        referredByDialog?.dismiss()
        bottomSheet?.dismiss()
    }

    private fun disableSubmitButton() {
        btSubmitEcg.isEnabled = false
        btSubmitEcg.alpha = 0.6f
    }

    private fun showPendingDiagnosis() {
        val pendingUploadText = textNotYetDiagnosed
        setEcgStatus(
            pendingUploadText,
            normalBackgroundDrawable,
            ContextCompat.getColor(this, R.color.colorDarkGrey)
        )
        // After 5000 ms the progress views are hidden and the status text is shown.
        Handler(Looper.getMainLooper()).postDelayed({
            hideProgressAfterDelay()
        }, 5000)
    }

    private fun showOfflineEcgSent() {
        vProgress.visibility = View.GONE
        vSegmentProgressContainer.visibility = View.VISIBLE
        vEcgStatus.visibility = View.GONE
        btRetry.visibility = View.GONE
        vEcgStatus.text = getString(R.string.offlineEcgSent)
        ivSegmentedProgress.visibility = View.GONE
        ivShowDiagnosisIcon.visibility = View.GONE
        // The diagnosis view is shown only in landscape. Portrait leaves it as it was.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            ivShowDiagnosis.visibility = View.VISIBLE
        showPendingDiagnosis()
        showStatusPanel()
        setButtonsEnabled(true)
        ecg?.let {
            // Either report URL is enough to allow submitting. With neither, submit stays
            // disabled.
            if (!it.reportUrl.isNullOrEmpty() || !it.lvef?.reportUrlIfEnabled.isNullOrEmpty()) {
                enableSubmitButton()
            } else {
                disableSubmitButton()
            }
        }
    }

    private fun hideProgressAfterDelay() {
        vProgress.visibility = View.GONE
        vSegmentProgressContainer.visibility = View.GONE
        vEcgStatus.visibility = View.VISIBLE
        btRetry.visibility = View.GONE
        ivSegmentedProgress.visibility = View.GONE
    }

    private fun showUploadFailed() {
        vProgress.visibility = View.GONE
        vSegmentProgressContainer.visibility = View.GONE
        vEcgStatus.visibility = View.GONE
        btRetry.visibility = View.VISIBLE
        ivSegmentedProgress.visibility = View.VISIBLE
        ivShowDiagnosisIcon.visibility = View.GONE
        ivEcgStatusIcon?.visibility = View.GONE
        ivShowDiagnosis.visibility = View.GONE
        // A failed upload disables both submit and the other action buttons until a retry
        // succeeds.
        disableSubmitButton()
        setButtonsEnabled(false)
        setUploadStatus(
            getString(R.string.text_uploading_failed),
            normalBackgroundDrawable,
            ContextCompat.getColor(this, R.color.colorDarkGrey)
        )

    }

    private fun disableUploadButton() {
        btShareButton.isEnabled = false
        btShareButton.alpha = 0.5f
    }

    // Shows the status panel and hides it again after five seconds.
    private fun showStatusPanel() {
        vStatus.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            hideOverlay(this)
        }, 5000)
    }

    companion object

}
