package com.norvatra.clinics.doctor.ui

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ecg3.SessionAwareActivity
import app.bluetooth2.PrintUtil
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import app.support.TaggedValue
import app.databinding.CautionDialogBinding
import dialogs.InfoDialog
import dialogs.ReferredByDialog
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_ecg_detail.*
import kotlinx.android.synthetic.main.caution_dialog.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.KeyListener
import listener.ReferralListener
import listener.ResponseListener
import listener.RiskReportListener
import app.printer.PrinterConfigStore
import session.UserSession

class EcgDetailActivity : SessionAwareActivity(),
    CallBack,
    View.OnFocusChangeListener,
    View.OnTouchListener,
    RiskReportListener,
    KeyListener, ReferralListener, ResponseListener {
    companion object

    private var ecg: Ecg? = null
    private lateinit var textAbnormal: String
    private lateinit var textNormal: String
    private lateinit var textCritical: String

    private var isBusy = false
    private var isThermalPrintingInProgress = false
    /**
     * Read once when the activity is constructed. Later session changes are not picked up.
     */
    private var user: UserBean? = UserSession.getUser()

    private var countDownTimer: EcgCountDownTimer? = null
    /**
     * getDefaultAdapter() returns null on devices without Bluetooth, so users of this value must
     * handle null.
     */
    private val bluetoothAdapterLazy = lazy { BluetoothAdapter.getDefaultAdapter() }
    private var countDownTimer2: CountdownTextTimer? = null
    private var dialogRequested: Boolean? = null
    private var presenter: ReferredByDialog? = null
    private var infoDialog: InfoDialog? = null
    private var criticalDrawable: Drawable? = null
    private var abnormalDrawable: Drawable? = null
    private var normalDrawable: Drawable? = null
    private val broadcastReceiverLazy = lazy { BluetoothBroadcastReceiver(this) }

    /** Connects to the selected printer and prints the given bitmap. */
    private suspend fun bluetoothPrint(bitmap: Bitmap) {
        Log.d("PRINTIMAGE", "isThermalPrintingInProgress = true")
        val printerActionState = PrinterConfigStore.getInstance(this).getSelectedDevice()

        // Only a DefaultValue carries a usable device. Any other result, or a null device, clears
        // the loading state and returns without connecting.
        val bluetoothDevice = when (printerActionState) {
            is TaggedValue.DefaultValue -> printerActionState.value
            else -> {
                withContext(Dispatchers.Main) {
                    withContext(Dispatchers.Main) { setReportLoading(false) }
                }
                return
            }
        } ?: run {
            withContext(Dispatchers.Main) { setReportLoading(false) }
            return
        }

        // Set before connecting so the flag is already true while the connection is pending; the
        // success and the error callbacks both reset it to false.
        isThermalPrintingInProgress = true
        PrintUtil.connect(
            bluetoothDevice,
            { command, message ->
                isThermalPrintingInProgress = false
                setReportLoading(true)
                showPrintMessage(message)
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                    }
                }, 1000, 1000)
                // The bitmap is sent on a background dispatcher, then the code returns to Main to
                // cancel the timer and clear the loading state, because both touch the UI.
                lifecycleScope.launch(Dispatchers.Default) {
                    PrintUtil.printBitmap(command, bitmap)
                    withContext(Dispatchers.Main) {
                        timer.cancel()
                        setReportLoading(false)
                    }
                }
            },
            {
                // On a connection error, nothing is printed and the loading state is cleared here
                // instead of after printing.
                isThermalPrintingInProgress = false
                timer.cancel()
                Log.d("PRINTIMAGE", "PrintConnect OnError: isThermalPrintingInProgress = false")
                setReportLoading(false)
                showPrintMessage(it)
            },
        )
    }

    private fun showStatusText(
        messageText: String,
        button: TextView,
        colorId: Int,
    ) {
        button.text = messageText
        button.setTextColor(colorId)
        button.visibility = View.VISIBLE
    }

    private fun showEcgStatus(
        statusText: String,
        drawable: Drawable?,
        color: Int,
    ) {
        ecgStatusTV.text = statusText
        applyStatusStyle(ecgStatusTV, drawable, color)
    }

    private fun showUploadStatus(
        statusText: String,
        drawable: Drawable?,
        color: Int,
    ) {
        uploadStatusTextView.text = statusText
        applyStatusStyle(uploadStatusTextView, drawable, color)
    }

    private fun onRetryButtonClick(view: View) {
        emailPatient()
    }

    private fun onUploadRetryClick(view: View) {
        retryUpload()
        logEvent(getString(R.string.ecg_upload_retry_event))
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * The current label decides the state. "Retry" becomes a disabled, half-transparent
     * "retrying", and "retrying" becomes an enabled "Retry" again. Any other label leaves the
     * button unchanged.
     */
    private fun toggleRetryButton() {
        if (button_retry_api.text == getString(R.string.retry_api)) {
            button_retry_api.isEnabled = false
            button_retry_api.alpha = 0.5f
            button_retry_api.text = getString(R.string.text_retrying)
        } else if (button_retry_api.text == getString(R.string.text_retrying)) {
            button_retry_api.isEnabled = true
            button_retry_api.alpha = 1.0f
            button_retry_api.text = getString(R.string.retry_api)
        }
    }

    private fun showNoRecordDialog() {
        val noRecordDialog = Dialog(this@EcgDetailActivity)
        val dialogBinding = CautionDialogBinding.inflate(LayoutInflater.from(this))
        // The dialog closes only through its buttons, so the user must choose cancel or submit.
        noRecordDialog.setCanceledOnTouchOutside(false)
        noRecordDialog.setContentView(dialogBinding.root)
        noRecordDialog.show()
        noRecordDialog.no_record_message.text =
            getString(R.string.no_record_available_for_the_order, ecg?.patientid)
        noRecordDialog.second_button.apply {
            text = getText(R.string.text_cancel)
            setOnClickListener { onDialogCancelClick(noRecordDialog, it) }
        }
        noRecordDialog.primary_button.apply {
            text = getText(R.string.text_submit)
            setOnClickListener { onDialogSubmitClick(noRecordDialog, it) }
        }
    }

    private fun onDialogCancelClick(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun onDialogSubmitClick(dialog: Dialog, view: View) {
        // The dialog is dismissed before submitting, so it does not stay open while the submission
        // runs.
        dialog.dismiss()
        submitNoRecord()
    }

    private fun onStatusCheckClick(view: View) {
        // Overlays are hidden only when the status shows one of the three final result labels. Any
        // other text does nothing. The lateinit labels must be set before this runs, or reading
        // them throws.
        if (ecgStatusTV.text == textAbnormal || ecgStatusTV.text == textCritical || ecgStatusTV.text == textNormal) hideOverlays()
    }

    private fun showApiFailureStatus() {
        button_api_status.visibility = View.VISIBLE
        button_api_status.text = getString(R.string.text_api_failure)
        button_api_status.setTextColor(ContextCompat.getColor(this, R.color.colorAbnormal))
        button_api_status.background =
            ContextCompat.getDrawable(this, R.drawable.bg_pending_submission)
    }

    private fun showApiSuccessStatus() {
        button_api_status.visibility = View.VISIBLE
        button_api_status.text = getString(R.string.api_success)
        button_api_status.setTextColor(ContextCompat.getColor(this, R.color.colorGreenSuccess))
        button_api_status.background =
            ContextCompat.getDrawable(this, R.drawable.circular_bg_normal)
    }

    private fun onPrioritizeClick(view: View) {
        // The event is logged on every tap, even when the ECG is already prioritized.
        logEvent(getString(R.string.prioritized_ecg_from_ecg_detail_event))
        // An ECG that is already prioritized shows info instead of being prioritized again.
        if (text_prioritize.text == getString(R.string.ecg_prioritized)) {
            showPrioritizedInfo()
        } else {
            prioritizeEcg()
        }
    }

    private fun onActionButtonClick(view: View) {
        handleActionClick()
    }

    private fun onActionTextClick(view: View) {
        handleActionClick()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
    }

    private fun updateLvefViews(ecg: Ecg?) {
        // dialogRequested is nullable, so only an explicit true shows the dialog, and never on an
        // activity that is finishing.
        if (dialogRequested == true && !isFinishing) {
            infoDialog = InfoDialog(this).also { it.show() }
        }
        if (ecg != null) {
            val lvef = ecg.lvef
            // The LVEF views change only when selective submission is enabled and no assessment
            // exists yet. Otherwise they keep their current visibility.
            if (lvef != null && lvef.isLVEFSelectiveSubmissionEnabled == true &&
                lvef.report?.assessmentStatus == null
            ) {
                // A diagnosed ECG with post-diagnosis submission shows the button and hides the
                // submission layout.
                if (ecg.isDiagnosed && lvef.isPostDiagnosisEnabled == true) {
                    lvef_card?.visibility = View.VISIBLE
                    lvef_submission_layout?.visibility = View.GONE
                    button_lvef.visibility = View.VISIBLE
                } else if (lvef.isPostDiagnosisEnabled == false) {
                    lvef_card?.visibility = View.VISIBLE
                    if (ecg.pendingUpload == 0) {
                        lvef_submission_layout?.visibility = View.GONE
                    }
                    button_lvef.visibility =
                        if (isEcgRejected(ecg) || ecg.isCaseError) View.GONE else View.VISIBLE
                } else {
                    button_lvef.visibility = View.GONE
                }
            }
        }
    }

    private fun cancelTimers() {
        // Either timer may never have been created, so both are null-checked.
        countDownTimer?.cancel()
        countDownTimer2?.cancel()
    }

    private fun onReferredByClick(view: View) {
        ReferredByDialog(this, ecg?.referredBy).also { presenter = it }
            .show(supportFragmentManager, "REFERRED_BY_FRAGMENT")
    }

    private fun copyCaseId() {
        Utils.copyToClipboard(ecg?.ecgid, this)
        // Older Android versions show no system confirmation after copying
        if (Build.VERSION.SDK_INT <= 32) {
            Utils.showSnackbar(
                image_copy_case_id,
                getString(R.string.copied_case_id),
                ContextCompat.getColor(this, R.color.colorDarkGrey),
            )
        }
    }
}
