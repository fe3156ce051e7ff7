/*
 * Hosts the login screens and decides, per current navigation destination, how the back button
 * behaves: it closes the activity, ignores the press, or stops the OTP countdown and then passes
 * the press on through triggerBackPress. Two intent extras are read once in onCreate; one gates
 * showOnLockScreen on each resume and the other is exposed through isLogoutDisabled. Each onResume
 * also asks Firebase Messaging for a token asynchronously, and on success stores it in
 * SessionPrefs.
 */
package com.norvatra.clinics.doctor.ui.login

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.navigation.fragment.findNavController

import app.ecg3.SessionAwareActivity
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.showOnLockScreen
import app.support.triggerBackPress

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.norvatra.clinics.doctor.R

class LoginActivity : SessionAwareActivity() {

    private var wakeUpScreen = false
    private var logoutDisabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        logoutDisabled = intent.getBooleanExtra("disableLogout", false)
        wakeUpScreen = intent.getBooleanExtra("shouldWakeUpScreen", false)

    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(ViewIds.NAV_HOST_FRAGMENT)
        // The non-null assertion throws if no fragment is attached under the navigation host id.
        val id: Int? = currentFragment!!.findNavController().currentDestination?.id
        when(id) {
            R.id.verifyOTP -> {
                // Takes the first child fragment of the navigation host and casts it, so this
                // branch depends on VerifyOTPFragment being that first child.
                val verifyOTPFragment = supportFragmentManager
                        .findFragmentById(ViewIds.NAV_HOST_FRAGMENT)
                        ?.childFragmentManager?.fragments
                        ?.get(0) as VerifyOTPFragment
                // Unlike the branches below, this one does not return, so after the countdown
                // stops the press still reaches triggerBackPress.
                verifyOTPFragment.stopCountdown()
            }
            R.id.newClinicIntroFragment -> {
                finish()
                return
            }
            // Back presses on these two destinations are swallowed entirely.
            R.id.addContactsIntroFragment -> return
            R.id.clinicVerificationFragment -> return
            R.id.centerSelectionFragment -> { finish(); return }
            R.id.loginUsingOTP -> { finish(); return }
        }
        triggerBackPress()
    }

    override fun onSessionChecked(isUserActive: Boolean?) {
        // Only an explicit true picks landscape; false and null both fall back to sensor
        // orientation.
        requestedOrientation = if (isUserActive == true) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        super.onSessionChecked(isUserActive)
    }

    override fun onResume() {
        super.onResume()
        fetchFcmToken()
        if (wakeUpScreen) {
            showOnLockScreen()
        }
    }

    private fun storeFcmToken(task: Task<String>) {
        // A failed task leaves both stored preferences untouched.
        if (!task.isSuccessful) {
            return
        }
        val fcmId = task.result as String
        SessionPrefs.putString("FCM_ID", fcmId)
        // The sync flag is cleared on every successful write, even when the token is unchanged.
        SessionPrefs.removePreference("FCM_ID_SYNCED")
    }

    private fun fetchFcmToken() {
        // The listener runs later, so the resume does not wait for the token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> storeFcmToken(task) }
    }

    fun isLogoutDisabled() = logoutDisabled

}
