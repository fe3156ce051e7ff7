/*
 * Immutable wrapper around a single non-null token string.
 */
package com.norvatra.clinics.doctor.bean

data class BillingTokenResponseModel (
    val token: String
)
