/*
 * Immutable report-sharing settings; a plain class, so no generated equals, hashCode or copy.
 */
package com.norvatra.clinics.doctor.bean

class BroadcastReportSettings(
    val reportSharingOn: Int = 0,
    val packageName: String? = null,
    val receiverName: String? = null,
    val intentActionName: String? = null,
    val mobileNumber: String? = null,
    val centerId : Int?= null
)
