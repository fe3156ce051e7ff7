/*
 * Holds per-channel notification settings as strings and is Serializable; the first four default
 * to "ALL", while the call and telegram settings default to null.
 */
package com.norvatra.clinics.doctor.bean

import java.io.Serializable

data class NotificationPreferences(
    var appNotification: String = "ALL",
    var smsNotification: String = "ALL",
    var emailNotification: String = "ALL",
    var caseArrivalNotification: String = "ALL",
    var callNotification: String? = null,
    var telegramNotification: String? = null
) : Serializable
