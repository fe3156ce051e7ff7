package com.norvatra.clinics.doctor.adapterinterface

/** The host of PermissionDialog: what to do once the Wi-Fi pairing checks pass or fail. */
interface DialogActionListener {
    fun navigateToConnect()
    fun requestLocationPermissions()
    fun openWifiSettings()
}
