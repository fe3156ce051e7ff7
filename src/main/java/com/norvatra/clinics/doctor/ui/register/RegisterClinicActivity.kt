/*
 * Hosts the registration navigation graph and hands it the phone number and token from the
 * launching intent as start-destination arguments. Back presses are swallowed on the four
 * registration destinations and passed on everywhere else.
 */
package com.norvatra.clinics.doctor.ui.register

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import app.ecg3.SessionAwareActivity
import app.resources.ViewIds
import app.support.triggerBackPress
import com.norvatra.clinics.doctor.R

class RegisterClinicActivity : SessionAwareActivity() {

    val viewCache = mutableMapOf<Int, View?>()
    private var token: String? = null
    private var phoneNumber: String? = null

    override fun onBackPressed() {
        // Throws if the layout lacks the nav host fragment.
        val currentFragment = supportFragmentManager.findFragmentById(ViewIds.navHostFragment)!!
        val currentDestinationId = currentFragment.findNavController().getCurrentDestination()?.id
        // On these destinations Back does nothing, because neither super nor triggerBackPress is
        // called.
        if (currentDestinationId != R.id.registerNewUser && currentDestinationId != R.id.registerNewUserFragment2
            && currentDestinationId != R.id.clinicVerificationFragment && currentDestinationId != R.id.addContactsIntroFragment
        ) {
            triggerBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_clinic)

        phoneNumber = intent.getStringExtra("phoneNumber")
        token = intent.getStringExtra("token")

        val currentFragment = supportFragmentManager.findFragmentById(ViewIds.navHostFragment)!!
        val navHostFragment = currentFragment.findNavController()

        val bundle = Bundle()
        bundle.putString("phoneNumber", phoneNumber)
        bundle.putString("token", token)
        // Setting the graph with this bundle delivers phoneNumber and token, which may be null, to
        // the start destination as its arguments.
        navHostFragment.setGraph(R.navigation.navigation_register, bundle)
    }
}
