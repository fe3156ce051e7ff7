/*
 * Shows a stored API retry record: its reason, the date and time of the last try, and, when extra
 * information is attached, the clientApiDetails object from it, pretty-printed. The done button
 * closes the dialog by cancelling it.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import app.support.DateUtil
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.RetryApiInfoResponse
import org.json.JSONObject

class RetryDialog(context: Context, private val retryInfo: RetryApiInfoResponse) :
    Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                context,
                R.color.colorButtonDisabledText
            )
        )
        setContentView(R.layout.activity_retry_api_info)
        findViewById<TextView>(ViewIds.cause).text = retryInfo.reason
        findViewById<TextView>(ViewIds.retry_api_date).text =
            DateUtil.formatDate(retryInfo.apiLastTryTime)
        findViewById<TextView>(ViewIds.retry_api_time).text =
            DateUtil.formatTime(retryInfo.apiLastTryTime)
        val doneButton = findViewById<Button>(ViewIds.btnDone)
        doneButton.setOnClickListener {
            onRetryClicked(
                this,
                it
            )
        }
        val additionalInfo = retryInfo.apiAdditionalInfo
        if (!additionalInfo.isNullOrEmpty()) {
            // Strip the escaping around the embedded JSON before parsing it
            val cleanedInfo = retryInfo.apiAdditionalInfo!!.replace("\\", "", true).replace("\"", "", true)
                .removeSurrounding("\"", "")
            // JSONObject throws JSONException if the cleaned text is not an object; optJSONObject
            // gives null when the key is missing or is not an object, which leaves the details
            // view unchanged.
            val clientApiDetails = JSONObject(cleanedInfo).optJSONObject("clientApiDetails")
            if (clientApiDetails != null) {
                val detailsView = findViewById<TextView>(ViewIds.response_error_details)
                detailsView.text = clientApiDetails.toString(4)
            }
        }
    }

    companion object {
        private fun onRetryClicked(retryDialog: RetryDialog, view: View) {
            if (retryDialog.isShowing) {
                retryDialog.cancel()
            }
        }
    }
}
