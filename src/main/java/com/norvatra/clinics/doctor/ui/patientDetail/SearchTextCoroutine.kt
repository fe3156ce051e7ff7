/*
 * Passes the search constraint to filterOrdersList as a nullable string.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

internal suspend fun PatientDetailsActivity.searchTextCoroutine(constraint: CharSequence?) {
    filterOrdersList(constraint?.toString())
}
