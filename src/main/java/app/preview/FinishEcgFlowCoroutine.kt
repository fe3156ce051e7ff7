/*
 * Closes out an ECG preview. It waits for the page bitmaps to be rendered off the caller's thread,
 * then hides the close button and hands the ECG state to BelravexManager. It then logs an
 * analytics event and selected result JSON fields before closing the host activity.
 */
package app.preview

import android.util.Log
import android.view.View
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.ecg.AnalyticsHolder
import belravex.R
import app.belravex.BelravexManager

class FinishEcgFlowCoroutine(
    private val fragment: PreviewFragment
) {
    suspend fun invokeSuspend() {
        // This suspends until rendering on the Default dispatcher ends, so the bitmaps are set on
        // ecgState before the state is handed off below.
        withContext(Dispatchers.Default) {
            RenderEcgBitmapsCoroutine(fragment).invokeSuspend()
        }
        // This runs back on the caller's context, so the caller must be on the main thread to
        // change this view.
        fragment.binding.footer.closeButton.visibility =
            View.INVISIBLE

        BelravexManager.ecgState(fragment.ecgState)
        val key = fragment.getString(R.string.ecg_result_callback_called)
        AnalyticsHolder.analytics?.logEvent(key, null)

        val json = fragment.ecgState.resultJson
        // Invalid JSON or a missing meta object throws here, and the activity is then left open;
        // opt logs null for absent keys.
        val obj = JSONObject(json)
        val meta = obj.getJSONObject("meta")
        Log.d("JSON", "isDemoEcg: ${meta.opt("isDemoEcg")}")
        Log.d("JSON", "isCapturedFor15Secs: ${meta.opt("isCapturedFor15Secs")}")
        Log.d("JSON", "graphLayoutOption: ${meta.opt("graphLayoutOption")}")
        Log.d("JSON", "graphLayout3x1leadNames: ${meta.opt("graphLayout3x1leadNames")}")
        Log.d("JSON", "longLeadName: ${meta.opt("longLeadName")}")
        Log.d("JSON", "graphSpeed: ${meta.opt("graphSpeed")}")
        Log.d("JSON", "graphAmplitude: ${meta.opt("graphAmplitude")}")
        Log.d("JSON", "EnablePCKDetectionCapturedOption: ${obj.opt("EnablePCKDetectionCapturedOption")}")
        Log.d("JSON", "EnableBLResetCapturedOption: ${obj.opt("EnableBLResetCapturedOption")}")
        Log.d("JSON", "BaselinePowerlineLiveSelection: ${obj.opt("BaselinePowerlineLiveSelection")}")
        Log.d("JSON", "MTCapturedOption: ${obj.opt("MTCapturedOption")}")
        Log.d("JSON", "NotchCapturedOption: ${obj.opt("NotchCapturedOption")}")
        Log.d("JSON", "DeviceSerialNumber: ${meta.opt("DeviceSerialNumber")}")
        Log.d("JSON", "HardwareVersion: ${meta.opt("HardwareVersion")}")
        Log.d("JSON", "BelraVexSDKVersion: ${meta.opt("BelraVexSDKVersion")}")

        // Nothing happens when the fragment is not attached to an activity.
        fragment.activity?.finish()
    }
}
