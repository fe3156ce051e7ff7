/*
 * Delivers ECG report files to another app through an explicit broadcast and registers push tokens
 * with the server. sendReport is the entry point. When no report URL is known, EcgFetchCallback
 * first loads the ECG, copies its diagnosis fields into the metadata and then downloads.
 * DownloadCallback writes the report into the app's private files directory and calls
 * broadcastReport only if session broadcast settings name a package and a receiver. Any network
 * failure or write error ends in a "Broadcast failed" toast. registerFcmToken is separate and
 * records a synced flag in SessionPrefs on success.
 */
package app.support

import android.content.ClipData
import android.content.ClipDescription
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import app.prefs.SessionPrefs
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.BroadcastMetaDetails
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.ShareEcgData
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

object ReportSharer {

    private fun downloadReport(context: Context, ecgId: String, reportUrl: String?, reportUrlType: ReportUrlType, details: BroadcastMetaDetails, shouldShowToast: Boolean) {

        val reportDirectory = context.filesDir
        // The name is the ecgId, then "_report", then the extension from getExtensionType, so the
        // same ECG always maps to the same file.
        val reportFileName = "${ecgId}_report${reportUrlType.getExtensionType()}"
        // A mutable holder lets the callback swap in a fresh File for the same path after deleting
        // an old report.
        val reportFile = Ref.ObjectRef<File?>()
        reportFile.element = File(reportDirectory, reportFileName)

        var updatedUrl = reportUrl

        // PDF reports are requested by rewriting the resType query value
        when(reportUrlType) {
            // replaceAfter drops everything after the first "resType=", so "a?resType=x&k=1"
            // becomes "a?resType=" plus the PDF type. A URL without that marker is kept unchanged.
            ReportUrlType.PDF -> updatedUrl = reportUrl?.replaceAfter("resType=", ReportUrlType.PDF.type, reportUrl)
            else -> {}
        }

        // The current user is sent with the GET, and the callback receives the reportUrlType and
        // the shouldShowToast flag.
        NetworkClient.getMethod(context, DownloadCallback(reportFile, reportDirectory, reportFileName, context, details, reportUrlType, shouldShowToast), updatedUrl, SessionPrefs.getUser(), String::class.java)
    }

    private class DownloadCallback(private val reportFile: Ref.ObjectRef<File?>, private val reportDirectory: File, private val reportFileName: String, private val context: Context, private val details: BroadcastMetaDetails, private val reportUrlType: ReportUrlType, private val shouldShowToast: Boolean) : CallBack {

        override fun failureResponse(jsonResponse: String, responseCode: Int, aClass: Int) {
            Toast.makeText(context, "Broadcast failed", Toast.LENGTH_SHORT).show()
        }

        override fun <T> successResponse(response: T, responseCode: Int, aClass: Int) {
            Log.d("EcgReportDownload", "success")
            val ecg = response as ShareEcgData
            try {
                // An existing report is deleted rather than overwritten, and the delete result is
                // only logged.
                if (!reportFile.element!!.exists()) {
                    reportFile.element!!.createNewFile()
                } else {
                    val isExistingReportDeleted = reportFile.element!!.delete()
                    Log.i("FILE_DELETE", "isExistingReportDeleted $isExistingReportDeleted")
                    reportFile.element = File(reportDirectory, reportFileName)
                }
                // The stream is closed by use even if the write throws.
                FileOutputStream(reportFile.element!!).use { fos ->
                    fos.write(ecg.data)
                }

                // Without both names the report stays saved but nothing is broadcast and no
                // success toast is shown.
                val broadcastSettings = SessionPrefs.findBroadcastSettings()
                if (broadcastSettings?.packageName != null && broadcastSettings.receiverName != null) {
                    val parsedData = FileProvider.getUriForFile(context, context.packageName, reportFile.element!!)

                    // The single announced MIME type is the report type's type string.
                    val mimeTypes = arrayOf(reportUrlType.type)
                    val params = ReportShareParams(parsedData, details, mimeTypes)
                    ReportSharer.broadcastReport(context, broadcastSettings.packageName!!, broadcastSettings.receiverName!!, broadcastSettings.intentActionName, params, shouldShowToast, isTest = false)
                }
            } catch (e: Exception) {
                // Write or broadcast errors end here with a log and a failure toast.
                Log.d("Error", "" + e.localizedMessage)
                Toast.makeText(context, "Broadcast failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sends one explicit broadcast whose ClipData carries the report URI and an Intent holding the
     * patient and diagnosis fields. Sample reports and real ECG downloads both use it, and isTest
     * only changes the toast text.
     */
    fun broadcastReport(context: Context, toPackageName: String, toReceiverClassName: String, intentActionName: String?, meta: ReportShareParams, shouldShowToast: Boolean, isTest: Boolean) {

        AnalyticsTracker.getInstance().logEvent(context.resources.getString(R.string.report_broadcast_event))
        val mimeType = meta.mimeType
        val uri = meta.fileUri

        // Granting permission
        context.grantUriPermission(toPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The URI's last path segment becomes the clip item's text.
        val uriSegs = uri.lastPathSegment

        //Report details for the clip item
        val brExtra = Intent()

        // Receivers read these extras from the clip item's intent, not from the broadcast intent
        // itself.
        brExtra.putExtra("uniqueId", meta.broadcastMetaDetails.patientId)
        brExtra.putExtra("diagnosedBy", meta.broadcastMetaDetails.diagnosedBy)
        brExtra.putExtra("diagnosis", meta.broadcastMetaDetails.diagnosis)
        brExtra.putExtra("acquiredTime", meta.broadcastMetaDetails.acquiredTime)
        brExtra.putExtra("status", meta.broadcastMetaDetails.status)

        val item = ClipData.Item(uriSegs, brExtra, uri)
        val sendClipData = ClipData(ClipDescription(context.getString(R.string.app_name), mimeType), item)


        //Create a broadcast intent
        val broadcastIntent = Intent()
        // With the URI in clipData, this flag extends read access to whichever component receives
        // the intent.
        broadcastIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        broadcastIntent.type = "*/*"
        broadcastIntent.clipData = sendClipData
        broadcastIntent.action = intentActionName
        // This flag lets the broadcast reach an app that is in the stopped state, such as one
        // never launched since install.
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)

        //Specify the broadcast receiver package & class name
        broadcastIntent.component = ComponentName(toPackageName, toReceiverClassName)

        //Send broadcast
        context.sendBroadcast(broadcastIntent)

        if (shouldShowToast)
            Toast.makeText(context, if (isTest) "Test report broadcast success" else "Report broadcast success", Toast.LENGTH_SHORT).show()
    }

    private fun fetchEcgReport(context: Context, ecgId: String, reportUrlType: ReportUrlType, details: BroadcastMetaDetails, shouldShowToast: Boolean) {
        // The current time is appended so each request URL differs, and 560005 is passed through
        // to the callback as its aClass value.
        NetworkClient.getMethod(context, EcgFetchCallback(details, context, ecgId, reportUrlType, shouldShowToast), "ecg/" + ecgId + "?timestamp=" + Calendar.getInstance().timeInMillis, 560005, SessionPrefs.getUser(), Ecg::class.java)
    }

    private class EcgFetchCallback(private val details: BroadcastMetaDetails, private val context: Context, private val ecgId: String, private val reportUrlType: ReportUrlType, private val shouldShowToast: Boolean) : CallBack {

        override fun failureResponse(jsonResponse: String, responseCode: Int, aClass: Int) {
            Toast.makeText(context, "Broadcast failed", Toast.LENGTH_SHORT).show()
        }

        override fun <T> successResponse(response: T, responseCode: Int, aClass: Int) {
            Log.d("EcgDetailsFetch", "success")
            val results = response as Ecg
            val reportUrl = results.reportUrl

            //Add more Ecg details to meta details
            details.diagnosedBy = results.diagnosedBy
            details.diagnosis = results.diagnosis
            details.status = results.status
            details.acquiredTime = results.acquiredon

            //Download and broadcast the ECG report
            ReportSharer.downloadReport(context, ecgId, reportUrl, reportUrlType, details, shouldShowToast)
        }
    }

    /**
     * A known report URL skips the ECG details fetch, so the metadata is broadcast exactly as the
     * caller supplied it.
     */
    fun sendReport(context: Context, ecgId: String, reportUrl: String?, reportResType: ReportUrlType, broadcastMetaDetails: BroadcastMetaDetails, shouldShowToast: Boolean) {
        if (reportUrl != null) {
            ReportSharer.downloadReport(context, ecgId, reportUrl, reportResType, broadcastMetaDetails, shouldShowToast)
        } else {
            ReportSharer.fetchEcgReport(context, ecgId, reportResType, broadcastMetaDetails, shouldShowToast)
        }
    }

    fun registerFcmToken(fcmToken: String?, context: Context, userBean: UserBean, provider: String?) {

        val params = RequestParams().also {
            it.put("notificationId", fcmToken)
            it.put("ostype", "android")
            // The provider field is sent only when it is non-null.
            if (provider != null) {
                it.put("provider", provider)
            }
        }

        // The token is posted to "fcm" for the given user, and the callback receives the provider.
        NetworkClient.postMethod(context, TokenSyncCallback(provider), "fcm", 560002, userBean, Response::class.java, params)
    }

    private class TokenSyncCallback(private val provider: String?) : CallBack {
        override fun failureResponse(jsonResponse: String, responseCode: Int, aClass: Int) {
            Log.d("baiduTokenSync", "failure $jsonResponse")
        }

        override fun <T> successResponse(response: T, responseCode: Int, aClass: Int) {
            Log.d("baiduTokenSync", "success")
            // A null or empty provider marks the FCM token as synced, and any other provider marks
            // the Baidu token. The stored value equals its key.
            val key = if (provider.isNullOrEmpty()) "FCM_ID_SYNCED" else "BAIDU_ID_SYNCED"
            SessionPrefs.putString(key, key)
        }
    }
}
