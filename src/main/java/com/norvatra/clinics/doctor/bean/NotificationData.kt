/*
 * Bundles a notification message with its patient, center, diagnosis, category and case details;
 * every field may be null.
 */
package com.norvatra.clinics.doctor.bean

import app.upload.NotificationCategory

data class NotificationData(
    var message: String?,
    var patientId: String?,
    var centerName: String?,
    var diagnosis: String?,
    var acquiredOn: String?,
    var category: NotificationCategory?,
    var caseType: String?
)
