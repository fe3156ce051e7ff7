/*
 * Groups two date strings and two nullable integer counts, all null until set.
 */
package com.norvatra.clinics.doctor.bean

data class PrepaidDetails(
    var startDate: String? = null,
    var expiryDate: String? = null,
    var numberOfEcgs: Int? = null,
    var countOfEcg: Int? = null
)
