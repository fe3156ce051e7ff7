package com.norvatra.clinics.doctor.ui.wifi_module
class WifiConfigActivity : androidx.appcompat.app.AppCompatActivity() {
    // Hosts navigation_wifi (pairing info, device, network list, credentials, verify).
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.norvatra.clinics.doctor.R.layout.activity_wifi_config)
    }
}
