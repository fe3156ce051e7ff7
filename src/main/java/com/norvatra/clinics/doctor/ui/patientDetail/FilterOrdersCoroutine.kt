/*
 * Replaces the shown orders with an already filtered list.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import com.norvatra.clinics.doctor.bean.Orders

internal fun PatientDetailsActivity.filterOrdersCoroutine(listOrders: List<Orders>) {
    setOrdersList(listOrders)
}
