package app.ecg

import com.google.firebase.analytics.FirebaseAnalytics

/** The host application's analytics, set through BelravexManager.setAnalytics. */
object AnalyticsHolder {
    var analytics: FirebaseAnalytics? = null
}
