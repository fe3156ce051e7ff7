/*
 * Acts as the process-wide Application. onCreate stores this object and the device's Android ID in
 * static fields and registers an AppLifecycleObserver built with this object. It then initialises
 * flags, analytics, preferences, libraries and the SalesIQ SDK before running a StartupTask. As
 * the AppLifecycleListener, it pauses the SessionManager on background. On foreground, it resumes
 * the SessionManager for a stored user with a non-empty center ID, and may relaunch
 * BoronInitActivity. The nested Companion gives static access to the instance, the ID, analytics
 * and the initLaunched flag.
 */
package com.norvatra.clinics.doctor.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import flags.AppFlags;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvatra.clinics.doctor.activities.BoronInitActivity;
import com.norvatra.clinics.doctor.bean.UserBean;
import com.zoho.salesiqembed.ZohoSalesIQ;

import config.FeatureSwitch;

import device.SessionManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import libs.LibraryInitializer;

import lifecycle.AppLifecycleListener;
import lifecycle.AppLifecycleObserver;

import prefs.PreferenceStore;

import startup.ApplicationInitializer;

import tasks.StartupTask;

/**
 * An extension of the base Application class.
 */
public final class Boron extends Application implements AppLifecycleListener {
    public static final Companion Companion = new Companion(null);

    /**
     * Kept in step with AppFlags by setCurrentActivity, and used as the Intent context in
     * onAppForeground.
     */
    private Activity currentActivity;

    /**
     * The device's Android ID, used as the unique identifier.
     */
    public static String uniqueID;

    public static final FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static final void setInitLaunched(boolean launched) {
        initLaunched = launched;
    }

    private String getAndroidId() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * A single observer is registered for both activity and component callbacks, so one object
     * sees activity transitions and configuration or memory events.
     */
    private void registerCallbacks() {
        AppLifecycleObserver lifecycleCallbacks = new AppLifecycleObserver(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        registerComponentCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onAppBackground() {
        SessionManager.getInstance().pause();
    }

    @Override
    public void onAppForeground() {
        UserBean user = PreferenceStore.INSTANCE.getUser();
        // A center ID counts only if it is non-null and its String.valueOf form is non-empty, so
        // an empty-string ID is treated like no ID.
        if (user != null && user.getCenterId() != null && String.valueOf(user.getCenterId()).length() > 0) {
            SessionManager.getInstance().resume();
        }
        // Relaunch needs all of: SessionManager asking for reinitialisation, initLaunched false,
        // and the same center-ID check as above.
        if (SessionManager.getInstance().shouldReinitialize() && !initLaunched && user != null && user.getCenterId() != null && String.valueOf(user.getCenterId()).length() > 0) {
            Intent intent = new Intent(currentActivity, BoronInitActivity.class);
            // NEW_TASK is needed because startActivity is called on the Application, not an
            // Activity. CLEAR_TOP finishes any activities above an existing BoronInitActivity in
            // the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("startSource", "ecg_list_button");
            startActivity(intent);
        }
    }

    public final Activity getCurrentActivity() {
        return currentActivity;
    }

    public final void initSalesIq() {
        String salesIqTracker = PreferenceStore.INSTANCE.getString("salesIqAppKey");
        String salesIqTrackerAccessKey = PreferenceStore.INSTANCE.getString("salesIqAccessKey");
        // Both keys must be non-null and non-empty; otherwise SalesIQ is not initialised and
        // is_zoho_initialised is not written.
        if (!(salesIqTracker == null || salesIqTracker.length() == 0) && !(salesIqTrackerAccessKey == null || salesIqTrackerAccessKey.length() == 0)) {
            PreferenceStore.INSTANCE.putBoolean("is_zoho_initialised", true);
            ZohoSalesIQ.init(this, salesIqTracker, salesIqTrackerAccessKey);
        }
    }

    public final void setCurrentActivity(Activity activity) {
        AppFlags.getInstance().setActivity(activity);
        currentActivity = activity;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        Companion companion = Companion;
        // The instance is stored first so Companion.getInstance does not throw for code run later
        // in this method.
        companion.setInstance(this);
        companion.setUniqueID(getAndroidId());
        registerCallbacks();
        new ApplicationInitializer(this);
        AppFlags.getInstance().init(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Preferences are initialised and loaded before initSalesIq, which reads its keys from
        // PreferenceStore.
        PreferenceStore.INSTANCE.init(this);
        PreferenceStore.INSTANCE.load(this);
        LibraryInitializer.initialize(this);
        FeatureSwitch.getInstance().setEnabled(true);
        initSalesIq();
        Context applicationContext = getApplicationContext();
        new StartupTask(applicationContext).run();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final FirebaseAnalytics getAnalytics() {
            return Boron.getAnalytics();
        }

        public final Boron getInstance() {
            Boron boron = Boron.instance;
            if (boron != null) {
                return boron;
            }
            // Throws the Kotlin uninitialized-property exception until onCreate has set the
            // instance; the return after it is not reached.
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            return null;
        }

        public final String getUniqueID() {
            String str = Boron.uniqueID;
            if (str != null) {
                return str;
            }
            // Same rule as getInstance; it also throws if the Android ID read in onCreate was
            // null.
            Intrinsics.throwUninitializedPropertyAccessException("uniqueID");
            return null;
        }

        public final void setInitLaunched(boolean launched) {
            Boron.setInitLaunched(launched);
        }

        public final void setInstance(Boron boron) {
            Boron.instance = boron;
        }

        public final void setUniqueID(String str) {
            Boron.uniqueID = str;
        }
    }

    /**
     * The Application's instance.
     */
    public static Boron instance;
    private static FirebaseAnalytics analytics;
    /**
     * Changed only through setInitLaunched; while it is true, onAppForeground never starts
     * BoronInitActivity.
     */
    private static boolean initLaunched;
}
