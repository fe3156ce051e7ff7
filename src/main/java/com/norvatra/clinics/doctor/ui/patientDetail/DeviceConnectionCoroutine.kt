/*
 * Reflects a device connection change by posting a non-null status to the view model as an Event
 * and then updating the indicator icon.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import android.util.Log
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Event

internal fun PatientDetailsActivity.deviceConnectionCoroutine(status: Boolean?) {
    // A null status posts no event, but it still takes the warning branch below.
    status?.let { getViewModel().getDeviceConnectionEvent().setValue(Event(it)) }
    if (status == true) {
        Log.d("DEVICE_CONNECTION", "onDeviceConnectionStatusChange: $status")
        getBinding()?.iconIndicationImageView?.setBackgroundResource(R.drawable.device_connection_green)
        getBinding()?.iconIndicationImageView?.isClickable = false
        // Once connected, the icon stops being clickable and any open device popup closes.
        getDevicePopupWindow()?.dismiss()
    } else {
        getBinding()?.iconIndicationImageView?.setBackgroundResource(R.drawable.warning)
        getBinding()?.iconIndicationImageView?.isClickable = true
    }
}
