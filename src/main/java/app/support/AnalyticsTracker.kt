package app.support

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.application.BelraVexApplication

/**
 * The app's one analytics entry: every event goes to Firebase Analytics under its name.
 * Event names come from string resources; values ride in the bundle.
 */
class AnalyticsTracker private constructor() {

    private val analytics: FirebaseAnalytics
        get() = BelraVexApplication.analytics ?: FirebaseAnalytics.getInstance(BelraVexApplication.instance)

    fun logEvent(name: String) = logEvent(name, null)

    fun logEvent(name: String, params: Bundle?) {
        analytics.logEvent(eventName(name), params)
    }

    fun trackEvent(name: String) = logEvent(name)

    fun log(name: String) = logEvent(name)

    /** Logs the event with the signed-in doctor and centre, when there is one. */
    fun logEventWithUser(name: String) {
        val user = SessionPrefs.getUser()
        val params = Bundle()
        user?.doctorId?.let { params.putString("doctorId", it) }
        user?.centerId?.let { params.putString("centerId", it.toString()) }
        logEvent(name, params)
    }

    fun logTimedEvent(elapsedMillis: Long, name: String) {
        val params = Bundle()
        params.putLong("elapsedMillis", elapsedMillis)
        logEvent(name, params)
    }

    fun logSession(elapsedMillis: Long, batteryDrain: Int, signalStrength: Int, name: String) {
        val params = Bundle()
        params.putLong("elapsedMillis", elapsedMillis)
        params.putInt("batteryDrain", batteryDrain)
        params.putInt("signalStrength", signalStrength)
        logEvent(name, params)
    }

    fun trackNotificationIgnored() = logEvent("notification_ignored")

    /** Firebase takes names of letters, digits and underscores, up to 40 characters. */
    private fun eventName(name: String): String =
        name.replace(Regex("[^A-Za-z0-9_]"), "_").take(40)

    companion object {
        @JvmField
        val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = instance

        /** A screen opened from a notification. */
        @JvmStatic
        fun onNotificationOpened() = instance.logEvent("notification_opened")

        /** Push and alert callers: Firebase needs no set-up or flushing beyond the application's. */
        @JvmStatic
        fun initialize(context: android.content.Context) {}

        @JvmStatic
        fun setup(activity: android.app.Activity) {}

        @JvmStatic
        fun flush() {}

        /** Events and screens these callers name by number. */
        @JvmStatic
        fun trackEvent(code: Int) = instance.logEvent("event_$code")

        @JvmStatic
        fun setScreen(code: Int) = instance.logEvent("screen_$code")
    }
}
