/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging for the doctor app and
 * turns clinical case events into notifications or screens. onMessageReceived drops messages from
 * any other origin, maps the payload to a category and case type, and builds an intent for the ECG
 * or echo detail screen. A case-arrival message passes through the user's case-arrival preference
 * before showNotification runs. A critical resting diagnosis goes to showHighRiskAlert, which
 * starts the alert activity directly or posts a full-screen call-style notification. Both
 * notification paths recreate the same high-importance channel, and every handled message also
 * ends in an in-app broadcast.
 */
package com.norvatra.clinics.doctor.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.support.AnalyticsTracker
import app.constants.CenterType
import app.prefs.SessionPrefs
import app.support.BroadcastData
import app.support.DateUtil
import app.support.ReportSharer
import app.support.SampleReportSender
import upload.FullScreenIntentPermission
import app.upload.NotificationCategory
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.LocalizedMessageCollection
import com.norvatra.clinics.doctor.bean.NotificationData
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.receiver.NotificationReceiver
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.HighRiskNotificationActivity
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity

class FcmMessagingService : FirebaseMessagingService() {
    private val channelId = "belravex-notification"
    private val channelName = "BelraVex Channel"
    /**
     * The request code is the current time cut to an Int, so broadcasts built in different
     * milliseconds get separate PendingIntent slots instead of overwriting each other's extras
     * through FLAG_UPDATE_CURRENT.
     */
    private val createBroadcastPendingIntent: (Intent) -> PendingIntent = { intent ->
        PendingIntent.getBroadcast(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }



    // Only the first entry of the running process list is inspected.
    private fun isAppInForeground(context: Context, packageName: String) = (context.getSystemService(
        Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses?.firstOrNull()?.let {
        it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                it.processName == packageName
    } ?: false


    public override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The stored token and both sync flags change only when a non-empty token differs from the
        // saved one. Clearing the flags marks the new token as not yet synced.
        if (token.isNotEmpty()) {
            val storedToken = SessionPrefs.getPreference("FCM_ID")
            if (storedToken.isNullOrEmpty() || storedToken != token) {
                SessionPrefs.putString("FCM_ID", token)
                SessionPrefs.removePreference("FCM_ID_SYNCED")
                SessionPrefs.putBoolean("FCM_ID_SYNCED_TO_ZOHO", false)

                val user = SessionPrefs.loadUser(this)
                if (user != null) {
                    val context = this
                    // Registration is posted to the main thread's looper and happens only when a
                    // user is saved in session prefs; with no user, the token is stored and
                    // nothing is sent.
                    Handler(Looper.getMainLooper()).post {
                        ReportSharer.registerFcmToken(token, context, user, null)
                    }
                }
            }
        }
    }

    private fun shouldShowNotification(type: String?): Boolean {
        val caseArrivalSetting = SessionPrefs.getCaseArrival()
        return when {
            // NONE suppresses all case-arrival notifications and ALL shows every one. Any other
            // setting shows only its case type: ECG for a RESTING case, ECHO for an ECHO one.
            caseArrivalSetting.equals("NONE") -> false
            // Example: with the setting "ECG", a RESTING case compares "ECG" and is shown, while
            // an ECHO case compares "ECHO" against "ECG" and is hidden.
            caseArrivalSetting.equals("ALL") -> true
            else -> {caseArrivalSetting.equals(if (type == "RESTING") "ECG" else type)}
        }
    }

    private fun showFullScreenHighRiskNotification(intentFullscreen: Intent, intent: Intent, notificationTitle: String?, notificationId: Int, notificationMessage: String?) {
        AnalyticsTracker.initialize(this)
        // The tracker is initialized here, right before the event is recorded, because this runs
        // inside the messaging service.
        AnalyticsTracker.trackEvent(3)
        
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
            // On Android 14 and later, whether full-screen intents are allowed is checked on every
            // alert and saved as the ALLOWED or DENIED enum name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val isAllowedFSI = notificationManager.canUseFullScreenIntent()
                SessionPrefs.putString(
                    "is_FSI_allowed",
                    if (isAllowedFSI) FullScreenIntentPermission.ALLOWED.name else FullScreenIntentPermission.DENIED.name
                )
            }
        }
        // One broadcast intent serves as both the IGNORE button and the delete intent. It carries
        // the same id passed to notify, so the receiver gets the id of the notification being
        // dismissed.
        val ignoreReceiverIntent = Intent(this, NotificationReceiver::class.java).apply {

            putExtra(
                "NOTIFICATION_ID",
                notificationId
            )
            action = "IGNORE"
        }
        intent.apply {
            putExtra(
                "NOTIFICATION_ID",
                notificationId
            )
            // The detail intent is changed in place. It gets the notification id and CLEAR_TOP, so
            // an existing copy of the detail screen in the task is reused rather than stacked.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // Tapping the body and TAKE ACTION both open the detail intent through a back stack, the
        // full-screen intent opens the high-risk activity, and IGNORE or dismissal sends the
        // receiver broadcast.
        val notification =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.favion)
                .setContentTitle(notificationTitle)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .setContentIntent(createActivityPendingIntent(intent))
                .setFullScreenIntent(createActivityPendingIntent(intentFullscreen), true)
                .addAction(
                    R.drawable.favion,
                    "IGNORE",
                    createBroadcastPendingIntent(ignoreReceiverIntent)
                )
                .addAction(
                    R.drawable.favion,
                    "TAKE ACTION",
                    createActivityPendingIntent(intent)
                )
                .setDeleteIntent(createDeleteIntent(ignoreReceiverIntent))
                .setOngoing(true)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(notificationMessage)
                )

        notification.build().flags = NotificationCompat.FLAG_AUTO_CANCEL
        notificationManager.notify(notificationId, notification.build())
    }

    private fun createActivityPendingIntent(intent: Intent): PendingIntent? {
        TaskStackBuilder.create(this)
        // addNextIntentWithParentStack puts the target activity's declared parent under it, so
        // Back from the opened screen leads into the app rather than out of it.
        return TaskStackBuilder.create(this).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(
                System.currentTimeMillis().toInt(),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    private fun createDeleteIntent(ignoreReceiverIntent: Intent): PendingIntent {
        return PendingIntent.getBroadcast(
            this,
            System.currentTimeMillis().toInt(),
            ignoreReceiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun showHighRiskAlert(intentFullscreen: Intent, intent: Intent, notificationTitle: String?, notificationId: Int, notificationMessage: String?) {


        // A full-screen notification is used only on API 28 and above while the app is not in the
        // foreground. In every other case the high-risk activity starts at once, and no
        // notification is posted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && !isAppInForeground(this, packageName)) {
            showFullScreenHighRiskNotification(intentFullscreen, intent, notificationTitle, notificationId, notificationMessage)
        } else {
            startActivity(intentFullscreen)
        }
    }

    /**
     * Messages are handled only when the origin field is exactly "NORVATRA"; anything else is
     * dropped before any parsing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)


        val data = remoteMessage.data
        // The check is exact and case-sensitive, and a missing key counts as a mismatch.
        if (data["origin"] != "NORVATRA") {
            return
        }

        // Default text used when there is no message key or the localized lookup returns null.
        var message: String = getString(R.string.text_diagnosed_ecg)
        val ecgId = data["ecgid"]
        val messageKey = data["message"]
        val patientId = data["patientId"]
        val centerName = data["centerName"]
        val notificationCategoryKey = data["notificationCategory"]
        val diagnosis = data["diagnosis"]
        val acquired = data["acquired"]
        val notificationTitle = data["title"]
        val caseType = data["type"]
        val isStemiCritical = data["isStemiCritical"]

        var notificationCategory: NotificationCategory? = null
        if (notificationCategoryKey != null) {
            val notificationCategories = NotificationCategory.values()
            // The category must match an enum constant name exactly; an unknown or misspelled
            // value leaves the category null.
            val matchingCategories = notificationCategories.filter { it.name == notificationCategoryKey }
            notificationCategory = matchingCategories.firstOrNull()
        }

        // A message is dropped only when both the category and the case type are missing; either
        // one alone lets it continue.
        if (notificationCategory == null && caseType.isNullOrEmpty()) return

        if (!messageKey.isNullOrEmpty()) {
            val notificationData = NotificationData(
                messageKey,
                patientId,
                centerName,
                diagnosis,
                acquired,
                notificationCategory,
                caseType
            )
            message = LocalizedMessageCollection.getLocalizedNotificationMessage(this, notificationData) ?: message
        }

        val currentNotificationTitle =
            if (notificationTitle.isNullOrEmpty()) getString(R.string.app_name) else notificationTitle
        val user = SessionPrefs.getUser()
        // String?.equals is false for a null user type, so a missing user counts as a non-hub
        // center and still gets the PDF report for diagnoses.
        if (!user?.type.equals(CenterType.NETWORK_HUB.name) && notificationCategory == NotificationCategory.ECG_DIAGNOSIS) {
            sendPdfReport(ecgId,patientId,acquired,diagnosis)
        }
        val mainActivityIntent: Intent
        // Both comparisons are case-sensitive. Any case type other than exactly RESTING or ECHO
        // returns here, before any notification or broadcast.
        when {
            caseType.equals("RESTING", false) -> {
                mainActivityIntent = Intent(this, EcgDetailActivity::class.java)
                val ecg = Ecg(null).apply { this.ecgid = ecgId }
                mainActivityIntent.putExtra("KEY_ECG_BUNDLE", Bundle().apply { putParcelable("KEY_ECG", ecg) })
            }
            caseType.equals("ECHO", false) -> {
                mainActivityIntent = Intent(this, EchoDetailsActivity::class.java)
                mainActivityIntent.putExtra("KEY_ECHO", ecgId)
            }
            else -> return
        }
        // Milliseconds cut to an Int become the id shared by notify, the receiver intent and the
        // alert activity extras.
        val notificationId = System.currentTimeMillis().toInt()

        // Categories other than CASE_ARRIVAL and ECG_DIAGNOSIS, including a null category, show
        // nothing but still reach the broadcast below.
        if (notificationCategory == NotificationCategory.CASE_ARRIVAL) {
            if (shouldShowNotification(caseType)) {
                showNotification(
                    mainActivityIntent,
                    currentNotificationTitle,
                    message,
                    notificationId
                )
            }
        }
        else if (notificationCategory == NotificationCategory.ECG_DIAGNOSIS) {
            // Only the exact lowercase string "true" on a RESTING case counts as critical; "TRUE"
            // or a missing flag falls through to a normal notification.
            if (caseType.equals("RESTING", false) && !isStemiCritical.isNullOrEmpty() && isStemiCritical == "true") {
                val highRiskMessage =
                    "Patient ID ${patientId ?: "---"} from $centerName"
                val highRiskTitle = getString(R.string.text_high_risk_ecg_received)
                val intent = Intent(this@FcmMessagingService, HighRiskNotificationActivity::class.java).apply {
                    putExtra("KEY_ECGID", ecgId)
                    putExtra("NOTIFICATION MESSAGE", highRiskMessage)
                    putExtra("NOTIFICATION TITLE", highRiskTitle)
                    putExtra("NOTIFICATION_ID", notificationId)
                    // NEW_TASK is required here because showHighRiskAlert may call startActivity
                    // from the service context, which has no activity task of its own.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("CASE TYPE", caseType)
                }
                showHighRiskAlert(intent, mainActivityIntent, highRiskTitle, notificationId, highRiskMessage)
            } else {
                showNotification(
                    mainActivityIntent,
                    currentNotificationTitle,
                    message,
                    notificationId
                )
            }
        }

        val intent = Intent("KEY_NEW_ECG_ARRIVED").apply {
            putExtra("ecgId", ecgId)
        }
        // Sent for every message that gets this far, even when the case-arrival preference
        // suppressed the notification.
        sendBroadcast(intent)
    }

    private fun sendPdfReport(ecgId: String?, patientId: String?, acquired: String?, diagnosis: String?) {
        val shouldSendForHub: Boolean =
            SessionPrefs.findBroadcastSettings()?.reportSharingOn == 1
        if (shouldSendForHub) {
            // The acquired timestamp is formatted by DateUtil before queuing, and the report is
            // requested as a PDF.
            SampleReportSender(this).enqueueDownload(
                BroadcastData(ecgId, patientId, null,
                    ReportUrlType.PDF, false,
                    DateUtil.formatTimestamp(acquired), diagnosis, null, null)
            )
        }
    }

    private fun showNotification(intent: Intent, notificationTitle: String?, message: String, notificationId: Int) {

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created again on each call; both notification paths use the same id and
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The pending intent opens the case detail screen with its parent stack, like the
        // high-risk path does.
        val mPendingIntent = createActivityPendingIntent(intent)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.favion)
            .setContentTitle(notificationTitle)
            .setContentText(message)
            .setContentIntent(mPendingIntent)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
        builder.build().flags = NotificationCompat.FLAG_AUTO_CANCEL
        notificationManager.notify(notificationId, builder.build())
    }
}
