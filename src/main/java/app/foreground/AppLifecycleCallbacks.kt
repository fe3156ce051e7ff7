package app.foreground

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Counts started activities: the first start after none brings the app to the foreground; the
 * UI-hidden memory signal (all screens gone from view) sends it to the background. Also keeps
 * the activity in front, for work that has only the Application at hand (NetworkClient's
 * relogin dialog).
 */
class AppLifecycleCallbacks(private val listener: AppStateListener) :
    Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private var startedActivities = 0
    private var inBackground = true

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (inBackground) {
            inBackground = false
            listener.onAppForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0) startedActivities--
    }

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !inBackground) {
            inBackground = true
            listener.onAppBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }
    override fun onConfigurationChanged(newConfig: Configuration) {}
    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}

    companion object {
        private var resumed: WeakReference<Activity>? = null

        /** The activity last resumed, while it is alive and not finishing; else null. */
        @JvmStatic
        fun currentActivity(): Activity? = resumed?.get()?.takeUnless { it.isFinishing }
    }
}
