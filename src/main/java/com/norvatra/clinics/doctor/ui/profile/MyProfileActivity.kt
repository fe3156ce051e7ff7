/*
 * Shows the profile layout and offers two ways to reach support. Both set BelraVexApplication's
 * external-intent flag before handing off to another app. If no dialer exists, the dial path
 * clears the flag again; if no email app exists, the email path shows a toast instead.
 */
package com.norvatra.clinics.doctor.ui.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication

/**
 * Hosts ProfileFragment (nav graph navigation_profile) for the case list's profile button, and
 * reaches support by phone or email for it and its ContactSupportDialog.
 */
class MyProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
    }

    fun callSupport() {
        BelraVexApplication.setExternalIntentLaunching(true)
        try {
            // ACTION_DIAL only fills the dialer with the number, so no call permission is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${getString(R.string.call_support_phone_number)}")))
        } catch (e: ActivityNotFoundException) {
            BelraVexApplication.setExternalIntentLaunching(false)
        }
    }

    fun sendSupportMessage(message: String) {
        // The message becomes the subject line and the body is left empty.
        sendSupportEmail(message, "")
    }

    fun sendSupportEmail(subjectLine: String, message: String) {
        BelraVexApplication.setExternalIntentLaunching(true)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(
            "mailto:${getString(R.string.norvatra_support_email)}?subject=${Uri.encode(subjectLine)}&body=${Uri.encode(message)}"))
        try {
            startActivity(Intent.createChooser(intent, "Send email using.."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.error_no_email_client_found), Toast.LENGTH_SHORT).show()
        }
    }
}
