/*
 * Hosts the contacts navigation graph and decides where back presses and email requests go. On
 * creation it applies a theme, inflates the layout and reads whether it was opened from
 * registration. Back presses then open the add-contact fragment's cancel dialog, start a fresh ECG
 * list when the contact list was reached from registration, or fall through to default handling.
 * sendEmail builds a mailto intent and shows a chooser, with a toast as fallback.
 */
package com.norvatra.clinics.doctor.ui.contacts

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.ecg3.SessionAwareActivity
import app.resources.ViewIds
import app.support.AnalyticsTracker
import app.support.ThemeApplier
import app.support.triggerBackPress
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity

class ContactsBaseActivity : SessionAwareActivity() {

    private var comingFromRegister = false
    
    fun sendEmail(
        subjectLine: String,
        message: String,
    ) {
        BelraVexApplication.setExternalIntentLaunching(true)
        Intent(Intent.ACTION_SENDTO).apply {
            type = "message/rfc822"
            // Subject and body are percent-encoded so spaces, ampersands or question marks in them
            // cannot break the mailto query; for example "A&B" becomes "A%26B".
            data =
                Uri.parse("mailto:${resources.getString(R.string.norvatra_support_email)}?subject=${Uri.encode(subjectLine)}&body=${
                    Uri.encode(
                        message,
                    )
                }")
            try {
                startActivity(Intent.createChooser(this, "Send email using.."))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this@ContactsBaseActivity,
                    getString(R.string.error_no_email_client_found),
                    Toast.LENGTH_SHORT
                ).show()

            }
        }

    }
    
    fun trackEvent(name: String) {
        AnalyticsTracker.getInstance().trackEvent(name)
    }
    
    override fun onBackPressed() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(ViewIds.navHostFragmentContacts)!!
                .findNavController()
        // A null current destination fails both id checks, so back handling falls to the default
        // branch.
        if (navHostFragment.currentDestination?.id == R.id.addContactFragment) {
            // Assumes the nav host's first child fragment is the AddContactFragment; the cast
            // throws if it is anything else.
            val frag =
                (supportFragmentManager.findFragmentById(ViewIds.navHostFragmentContacts)!!.childFragmentManager.fragments.get(
                    0
                ) as AddContactFragment)
            frag.showCancelConfirmDialog()
        } else if (navHostFragment.currentDestination?.id == R.id.contactListFragment && comingFromRegister) {
            launchEcgList()
        } else {
            triggerBackPress()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeApplier.apply(this)
        setContentView(R.layout.activity_contacts_base)
        // Defaults to false when the extra is absent, so back from the contact list then uses
        // default handling.
        comingFromRegister = intent.getBooleanExtra("isComingFromRegister", false)
    }
    
    private fun launchEcgList() {
        Intent(
            this@ContactsBaseActivity,
            EcgListActivity::class.java
        ).apply {
            // Clearing the task leaves the ECG list as the task's only activity, removing this
            // screen and everything below it.
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("doResumeUsbReader", true)
            putExtra("doUploadPendingECGs", true)
            startActivity(this)
        }
    }
}
