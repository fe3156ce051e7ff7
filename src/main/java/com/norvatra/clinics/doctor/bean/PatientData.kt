/*
 * Carries thirteen nullable string fields, each defaulting to null, so an instance can be created
 * empty and filled in later.
 */
package com.norvatra.clinics.doctor.bean

/**
 * As a data class, equals, hashCode and copy cover all thirteen properties.
 */
data class PatientData(
    var ecgid: String? = null,
    var patientid: String? = null,
    var age: String? = null,
    var sex: String? = null,
    var acquiredon: String? = null,

    var patientName: String? = null,
    var patientEmail: String? = null,
    var patientContact: String? = null,
    var localEcgId: String? = null,
    var deviceAcquisitionDate: String? = null,
    var birthdate: String? = null,
    var ageMonths: String? = null,
    var ageDays: String? = null
)
