/*
 * Tests of FcmMessagingService, called directly with RemoteMessages and a new token as push
 * delivery would call it, after a doctor has signed in to a fresh ClinicApiStub. The push helper
 * builds each message from shared patient fields plus the test's own fields. It then waits
 * briefly, so successive notifications are not merged under one id. Assertions read the posted
 * notifications and their pending intents from Robolectric's NotificationManager shadow, sent
 * broadcasts, SessionPrefs and the stub's stored FCM tokens. The STEMI cases mark the app's
 * process as cached first, so the alert goes through the notification's full-screen intent.
 */
package jobs

import android.app.ActivityManager
import android.app.Application
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.prefs.SessionPrefs
import com.google.firebase.messaging.RemoteMessage
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.service.FcmMessagingService
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.HighRiskNotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub

/** K1-K3: FcmMessagingService handed messages and a token as Google Play's delivery would. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: ClinicApiStub
    /**
     * A getter, so each read takes the shadow of the current application's notification manager.
     */
    private val notifications: ShadowNotificationManager
        get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        stub = Stub.fresh()
        signInDoctor(stub)
    }

    private fun push(vararg data: Pair<String, String>) {
        // A new service is set up for every message.
        val service = Robolectric.setupService(FcmMessagingService::class.java)
        // The spread data comes after the shared keys, and mapOf keeps the last value for a
        // repeated key, so a test's pairs override the defaults.
        service.onMessageReceived(RemoteMessage.Builder("5001@fcm.googleapis.com")
            .setData(mapOf("origin" to "NORVATRA", "patientId" to "P-77", "centerName" to "Lotus Heart Clinic",
                "acquired" to StubState.iso(System.currentTimeMillis()), *data)).build())
        // With ids taken from the clock, two pushes in the same millisecond would share an id and
        // the second would replace the first.
        Thread.sleep(2)   // notification ids are the time in ms
    }

    private fun caseArrival(type: String, id: String) =
        push("notificationCategory" to "CASE_ARRIVAL", "type" to type, "ecgid" to id, "message" to "arrival", "title" to "New case")

    @Test
    fun k1_caseArrivalIsShownOnlyWhereTheSettingAllowsItsType() {
        // "NONE" must suppress arrivals of every type.
        SessionPrefs.setCaseArrival("NONE")
        caseArrival("RESTING", "E1001")
        caseArrival("ECHO", "E2001")
        assertTrue(notifications.allNotifications.isEmpty())

        // "ECG" lets RESTING arrivals through but not ECHO ones, so exactly one notification is
        // left.
        SessionPrefs.setCaseArrival("ECG")
        caseArrival("ECHO", "E2001")
        assertTrue(notifications.allNotifications.isEmpty())
        caseArrival("RESTING", "E1001")
        val shown = notifications.allNotifications.single()
        assertEquals("New case", shown.extras.getString(Notification.EXTRA_TITLE))
        // The text begins with the patient id from the shared message fields, then a space.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("P-77 "))
    }

    @Test
    fun k1_diagnosisNotificationOpensTheEcgDetail() {
        push("notificationCategory" to "ECG_DIAGNOSIS", "type" to "RESTING", "ecgid" to "E1001", "message" to "diagnosed",
            "diagnosis" to "Sinus rhythm", "title" to "Normal ECG")

        val shown = notifications.allNotifications.single()
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" Sinus rhythm"))
        // The last saved intent of the pending intent is the one that opens when the notification
        // is tapped.
        val open = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals(EcgDetailActivity::class.java.name, open.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("E1001", open.getBundleExtra("KEY_ECG_BUNDLE")!!.getParcelable<Ecg>("KEY_ECG")!!.ecgid)
        // Besides the notification, a broadcast must name the newly diagnosed ECG.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "KEY_NEW_ECG_ARRIVED" && it.getStringExtra("ecgId") == "E1001" })
    }

    /** The alert as the system starts it from the notification's full-screen intent (the app in the background). */
    private fun stemiAlert(): Notification {
        // Lists the app's own process as cached, so the service sees the app as being in the
        // background.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
                .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }))
        push("notificationCategory" to "ECG_DIAGNOSIS", "type" to "RESTING", "ecgid" to "E1001", "message" to "diagnosed",
            "diagnosis" to "Acute STEMI", "isStemiCritical" to "true")
        return notifications.allNotifications.single()
    }

    @Test
    fun k1_stemiCriticalRestingEcgStartsTheFullScreenAlert() {
        // The full-screen intent of the STEMI notification must lead to
        // HighRiskNotificationActivity.
        val alertIntent = shadowOf(stemiAlert().fullScreenIntent).savedIntents.last()
        assertEquals(HighRiskNotificationActivity::class.java.name, alertIntent.component!!.className)

        // The full-screen alert comes up over the lock screen (Robolectric's unlocked keyguard calls back the
        // dismiss callback, which the app leaves null as the platform allows).
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val alert = Robolectric.buildActivity(HighRiskNotificationActivity::class.java, alertIntent).setup().get()
        assertEquals(app.getString(R.string.text_high_risk_ecg_received), alert.findViewById<TextView>(R.id.notificationTitle).text.toString())
        // The message combines the shared patient id and centre name from push().
        assertEquals("Patient ID P-77 from Lotus Heart Clinic", alert.findViewById<TextView>(R.id.notificationMessage).text.toString())

        alert.findViewById<TextView>(R.id.takeActionButton).performClick()
        val detail: Intent = shadowOf(alert).nextStartedActivity
        assertEquals(EcgDetailActivity::class.java.name, detail.component!!.className)
        // Taking action opens the ECG detail and removes the alert notification.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun k2_ignoreOnTheHighRiskNotificationCancelsIt() {
        val ignore = stemiAlert().actions.first { it.title == "IGNORE" }
        // Sends the IGNORE action's pending intent as a tap would; the idle lets its receiver run.
        ignore.actionIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun k3_newTokenIsStoredAndRegisteredForTheDoctor() {
        Robolectric.setupService(FcmMessagingService::class.java).onNewToken("fcm-token-42")
        // The new token is stored locally at once.
        assertEquals("fcm-token-42", SessionPrefs.getPreference("FCM_ID"))
        // The sync flag is set once registration with the server has finished, so the stub is
        // checked only after it.
        Stub.waitUntil { SessionPrefs.getPreference("FCM_ID_SYNCED") != null }
        // The stub keeps tokens per doctor id; the signed-in doctor's entry must hold the token
        // and the OS type.
        val held = stub.state().fcmTokens["5001"]
        assertNotNull(held)
        assertEquals("fcm-token-42", held!!.get("notificationId").asString)
        assertEquals("android", held.get("ostype").asString)
    }
}
