package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.prefs2.PrintPreferences
import com.norvatra.vcardiasdk.application.VCAppLifeCycleObserver

open class LifecycleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs once per process, so the observer is registered once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            VCAppLifeCycleObserver(
                applicationContext
            )
        )
        if ((this as Context) is Activity) {
            throw IllegalArgumentException("The argument should be the application context!")
        }
        // Only filled when empty, so a value already assigned in this process is kept. Its own
        // file, apart from the session's "userData" that logout clears.
        if (PrintPreferences.prefs == null) {
            PrintPreferences.prefs =
                getSharedPreferences("printPreferences", MODE_PRIVATE)
        }
    }

    /**
     * Process-wide flags. Nothing here updates them; callers keep them current through the
     * setters.
     */
    companion object {
        var isAppVisible: Boolean = false
            private set
        private var isAppStarted: Boolean = false
        var isDemoRunning: Boolean = false
            private set

        fun setAppStarted(isAppStarted: Boolean) {
            this.isAppStarted = isAppStarted
        }

        fun setAppVisible(isAppVisible: Boolean) {
            this.isAppVisible = isAppVisible
        }

        /**
         * Set while a capture screen plays the bundled demo recording instead of the box's frames.
         */
        fun setDemoRunning(isDemoRunning: Boolean) {
            this.isDemoRunning = isDemoRunning
        }

    }
}
