/*
 * Gives activities a USB device monitor that lives only between onResume and onPause, plus a
 * handler for session check results. Each resume creates a new monitor with this activity as its
 * listener, and each pause releases it. A session check that reports a login after the app was in
 * the background, while the application-wide isLoggedIn flag is false, opens
 * PatientDetailsActivity for a user with a center id.
 */
package app.ecg3

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.prefs.SessionPrefs
import app.belravex.UsbDeviceMonitor
import app.belravex.BelravexDeviceListener
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.ui.patientDetail.PatientDetailsActivity
import remote.RemoteKey

/**
 * Base activity that holds a device monitor while resumed and reacts to session checks.
 */
open class SessionAwareActivity : AppCompatActivity(), BelravexDeviceListener {
    /**
     * Read once when the activity object is constructed, so a user saved later is not seen here.
     */
    val currentUser: UserBean? = SessionPrefs.getUser()
    var connectionMonitor: UsbDeviceMonitor? = null
        private set
    var loggedIn: Boolean? = false
        private set

    override fun onPause() {
        super.onPause()
        connectionMonitor?.release()
    }

    override fun onResume() {
        super.onResume()
        connectionMonitor = UsbDeviceMonitor(this, applicationContext, this)
    }

    override fun onEvent(key: RemoteKey) {

    }

    override fun onConnectivityChanged(connected: Boolean) {

    }

    override fun onSessionChecked(isLoggedIn: Boolean?) {
        // Stores the raw result, including null, before acting on it.
        loggedIn = isLoggedIn

        if (isLoggedIn == true) {
            if (BelraVexApplication.isInBackground) {
                // The background flag is cleared first, so only the first positive check after
                // returning from the background can navigate.
                BelraVexApplication.isInBackground = false
                if (!BelraVexApplication.isLoggedIn) {
                    if (currentUser?.centerId != null && currentUser!!.centerId.toString().isNotEmpty()) {
                        val intent = Intent(this, PatientDetailsActivity::class.java)
                        // CLEAR_TOP removes activities above an existing PatientDetailsActivity in
                        // the task instead of stacking a second copy on top.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("startSource", "ecg_list_button")
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
