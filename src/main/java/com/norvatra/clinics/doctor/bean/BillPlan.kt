/*
 * Mutable billing plan record with a date range, ECG limits and costs, quantity, and prepaid
 * details, all nullable.
 */
package com.norvatra.clinics.doctor.bean

data class BillPlan(
    var startDate:String?= null,
    var endDate:String?= null,
    var maximumEcgs:Int? = null,
    var exceedingEcgCost:Int? = null,
    var exhaustedEcgs:Int? = null,
    var planValue:Int? = null,
    var quantity:Int? = null,
    var prepaid:Int? = null,
    var prepaidDetails: PrepaidDetails? = null
)
