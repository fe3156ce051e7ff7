/*
 * Holds an API's name and number plus an optional request id.
 */
package com.norvatra.clinics.doctor.bean

data class ApiDetails(
    var apiName: String,
    var apiNumber: Int,
    var requestId: String? = null
)
