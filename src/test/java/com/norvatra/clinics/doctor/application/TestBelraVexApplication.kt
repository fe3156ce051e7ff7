package com.norvatra.clinics.doctor.application

import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkManager
import app.prefs.SessionPrefs
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * What the host gives the app before it starts: a device id (Robolectric's device has none), the Firebase
 * options a google-services file would hold, and WorkManager.
 */
class TestBelraVexApplication : BelraVexApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c0d11e4b7a3")
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder().setApplicationId("1:1000:android:0a1b2c3d4e5f")
                .setApiKey("AIzaSyStandInKey00000000000000000000000").setProjectId("clinic-doctor").setGcmSenderId("1000").build())
        }
        try { WorkManager.initialize(this, Configuration.Builder().build()) } catch (e: IllegalStateException) { }
        // Robolectric makes a new Application for each test in one process, while SessionPrefs keeps the first one's
        // preference files: let this start open its own, as a fresh process start would.
        for (f in listOf("userPrefs", "broadcastPrefs")) SessionPrefs::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
