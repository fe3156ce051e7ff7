package com.norvatra.clinics.doctor.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.ReportType
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.utils.Utils
import app.ecg3.EcgReportDialogFragment
import app.ecg3.EcgShareReportDialog
import app.ecg3.SessionAwareActivity
import dialogs.ToolbarBinding2
import listeners.KeyListener
import listeners.ReferralListener
import listeners.ResponseListener
import listeners.RiskReportListener
import app.prefs.SessionPrefs
import app.resources.ViewIds

class EcgDetailActivity : SessionAwareActivity(), CallBack, View.OnFocusChangeListener, View.OnTouchListener, RiskReportListener, KeyListener, ReferralListener, ResponseListener {

    companion object

    private var textCritical: String? = null
    private var textAbnormal: String? = null
    private var textSkipped: String? = null
    private var textErred: String? = null
    private var textNotYetDiagnosed: String? = null
    private var textNormal: String? = null
    private var acquiredOn: String? = null
    private var pendingSubmissionText: String? = null
    private var acquisitionFailedText: String? = null
    private var textAutoSubmission: String? = null
    private var priority: String? = null
    private var criticalDrawable: Drawable? = null
    private var abnormalCircleDrawable: Drawable? = null
    private var drawableNormal: Drawable? = null
    private var drawableCritical: Drawable? = null
    private var defaultDrawable: Drawable? = null
    private var abnormalDrawable: Drawable? = null
    private var criticalRedBackgroundDrawable: Drawable? = null
    private var abnormalBackgroundDrawable: Drawable? = null
    private var drawableDone: Drawable? = null
    private var drawablePending: Drawable? = null
    private var iconDefault: Drawable? = null
    private var iconLoading: Drawable? = null
    private var iconAlert: Drawable? = null
    private var drawableFallback: Drawable? = null
    private var iconPause: Drawable? = null
    private var iconPlay: Drawable? = null
    private var diagnosisDialogShowing: Boolean = false
    private var alertDialog: AlertDialog? = null
    private var bottomSheet: ToolbarBinding2? = null
    private var dialogRequested: Boolean? = null
    private var ecg: Ecg? = null
    private var dialog: Dialog? = null
    private val labOrderViewModel: LabOrderViewModel by privateActivityViewModel()
    private var orders: ArrayList<Orders>? = null

    private fun doShareButtonClick() {
        // launchWhenResumed holds the dialog until the activity is resumed, because committing a
        // fragment after the state is saved throws IllegalStateException.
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

    private fun handleUploadClick(v: View) {
        // The requested state is shown before the request starts, so the UI changes even if the
        // callback comes back later or fails.
        showDoctorDiagnosisRequested(true)
        requestDoctorDiagnosis()
    }

    private fun hideOverlay() {
        findViewById<RelativeLayout>(ViewIds.layoutOverlay).visibility = View.GONE
    }

    private fun showDiagnosisDialog() {
        alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.label_diagnosis))
            .setMessage(ecg?.diagnosis)
            .create()
        alertDialog?.show()
        // The flag is reset only on cancel (back press or outside touch), so a dismiss from code
        // leaves diagnosisDialogShowing true. The listener is attached after show(), which still
        // catches any later cancel.
        alertDialog?.setOnCancelListener { onDiagnosisDialogCancel(it) }
        diagnosisDialogShowing = true
    }

    private fun onEcgIdClick(textEcgId: TextView, view: View) {
        textEcgId.text = ecg?.ecgid
    }

    private fun showMessage(message: String) {
        findViewById<TextView>(ViewIds.textMessage).apply {
            visibility = View.VISIBLE
            text = message
        }
    }

    private fun onDiagnosisDialogCancel(dialog: DialogInterface) {
        diagnosisDialogShowing = false
    }

    private fun onCopyEcgIdClick(view: View) {
        copyEcgId()
    }

    private fun showUploadingState() {
        findViewById<ProgressBar>(ViewIds.progressUpload).visibility = View.VISIBLE
        findViewById<View>(ViewIds.layoutUploadActions).visibility = View.GONE
        findViewById<Button>(ViewIds.buttonUpload).visibility = View.GONE
        findViewById<TextView>(ViewIds.textUploadHint).visibility = View.GONE
        findViewById<TextView>(ViewIds.textUploading).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.textUploadResult).visibility = View.GONE
        // ?. lets this run on layouts where the result image is absent.
        findViewById<ImageView>(ViewIds.imageUploadResult)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.imageStatus).visibility = View.GONE
        disableSubmitButton()
        // Options stay disabled and grey until something enables them again, which keeps a second
        // action from starting during upload.
        setButtonsEnabled(false)
        setUploadStatus(
            getString(R.string.text_uploading),
            drawableNormal,
            ContextCompat.getColor(this, R.color.colorNormal)
        )
    }

    private fun doViewEcgButtonClick() {
        if (ecg!!.lvef?.isLVEFReportRequired == true) {
            // This branch opens the preview without checking reportUrl, so an LVEF report can be
            // shown even when the ECG report link is empty.
            lifecycleScope.launchWhenResumed {
                // This check runs after the wait for resume, so it sees the ECG as it is when the
                // dialog would appear.
                if (getEcg() == null) {
                    Utils.showSnackbarDefault(findViewById<ImageView>(ViewIds.imageEcg), "Invalid Ecg!", -1)
                } else EcgReportDialogFragment().newInstance(
                    getEcg()!!.ecgid,
                    getEcg()!!.reportUrl,
                    getEcg()!!.lvef?.getReportUrlIfEnabled()
                ).show(supportFragmentManager, "Preview ECG")
            }
        } else if (ecg?.reportUrl.isNullOrEmpty()) {
            Utils.showSnackbarDefault(findViewById<ImageButton>(ViewIds.buttonViewEcg), getString(R.string.warning_ecg_report_not_available), R.color.dark_blue)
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

    private fun onPrintClick(view2: View) {
        dialogRequested = true
        bottomSheet = ToolbarBinding2(this)
        // A finishing activity's window is being torn down, so the sheet is shown only while it is
        // alive. dialogRequested is still set to true either way.
        if (!isFinishing) {
            bottomSheet?.show()
        }
    }

    private fun openEcgImage(imagePath: String?) {
        val intent = Intent(this, EcgReportActivity::class.java)
        intent.putExtra("KEY_IMAGE_URL", imagePath)
        startActivity(intent)
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        // findViewById returns null when a layout lacks the view, and ?. turns the call into a
        // no-op instead of a crash.
        findViewById<TextView>(ViewIds.textOptionPrimary)?.isEnabled = enabled
        findViewById<TextView>(ViewIds.textOptionSecondary)?.isEnabled = enabled
        findViewById<TextView>(ViewIds.textOptionTertiary)?.isEnabled = enabled
        // The landscape options exist only in the landscape layout, so they are touched only
        // there. Their text colour is not changed below.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<TextView>(ViewIds.textOptionLandscapePrimary)?.isEnabled = enabled
            findViewById<TextView>(ViewIds.textOptionLandscapeSecondary)?.isEnabled = enabled
        }
        when {
            enabled -> {
                findViewById<TextView>(ViewIds.textOptionPrimary)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
                findViewById<TextView>(ViewIds.textOptionSecondary)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
                findViewById<TextView>(ViewIds.textOptionTertiary)?.setTextColor(ContextCompat.getColor(this, R.color.colorBlue))
            }
            else -> {
                findViewById<TextView>(ViewIds.textOptionPrimary)?.setTextColor(Color.LTGRAY)
                findViewById<TextView>(ViewIds.textOptionSecondary)?.setTextColor(Color.LTGRAY)
                findViewById<TextView>(ViewIds.textOptionTertiary)?.setTextColor(Color.LTGRAY)
                findViewById<TextView>(ViewIds.textOptionTertiary)?.setTextColor(Color.LTGRAY)
            }
        }
    }

    private fun initViews() {
        setupToolbar()

        // The progress dialog is only built here. Callers decide when to show and dismiss it.
        dialog = Utils.createProgressDialog(this, getString(R.string.loading), getString(R.string.pleaseWait))
        // Texts and drawables are loaded once here, so later status updates reuse them instead of
        // resolving resources each time.
        textCritical = getString(R.string.text_critical)
        textAbnormal = getString(R.string.text_abnormal)
        textSkipped = getString(R.string.text_skipped)
        textErred = getString(R.string.text_errored)
        textNotYetDiagnosed = getString(R.string.text_pending_diagnosing)
        textNormal = getString(R.string.text_normal)
        acquiredOn = getString(R.string.text_pacemaker)
        pendingSubmissionText = getString(R.string.text_pending_submission)
        acquisitionFailedText = getString(R.string.text_acquisition_failed)
        textAutoSubmission = getString(R.string.text_auto_submission)
        priority = getString(R.string.text_submitting)
        abnormalCircleDrawable = ContextCompat.getDrawable(this, R.drawable.circular_bg_abnormal)
        drawableCritical = ContextCompat.getDrawable(this, R.drawable.bg_unseen_abnormal)
        defaultDrawable = ContextCompat.getDrawable(this, R.drawable.circular_bg_pending_diagnosis)
        abnormalDrawable = ContextCompat.getDrawable(this, R.drawable.bg_pending_submission)
        drawableNormal = ContextCompat.getDrawable(this, R.drawable.circular_bg_normal)
        criticalDrawable = ContextCompat.getDrawable(this, R.drawable.circular_grey_background)
        criticalRedBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.circular_critical_red_background)
        abnormalBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.circular_abnormal_background)
        drawableDone = ContextCompat.getDrawable(this, R.drawable.circular_light_green_background)
        drawablePending = ContextCompat.getDrawable(this, R.drawable.circular_bg_pending_submission)
        iconLoading = ContextCompat.getDrawable(this, R.drawable.ic_share_white)
        iconDefault = ContextCompat.getDrawable(this, R.drawable.ic_share)
        drawableFallback = ContextCompat.getDrawable(this, R.drawable.ic_print)
        iconAlert = ContextCompat.getDrawable(this, R.drawable.ic_print_white)
        iconPause = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf)
        iconPlay = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf_white)
        // Both buttons send focus and touch events to this activity's onFocusChange and onTouch.
        findViewById<Button>(ViewIds.buttonPrimary).setOnFocusChangeListener(this)
        findViewById<Button>(ViewIds.buttonSecondary).setOnFocusChangeListener(this)
        findViewById<Button>(ViewIds.buttonPrimary).setOnTouchListener(this)
        findViewById<Button>(ViewIds.buttonSecondary).setOnTouchListener(this)
        // Tapping the message label passes the label to hideLabelOnClick.
        findViewById<TextView>(ViewIds.textMessage).setOnClickListener { hideLabelOnClick(it) }
        // Upload starts disabled and must be enabled explicitly once the ECG state allows it.
        disableUploadButton()
        // The status icon is hidden once the ECG has a status, an error, was skipped or is prioritized
        when {
            // With no status and none of the three flags set, the icon keeps whatever visibility
            // the layout gave it.
            ecg?.status == null -> {
                when {
                    ecg?.haserror == 1 -> {
                        findViewById<ImageView>(ViewIds.imageStatus).visibility = View.GONE
                    }
                    ecg?.skip == 1 -> {
                        findViewById<ImageView>(ViewIds.imageStatus).visibility = View.GONE
                    }
                    (ecg?.prioritizedId ?: 0) > 0 -> {
                        findViewById<ImageView>(ViewIds.imageStatus).visibility = View.GONE
                    }
                }
            }
            else -> {
                findViewById<ImageView>(ViewIds.imageStatus).visibility = View.GONE
            }
        }

        // Missing broadcast settings hide the share button. Only reportSharingOn == 1 shows it,
        // and any other value hides it.
        SessionPrefs.findBroadcastSettings()?.let {
            findViewById<ImageButton>(ViewIds.buttonShareReport).visibility = if (it.reportSharingOn == 1) View.VISIBLE else View.GONE
        } ?: run {
            findViewById<ImageButton>(ViewIds.buttonShareReport).visibility = View.GONE
        }
    }

}
