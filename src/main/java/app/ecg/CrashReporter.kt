package app.ecg

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The host application's crash reporter, set through BelravexManager.setCrashlytics. */
object CrashReporter {
    var crashlytics: FirebaseCrashlytics? = null
}
