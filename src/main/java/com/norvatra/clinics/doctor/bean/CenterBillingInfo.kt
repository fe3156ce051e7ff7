/*
 * Mutable per-center billing record with a nested BillPlan and SelectiveSubmissionUsage, all
 * nullable.
 */
package com.norvatra.clinics.doctor.bean

data class CenterBillingInfo(
    var centerId: Int? = null,
    var centerName: String? = null,
    var status: String? = null,
    var billingType: String? = null,
    var billingInfo: BillPlan? = null,
    var selectiveSubmissionUsage: SelectiveSubmissionUsage? = null,
)
