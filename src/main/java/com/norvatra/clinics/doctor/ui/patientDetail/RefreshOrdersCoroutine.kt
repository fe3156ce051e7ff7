/*
 * Shows again the orders list currently held by the view model.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

internal fun PatientDetailsActivity.refreshOrdersCoroutine() {
    setOrdersList(getViewModel().getOrdersList().value)
}
