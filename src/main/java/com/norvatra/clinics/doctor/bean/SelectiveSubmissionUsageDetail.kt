package com.norvatra.clinics.doctor.bean

/**
 * This class hold the moduleDetails of the particular centers who has Selective Submission mode
 */
data class SelectiveSubmissionUsageDetail(
    var id: Int? = null,
    var centerId: Int? = null,
    var startDate: String? = null,
    var expiryDate: String? = null,
    var validity: Int? = null,
    var voucherId: String? = null,
    var numberOfEcgs: Int? = null,
    var ecgsConsumed: Int? = null,
    var isActive: Int? = null,
    var ecgConsumptionPercentage: Int? = null,
    var remainingDays: Int? = null
)
