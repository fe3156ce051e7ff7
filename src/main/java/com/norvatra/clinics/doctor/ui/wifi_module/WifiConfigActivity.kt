/*
 * Hosts the Wi-Fi setup screens in a navigation host fragment. It reapplies the theme after each
 * configuration change and decides, for each destination, what the system back press does.
 */
package com.norvatra.clinics.doctor.ui.wifi_module

import android.content.res.Configuration
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.norvatra.clinics.doctor.R
import app.ecg3.SessionAwareActivity
import app.support.ThemeApplier
import app.support.triggerBackPress

class WifiConfigActivity : SessionAwareActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ThemeApplier.apply(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_config)

    }
    override fun onBackPressed() {
        val navController = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .findNavController()
        // Back is ignored on the verification and network list screens. It closes the activity on
        // the pairing info screen and is passed to triggerBackPress on any other destination.
        when (navController.currentDestination?.id) {
            R.id.verifyConnectionFragment , R.id.availableWifiListFragment -> {
                return
            }
            R.id.pairingInfoFragment -> {
                finish()
            }
            else -> {
                triggerBackPress()
            }
        }
    }

}
