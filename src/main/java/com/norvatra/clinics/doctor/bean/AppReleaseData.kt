/*
 * Immutable release record whose fields all default to null when absent.
 */
package com.norvatra.clinics.doctor.bean

data class AppReleaseData(
    val versionNumber: Long? = null,
    val releasedOn: String? = null,
    val updateType: String? = null
)
