/*
 * Application entry point that keeps process-wide state in its companion and sets up app-wide
 * services at startup. onCreate stores the instance first, reads the Android ID and registers
 * lifecycle callbacks that report foreground and background changes back through AppStateListener.
 * It then initialises the database, analytics, preferences, services, messaging and file cleanup.
 * The companion flags are plain static fields, and isExternalIntentPending and the six setters
 * from setDownloading onward all write the same loggedIn field as isLoggedIn.
 */
package com.norvatra.clinics.doctor.application

import android.content.Context
import android.provider.Settings
import app.telvodex.DatabaseProvider
import app.foreground.AppLifecycleCallbacks
import app.foreground.AppStateListener
import app.lifecycle.LifecycleApplication
import app.prefs.SessionPrefs
import app.services.ServiceInitializer
import app.support.FileCleanupScheduler
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.norvatra.clinics.doctor.BuildConfig
import com.norvatra.clinics.doctor.bean.UserBean

open class BelraVexApplication : LifecycleApplication(), AppStateListener {

    companion object {
        /**
         * Assigned from the Android ID in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var uniqueID: String
        private var active: Boolean = true
        private var inBackground: Boolean = false
        var analytics: FirebaseAnalytics? = null
            private set

        private var loggedIn: Boolean = false

        private var dataSyncing: Boolean = false

        /**
         * Assigned in onCreate, so getAppContext and getContext throw if they are called earlier.
         */
        lateinit var instance: BelraVexApplication

        var isActive: Boolean
            get() = active
            set(value) {
                active = value
            }

        var isInBackground: Boolean
            get() = inBackground
            set(value) {
                inBackground = value
            }

        var isLoggedIn: Boolean
            get() = loggedIn
            set(value) {
                loggedIn = value
            }

        var isDataSyncing: Boolean
            get() = dataSyncing
            set(value) {
                dataSyncing = value
            }

        /** The build number the login calls send (buildNo). */
        @JvmStatic
        fun getBuildNumber(): String = BuildConfig.VERSION_CODE.toString()

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        @JvmStatic
        fun setAppStarted(isAppStarted: Boolean) = LifecycleApplication.setAppStarted(isAppStarted)

        /**
         * A screen is handing over to another app (share, print, picker, browser, dialer...).
         * While set, coming back from the background does not restart the capture screen: it is
         * the same flag as isLoggedIn, which SessionAwareActivity.onSessionChecked reads.
         */
        var isExternalIntentPending: Boolean
            get() = loggedIn
            set(value) {
                loggedIn = value
            }

        /**
         * Like the setters below it, this writes loggedIn. Calling any of them with false
         * therefore also makes isLoggedIn and isExternalIntentPending false.
         */
        @JvmStatic
        fun setDownloading(value: Boolean) { loggedIn = value }

        @JvmStatic
        fun setExpectingResult(value: Boolean) { loggedIn = value }

        @JvmStatic
        fun setExternalIntentLaunching(value: Boolean) { loggedIn = value }

        @JvmStatic
        fun setExpectingExternalLink(value: Boolean) { loggedIn = value }

        @JvmStatic
        fun setSharingInProgress(value: Boolean) { loggedIn = value }

        @JvmStatic
        fun setBuyPaperClicked(value: Boolean) { loggedIn = value }
    }

    /**
     * Read from SessionPrefs when the application object is constructed, which happens before
     * onCreate calls SessionPrefs.initUserPrefs.
     */
    private val user: UserBean? = SessionPrefs.getUser()

    private fun getAndroidId(): String =
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

    private fun registerLifecycleCallbacks() {
        // One AppLifecycleCallbacks object receives both activity and component callbacks, with
        // this as the listener whose onAppForeground and onAppBackground set inBackground.
        val cycleObserver = AppLifecycleCallbacks(this)
        registerActivityLifecycleCallbacks(cycleObserver)
        registerComponentCallbacks(cycleObserver)
    }

    override fun onAppForeground() {
        inBackground = false
    }

    override fun onAppBackground() {
        inBackground = true
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the rest of setup so that getAppContext and getContext already work during
        // it.
        instance = this
        //to fetch device id
        uniqueID = getAndroidId()

        registerLifecycleCallbacks()

        // Constructed only for its effect; the instance is not kept.
        DatabaseProvider(this)
        analytics = FirebaseAnalytics.getInstance(this)
        SessionPrefs.initUserPrefs(this)
        SessionPrefs.initBroadcastPrefs(this)
        ServiceInitializer.initialize(this)
        FirebaseMessaging.getInstance().setAutoInitEnabled(true)
        FileCleanupScheduler(applicationContext).schedule()
    }
}
