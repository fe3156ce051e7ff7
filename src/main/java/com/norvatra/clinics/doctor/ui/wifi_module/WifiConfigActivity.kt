package com.norvatra.clinics.doctor.ui.wifi_module
class WifiConfigActivity : android.app.Activity()
