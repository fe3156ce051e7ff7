/*
 * Hosts the login navigation graph and adds activity-level behavior around it. Each resume asks
 * Firebase for the instance token and stores it in preferences. Back presses are handled per
 * current navigation destination: some screens close the activity, some ignore Back, and the OTP
 * verification screen resets its resend button before the normal back step. Fragments read the
 * disableLogout intent extra through isLogoutDisabled.
 */
package com.norvatra.clinics.doctor.activities.login

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.norvatra.clinics.doctor.R

import app.resources.ViewIds
import d6.BaseActivity2
import t6.PreferenceStore

class LoginActivity : BaseActivity2() {
    /**
     * Set once from the launching intent, false when the extra is absent.
     */
    private var disableLogout: Boolean = false
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_login)
        disableLogout = intent.getBooleanExtra("disableLogout", false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the stored token is refreshed whenever the user returns.
        refreshFcmToken()
    }

    private fun refreshFcmToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task: Task<InstanceIdResult> -> onFcmTokenResult(task) })
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentById(ViewIds.navHostFragment)
        val navController = fragment!!.findNavController()
        val currentDestinationId = navController.currentDestination?.id
        var isIgnoredAction = false
        when (currentDestinationId) {
            // This branch leaves isIgnoredAction false, so the normal back navigation still runs
            // after the reset.
            R.id.verifyOTP -> {
                val navHostFragment = supportFragmentManager.findFragmentById(ViewIds.navHostFragment)!!
                // Assumes the first child fragment of the nav host is the VerifyOTPFragment on
                // screen.
                val currentFragment = navHostFragment.childFragmentManager.fragments[0]
                (currentFragment as VerifyOTPFragment).resetResendButton()
            }
            // These destinations end the activity itself instead of popping the graph.
            R.id.loginUsingOTP, R.id.centerSelectionFragment, R.id.newClinicIntroFragment -> {
                finish()
                isIgnoredAction = true
            }
            // Back is swallowed on these screens.
            R.id.addContactsIntroFragment,  R.id.clinicVerificationFragment -> isIgnoredAction = true
        }
        if (!isIgnoredAction)
            super.onBackPressed()
    }

    companion object {
        private fun onFcmTokenResult(task: Task<InstanceIdResult>) {
            // A failed lookup keeps whatever token was stored before.
            if (!task.isSuccessful)
                return
            val result = task.result
            val fcmToken: String? = result?.token
            PreferenceStore.putString("FCM_ID", fcmToken!!)
            // The sync marker is removed after each store, so it no longer stands for the earlier
            // token.
            PreferenceStore.remove("FCM_ID_SYNCED")
        }
    }

    fun isLogoutDisabled(): Boolean {
        return  disableLogout
    }

}
