/*
 * Handles an "IGNORE" notification action: it records the ignore with the analytics tracker, then
 * cancels the untagged notification whose id came in the NOTIFICATION_ID extra.
 */
package com.norvatra.clinics.doctor.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import app.support.AnalyticsTracker

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra reads as 0, and a null intent makes this null.
        val notificationId = intent?.getIntExtra("NOTIFICATION_ID", 0)
        if (intent?.action == "IGNORE") {
            AnalyticsTracker.instance.trackNotificationIgnored()
            if (context != null) {
                NotificationManagerCompat.from(context)?.apply {
                    cancel(null, notificationId!!)
                }
            }
        }
    }
}
