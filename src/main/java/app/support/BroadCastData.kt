/*
 * Holds one ECG report's identifiers, report location and diagnosis fields, which enqueueDownload
 * copies into intent extras.
 */
package app.support

import com.norvatra.clinics.doctor.bean.ReportUrlType

data class BroadcastData(
    val ecgId: String?,
    val patientId: String?,
    val reportUrl: String?,
    val reportUrlType: ReportUrlType,
    val isManualTrigger: Boolean,
    val acquiredTime: String?,
    val diagnosis: String?,
    val diagnosedBy: String?,
    val status: String?
)
