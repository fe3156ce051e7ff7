/*
 * Routes echo attachment upload progress to the open echo screen. Only the
 * KEY_ECHO_ATTACHMENT_PROGRESS action is handled, and only when the context is one of two echo
 * activities whose echo id equals the broadcast's echoId.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity
import com.norvatra.clinics.doctor.ui.echo.submitDiagnosis.EchoSubmitDiagnosisActivity

class EchoAttachmentProgressReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        if (intent?.action == "KEY_ECHO_ATTACHMENT_PROGRESS") {
            when (context) {
                is EchoSubmitDiagnosisActivity -> {
                    // Progress and position default to 0 when the extras are absent, and both
                    // screens receive the same pair of values.
                    if (context.echoId == intent?.getStringExtra("echoId"))
                        context.viewModel.updateAttachmentsData(
                            intent?.getIntExtra("progress", 0),
                            intent?.getIntExtra("position", 0)
                        )
                }
                is EchoDetailsActivity -> {
                    if (context.getEchoId() == intent?.getStringExtra("echoId"))
                        context.getViewModel().updateProgress(
                            intent?.getIntExtra("progress", 0),
                            intent?.getIntExtra("position", 0)
                        )
                }

            }

        }
    }
}
