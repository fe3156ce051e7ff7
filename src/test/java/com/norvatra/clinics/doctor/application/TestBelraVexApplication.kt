package com.norvatra.clinics.doctor.application

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.provider.Settings
import app.prefs.SessionPrefs
import org.robolectric.Robolectric

/**
 * The host's part of a start: a device id (Robolectric's device has none), fresh preference files as a new process
 * has, and the manifest's content providers, created in their initOrder before Application.onCreate as Android does.
 */
class TestBelraVexApplication : BelraVexApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c0d11e4b7a3")
        // Robolectric makes a new Application for each test in one process, while SessionPrefs keeps the first one's
        // preference files: let this start open its own, as a fresh process start would.
        for (f in listOf("userPrefs", "broadcastPrefs")) SessionPrefs::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.sortedByDescending { it.initOrder }.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        super.onCreate()
    }
}
