/*
 * Full-screen alert, shown over the lock screen, that displays a high-risk notification's title
 * and message taken from intent extras. Pressing the action button cancels the notification by its
 * id, logs a Firebase click event, opens the ECG or echo details screen chosen by the case type
 * extra, flushes AnalyticsTracker and finishes; a back press only flushes and finishes.
 */
package com.norvatra.clinics.doctor.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import app.support.AnalyticsTracker
import app.resources.ViewIds
import app.support.showOnLockScreen
import com.google.firebase.analytics.FirebaseAnalytics
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity

class HighRiskNotificationActivity : Activity() {

    /**
     * Cancels the posted notification whose id is the receiver Int, using a null tag.
     */
    private fun Int.cancelNotification() {
        val notificationManager = NotificationManagerCompat.from(this@HighRiskNotificationActivity)
        notificationManager.cancel(null, this)
    }

    override fun onBackPressed() {
        AnalyticsTracker.flush()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_high_risk_notification)
        showOnLockScreen()
        AnalyticsTracker.setup(this)
        AnalyticsTracker.setScreen(3)

        // The safe call makes id nullable, and a missing extra yields 0, so cancel(null, 0) is
        // still called when the button is pressed.
        val id = intent?.getIntExtra("NOTIFICATION_ID", 0)
        val ecgId = intent.getStringExtra("KEY_ECGID")
        val caseType = intent.getStringExtra("CASE TYPE")

        findViewById<TextView>(ViewIds.notificationTitle).text =
            intent.getStringExtra("NOTIFICATION TITLE")
        findViewById<TextView>(ViewIds.notificationMessage).text =
            intent.getStringExtra("NOTIFICATION MESSAGE")
        findViewById<Button>(ViewIds.takeActionButton).setOnClickListener {
            id?.run {
                cancelNotification()
            }
            val firebaseAnalytics =
                FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                "TakeActionButton"
            )
            firebaseAnalytics.logEvent(
                "take_action_button_click",
                bundle
            )
            // The comparison is case-sensitive, and a null caseType matches neither branch. Each
            // branch assigns the new Intent to the activity's own intent property and ends with
            // putExtra, which returns that Intent, so detailIntent holds it. For ECHO, the ecgId
            // travels under KEY_ECHO instead of inside an Ecg bundle.
            val detailIntent = if (caseType.equals("RESTING", false)) {
                intent = Intent(this, EcgDetailActivity::class.java)
                val ecg = Ecg()
                ecg.ecgid = ecgId
                val bun = Bundle()
                bun.putParcelable("KEY_ECG", ecg)
                intent.putExtra("KEY_ECG_BUNDLE", bun)
            } else if (caseType.equals("ECHO", false)) {
                intent = Intent(this, EchoDetailsActivity::class.java)
                intent.putExtra("KEY_ECHO", ecgId)
            } else {
                null
            }
            detailIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Unknown case types have no detail screen to open
            detailIntent?.let { startActivity(it) }
            AnalyticsTracker.flush()
            finish()
        }
    }
}
