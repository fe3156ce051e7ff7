package com.norvatra.clinics.doctor.bean

/** The Wi-Fi network to hand to the ECG device: the device's add address, SSID and password. */
data class ManualWifiData(val url: String, val ssid: String?, val password: String?)
