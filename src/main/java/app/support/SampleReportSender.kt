/*
 * Sends a bundled sample PDF to a configured receiver as a test broadcast, and queues real report
 * downloads on a JobIntentService. sendSampleReport copies the raw resource into private storage,
 * wraps it in a FileProvider URI and reuses ReportSharer.broadcastReport. enqueueDownload flattens
 * a BroadcastData into intent extras that the job service reads.
 */
package app.support

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.content.FileProvider
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.BroadcastMetaDetails
import com.norvatra.clinics.doctor.service.ReportDownloadJobService
import com.norvatra.clinics.doctor.utils.Utils
import java.io.File

class SampleReportSender(private val context: Context) {
    /**
     * Each call writes to the same fixed file name, so any earlier copy is reused or replaced.
     */
    private val sampleFileName = "sample_report.pdf"

    fun sendSampleReport(broadcastMetaDetails: BroadcastMetaDetails, packageName: String, receiverName: String, intentActionName: String) {
        //Copy the raw PDF resource data to file
        val reportFile = File(context.filesDir, sampleFileName)
        // The copy has to finish before getUriForFile below, which needs the file's path.
        Utils.copyRawResourceToFile(context, reportFile, sampleFileName, R.raw.sample_report)

        //Get the file Uri
        val uri = FileProvider.getUriForFile(context, context.packageName, reportFile)

        //Prepare the report request parameters
        val types = arrayOf("pdf")
        val params = ReportShareParams(uri, broadcastMetaDetails, types)

        //Send the report broadcast
        ReportSharer.broadcastReport(context, packageName, receiverName, intentActionName, params, true, isTest = true)
    }

    fun enqueueDownload(broadCastData: BroadcastData) {
        val work = Intent().also {
            it.putExtra("ecgId", broadCastData.ecgId)
            it.putExtra("patientId", broadCastData.patientId)
            it.putExtra("reportUrl", broadCastData.reportUrl)
            // The enum is sent by name, so the reader must map it back with valueOf.
            it.putExtra("reportUrlType", broadCastData.reportUrlType.name)
            it.putExtra("isManualTrigger", broadCastData.isManualTrigger)
            it.putExtra("acquiredTime", broadCastData.acquiredTime)
            it.putExtra("diagnosis", broadCastData.diagnosis)
            it.putExtra("diagnosedBy", broadCastData.diagnosedBy)
            it.putExtra("status", broadCastData.status)
            it.action = "DOWNLOAD_ECG_REPORT"
        }

        // Every download is queued under job ID 1001, so all of them go to the same
        // JobIntentService queue.
        JobIntentService.enqueueWork(context, ReportDownloadJobService::class.java, 1001, work)
    }
}
