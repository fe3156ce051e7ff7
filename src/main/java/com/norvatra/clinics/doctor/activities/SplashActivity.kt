/*
 * Decides at startup whether to run an in-app update, show the login button, fetch the user's
 * profile, or open the ECG case list. onCreate starts the check through AppUpdateHelper, which is
 * given three lambdas: the first requests version details from the server, the second goes
 * straight to routing, and the third shows an error snackbar. Network replies come back through
 * the CallBack methods and are dispatched on the action id passed with each request; the version
 * reply fills appUpdateData and leads to checkUpdateState. proceedToNextScreen reads the saved
 * user from SessionPrefs and picks one of three outcomes.
 */
package com.norvatra.clinics.doctor.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import com.norvatra.clinics.doctor.bean.AppUpdateData
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils
import app.ecg3.SessionAwareActivity
import app.resources.ViewIds
import app.support.AnalyticsTracker
import app.support.ScreenHelper
import app.support.AppUpdateHelper
import app.prefs.SessionPrefs
import upload.PendingEcgUploader
import java.util.Locale

class SplashActivity : SessionAwareActivity(), CallBack {

    /**
     * Set only by a successful version reply; checkUpdateState reads its type string to choose the
     * update mode.
     */
    private var appUpdateData: AppUpdateData? = null
    /**
     * Created once in startUpdateFlow and reused, so onResume and the update starters all work
     * with the same helper and its appUpdateInfo.
     */
    private var updateManager: AppUpdateHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.applyTheme(this)
        setContentView(R.layout.activity_splash_screen)
        startUpdateFlow()
        findViewById<Button>(ViewIds.loginButton).setOnClickListener { onLoginClick() }
        findViewById<Button>(ViewIds.howItWorksButton).setOnClickListener { onHowItWorksClick() }
        findViewById<Button>(ViewIds.retryButton).setOnClickListener { onRetryClick() }
    }

    private fun startUpdateFlow() {
        // The loading layout stays visible until a callback or a network reply hides it.
        showLoading()
        if (updateManager == null) {
            updateManager = AppUpdateHelper(this)
        }
        // In the first lambda the path ends with the available version code, so a code of 42 gives
        // "mobile/app/BORON/version/42"; the reply arrives in successResponse or failureResponse
        // under 560009.
        updateManager?.checkForUpdate(
            {
                // Fetch the version details for the available version code from the server
                NetworkClient.getMethod(
                    this@SplashActivity, this@SplashActivity,
                    "mobile/app/BORON/version/${updateManager!!.appUpdateInfo!!.availableVersionCode()}",
                    560009, null,
                    AppUpdateData::class.java
                )
            },
            {
                // The second lambda skips the version request and routes at once.
                proceedToNextScreen()
            },
            {
                // Show the installation error with a retry action
                hideLoading()
                val error_msg = resources.getString(R.string.text_app_update_installation_error)
                // On the white background, showErrorSnackbar forces the text to black so it stays
                // readable.
                showErrorSnackbar(error_msg, ContextCompat.getColor(this, R.color.white))
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; onCreate has always called startUpdateFlow by then, so
        // updateManager is already set.
        updateManager?.checkDownloadedUpdate()
    }

    private fun proceedToNextScreen() {
        hideLoading()
        // With no token the login button is shown; a token without a doctorId fetches the profile;
        // with both present the case list opens.
        val u = SessionPrefs.user
        val token = u?.token
        if (token.isNullOrEmpty()) {
            findViewById<Button>(ViewIds.loginButton).visibility = View.VISIBLE
            // Without a token the open event goes through logEventWithUser, and pending ECG
            // uploads are still started from the application context.
            AnalyticsTracker.instance.logEventWithUser(getString(R.string.app_open_event))
            PendingEcgUploader.uploadPending(applicationContext)
        } else {
            // u is non-null here, because a null user gives a null token and takes the first
            // branch.
            val doctorId = u?.doctorId
            if (doctorId.isNullOrEmpty()) {
                fetchUserInfo()
            } else {
                AnalyticsTracker.instance.logEvent(getString(R.string.app_open_event))
                findViewById<Button>(ViewIds.loginButton).visibility = View.GONE
                // The case list opens whether or not a USB reader is attached; it resumes the
                // reader.
                startActivity(Intent(this, EcgListActivity::class.java).apply {
                    putExtra("doResumeUsbReader", true)
                    putExtra("doUploadPendingECGs", true)
                })
                // Finishing keeps the splash out of the back stack, so Back from the case list
                // does not return here.
                finish()
            }
        }
    }

    private fun checkUpdateState() {
        // Any exception while reading update info or starting an update falls back to routing, so
        // startup carries on.
        try {
            // Update types: 1 = immediate, 0 = flexible
            if (appUpdateData?.type == "Immediate") {
                // A null appUpdateInfo returns without routing; the loading layout is already
                // hidden by successResponse.
                val info = updateManager?.appUpdateInfo ?: return
                if (info.isUpdateTypeAllowed(1) == true) {
                    updateManager?.startImmediateUpdate()
                } else if (info.isUpdateTypeAllowed(0) == true) {
                    updateManager?.startFlexibleUpdate()
                } else {
                    proceedToNextScreen()
                }
            } else if (appUpdateData?.type == "Flexible") {
                // "Flexible" tries only the flexible mode before routing.
                val info = updateManager?.appUpdateInfo ?: return
                if (info.isUpdateTypeAllowed(0) == true) {
                    updateManager?.startFlexibleUpdate()
                } else {
                    proceedToNextScreen()
                }
            } else {
                proceedToNextScreen()
            }
        } catch (e: Exception) {
            proceedToNextScreen()
        }
    }

    private fun onLoginClick() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        // The login screen replaces the splash, with the slide animation applied between the two.
        finish()
    }

    private fun onHowItWorksClick() {
        openVideoLink()
    }

    private fun onRetryClick() {
        // Retry is hidden while the profile request runs; failureResponse shows it again if the
        // request fails.
        findViewById<Button>(ViewIds.retryButton).visibility = View.GONE
        fetchUserInfo()
    }

    private fun openVideoLink() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(resources.getString(R.string.how_it_works_youtube_link))
        )
        // startActivity throws ActivityNotFoundException when nothing can handle the intent, so a
        // handler is checked for first.
        if (packageManager.queryIntentActivities(intent, 0).size > 0) {
            startActivity(intent)
        } else {
            Toast.makeText(
                this,
                resources.getString(R.string.no_supported_applications_installed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun fetchUserInfo() {
        showLoading()
        // The stored user is sent with the "me" request; the reply comes back under 5600020.
        NetworkClient.getMethod(
            this, this,
            "me",
            5600020,
            SessionPrefs.user,
            UserBean::class.java
        )
    }

    private fun showErrorSnackbar(message: String, color: Int) {
        val snackbar = Snackbar.make(
            findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
            message,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.view.setBackgroundColor(color)
        (snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView)
            .setTextColor(Color.BLACK)
        // The indefinite snackbar stays until its action is pressed. The label is uppercased in
        // the default locale, and pressing it dismisses the snackbar and routes onward.
        snackbar.setAction(
            getString(R.string.actionRetry).uppercase(Locale.getDefault())
        ) {
            snackbar.dismiss()
            proceedToNextScreen()
        }
        snackbar.show()
    }

    private fun showLoading() {
        findViewById<ConstraintLayout>(ViewIds.loadingLayout).setVisibility(View.VISIBLE)
    }

    private fun hideLoading() {
        // INVISIBLE keeps the layout's space, unlike GONE.
        findViewById<ConstraintLayout>(ViewIds.loadingLayout).setVisibility(View.INVISIBLE)
    }

    override fun <T> successResponse(o: T, actionId: Int, responseCode: Int) {
        // Ids other than the two below are ignored.
        when (actionId) {
            560009 -> {
                // Stored before checkUpdateState, which reads appUpdateData.
                appUpdateData = o as AppUpdateData
                hideLoading()
                checkUpdateState()
            }

            5600020 -> {
                val u = o as UserBean
                val token = u.token
                // Token and phone are saved before the doctorId check, so they are kept even when
                // login is shown next.
                SessionPrefs.putString("userToken", token!!)
                SessionPrefs.putString("userPhone", u.mobile)
                val userId = u.doctorId

                // The user must be saved before proceedToNextScreen, which reads
                // SessionPrefs.user. An unsaved doctorId would send it back to fetchUserInfo
                // again.
                if (userId.isNullOrEmpty()) {
                    // Without a doctorId the user object is not saved, and login is offered
                    // instead of routing.
                    hideLoading()
                    findViewById<Button>(ViewIds.loginButton).visibility = View.VISIBLE
                } else {
                    SessionPrefs.setUser(u)
                    proceedToNextScreen()
                }
            }
        }
    }

    override fun failureResponse(jsonResponse: String, actionId: Int, responseCode: Int) {
        // Loading is hidden for every failure, whatever the action id.
        hideLoading()
        when (actionId) {
            // A failed version lookup does not block startup; routing goes on without an update.
            560009 -> proceedToNextScreen()

            5600020 -> {
                Utils.showSnackbar(
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    Utils.getErrorMessage(jsonResponse),
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
                // Retry reruns fetchUserInfo through onRetryClick.
                findViewById<Button>(ViewIds.retryButton).visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> {
                if (resultCode != RESULT_OK) {
                    // A non-OK result for 1001 starts the immediate update again, while a non-OK
                    // result for 1002 routes onward.
                    updateManager?.startImmediateUpdate()
                }
            }

            1002 -> {
                if (resultCode != RESULT_OK) {
                    proceedToNextScreen()
                }
            }
        }
    }
}
