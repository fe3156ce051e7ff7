/*
 * Reacts to ECG broadcasts by refreshing whichever screen the receiver is running in. The action
 * picks the kind of update, and the context's concrete activity type picks the target; any other
 * action or context is ignored.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity

class EcgStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "KEY_NEW_ECG_ARRIVED" -> {

                when (context) {
                    is EcgListActivity -> {
                        context.viewModel.loadEcgs(true)
                    }
                    is EcgDetailActivity -> {
                        // The detail screen refetches only when its ECG's id equals the
                        // broadcast's ecgId extra.
                        if (context.getEcg()?.ecgid == intent?.getStringExtra("ecgId")) {
                            context.fetchEcg()
                        }
                    }
                    is EchoDetailsActivity -> {
                        // The echo screen compares its echo id against the same ecgId extra and
                        // refreshes on a match.
                        if (context.getEchoId() == intent?.getStringExtra("ecgId")) {
                            context.getViewModel().refresh()
                        }
                    }
                }

            }
            "KEY_ECG_CASE_STATUS_TRANSITION" -> {
                when (context) {
                    is EcgListActivity -> {
                        // Only the list screen handles a status change, fetching the single ECG
                        // named by the extra.
                        context.viewModel.fetchEcg(intent?.getStringExtra("ecgId"))
                    }

                }
            }
        }
    }
}
