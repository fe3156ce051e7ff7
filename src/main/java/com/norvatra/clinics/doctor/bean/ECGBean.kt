/*
 * Holds one ECG's raw lead data with its device and patient metadata; every field except Data and
 * notificationId starts with a default.
 */
package com.norvatra.clinics.doctor.bean

import org.json.JSONArray
import java.util.Calendar
import java.util.Date

class ECGBean{
    var Data : JSONArray? = null
    var notificationId : String? = null
    var DeviceAcquisitionTime: Date = Date()
    var DeviceAcquisitionDate: Date = Calendar.getInstance().time
    var DeviceID: String = "Device-ID"
    var DataFormat: LeadBean = LeadBean()
    var Age: Int = 20
    var PatientID: String = "0000000000"
    var Gender: String = "M"
    var osType: String = "android"
}
