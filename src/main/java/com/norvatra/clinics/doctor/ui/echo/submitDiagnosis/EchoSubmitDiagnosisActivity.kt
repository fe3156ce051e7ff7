/*
 * Loads one echo case by the id in "KEY_ECHO" and submits it; when the extra is missing, the
 * screen finishes at once. The view model's LiveData drives the patient name, media summary and
 * attachment count. Its network state hides the progress bar and decides the outcome of a submit.
 * The submit button opens UploadOptionsDialog, whose onSubmit sets submitting and sends an empty
 * JSON body. Only a later state that is neither loading nor failed, arriving with that flag set,
 * counts as success and closes the screen. The attachment progress receiver lives between onStart
 * and onStop.
 */
package com.norvatra.clinics.doctor.ui.echo.submitDiagnosis

import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.clinic.EchoRepository
import app.dialog2.UploadOptionsDialog
import app.ecg3.ReloginActivity
import app.receiver.EchoAttachmentProgressReceiver
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.network.NetworkState
import listeners.UploadPreviewListener
import ui.echo.submitdiagnosis.EchoSubmitDiagnosisViewModel
import ui.echo.submitdiagnosis.EchoSubmitDiagnosisViewModelFactory

/**
 * Sends an echo case for diagnosis: shows the case, its media and attachments, and submits it
 * (PUT study/{id}/upload/submit) once the confirmation dialog is accepted. Opened with "KEY_ECHO".
 */
class EchoSubmitDiagnosisActivity : ReloginActivity(), UploadPreviewListener {

    var echoId: String? = null
        private set
    lateinit var viewModel: EchoSubmitDiagnosisViewModel
        private set
    private var uploadOptionsDialog: UploadOptionsDialog? = null
    private var submitting = false
    private val attachmentProgressReceiver = EchoAttachmentProgressReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_echo_submit_diagnosis)
        echoId = intent.getStringExtra("KEY_ECHO")
        // finish and return come before the view model is created, so for a missing id nothing
        // below runs and viewModel stays uninitialised.
        val id = echoId ?: run {
            finish()
            return
        }
        viewModel = ViewModelProvider(this, EchoSubmitDiagnosisViewModelFactory(application, EchoRepository(application), id))
            .get(EchoSubmitDiagnosisViewModel::class.java)

        // Every echo update recomputes the media summary from its image urls; a missing name shows
        // "-".
        viewModel.getEcho().observe(this) { echo ->
            findViewById<TextView>(R.id.submitPatientName).text = echo?.patientName ?: "-"
            viewModel.updateMediaSummary(echo?.imageurls)
        }
        viewModel.getMediaSummary().observe(this) { findViewById<TextView>(R.id.submitMediaSummary).text = it }
        viewModel.getAttachments().observe(this) {
            // A null list counts as zero for both the plural choice and the number shown.
            findViewById<TextView>(R.id.submitAttachmentCount).text =
                resources.getQuantityString(R.plurals.echo_attachment_count, it?.size ?: 0, it?.size ?: 0)
        }
        viewModel.getNetworkState().observe(this) { onNetworkState(it) }

        findViewById<View>(R.id.submitBackButton).setOnClickListener { finish() }
        findViewById<View>(R.id.submitDiagnosisButton).setOnClickListener {
            uploadOptionsDialog = UploadOptionsDialog(this, this).also { it.show() }
        }
        viewModel.loadEcho()
        viewModel.uploadAttachment(id)
    }

    override fun onSubmit() {
        uploadOptionsDialog?.dismiss()
        // submitting is set before the request, so onNetworkState can tell the submit's result
        // apart from states of the load and attachment calls.
        submitting = true
        findViewById<ProgressBar>(R.id.submitProgress).visibility = View.VISIBLE
        viewModel.submitDiagnosis("{}")
    }

    private fun onNetworkState(state: NetworkState) {
        // LOADING leaves the progress bar as it is; every other state hides it.
        if (state.status == NetworkState.Status.LOADING) return
        findViewById<ProgressBar>(R.id.submitProgress).visibility = View.GONE
        when (state.status) {
            NetworkState.Status.UNAUTHORIZED -> showReloginDialog()
            NetworkState.Status.FAILED -> Toast.makeText(this, state.msg, Toast.LENGTH_SHORT).show()
            else -> if (submitting) {
                submitting = false
                Toast.makeText(this, getString(R.string.text_echo_submitted), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter("KEY_ECHO_ATTACHMENT_PROGRESS")
        // RECEIVER_NOT_EXPORTED is available from Tiramisu and keeps other apps from delivering to
        // the receiver. Each start registers it and each stop unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(attachmentProgressReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(attachmentProgressReceiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(attachmentProgressReceiver)
    }
}
