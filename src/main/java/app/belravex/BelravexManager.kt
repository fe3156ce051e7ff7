/*
 * Hands a host activity off to the SDK's navigation screen, then carries the finished ECG print
 * data back through a callback kept from that launch. openMainNavigation must run first, because
 * it stores the callback and the layout type. Later, dispatchOutputData or ecgState forward each
 * EcgPrintData field to that stored callback, and do nothing if no callback was set. The object
 * also holds process-wide paper speed and gain, which resetDefaults returns to their starting
 * values along with several static capture and USB flags.
 */
package app.belravex

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import app.core.Limits
import app.device.DeviceType
import patient.PatientDetails
import app.ecg.AnalyticsHolder
import app.ecg.CrashReporter
import app.ecg.PrintSettings.GainSetting
import app.ecg.PrintSettings.SweepSpeed
import app.lifecycle.LifecycleApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norvatra.vcardiasdk.ui.MainNavigationActivity
import com.norvatra.vcardiasdk.usb.LiveEcgCapturer
import com.norvatra.vcardiasdk.usb.UsbReader
import ecg.layout.EcgPrintData

object BelravexManager {

    /**
     * Only the most recent callback is kept, so a second openMainNavigation replaces the first,
     * and nothing in this object clears it.
     */
    private var pendingCallback: PrintCallback? = null
    private val defaultPaperSpeed = SweepSpeed.RATE25MM
    private val defaultGain = GainSetting.RATE10MM

    var paperSpeed: SweepSpeed = defaultPaperSpeed
    var gain: GainSetting = defaultGain

    /**
     * The setter is private, so only openMainNavigation changes the layout type, and it reflects
     * the latest launch.
     */
    var printLayoutType: DeviceType = DeviceType.THERMAL
        private set

    interface PrintCallback {
        fun onPrintData(
            patientData: String?,
            reportTypeCode: String?,
            images: Array<Bitmap>?,
            calibrationEntries: Array<Bitmap>?
        )
    }

    fun openMainNavigation(
        activity: Activity,
        patientDetails: PatientDetails?,
        printLayoutType: DeviceType,
        callBack: PrintCallback
    ) {
        // The callback is stored before the activity starts, so it is in place by the time the SDK
        // screen can finish a capture.
        pendingCallback = callBack
        this.printLayoutType = printLayoutType
        val intent = Intent(activity, MainNavigationActivity::class.java)
        intent.putExtra("patientDetails", patientDetails)
        activity.startActivity(intent)
    }

    fun dispatchOutputData(outputData: EcgPrintData) {
        // With no stored callback, the print data is dropped and no error is raised.
        pendingCallback?.onPrintData(
            outputData.patientData,
            outputData.reportTypeCode,
            outputData.images,
            outputData.calibrationEntries
        )
    }

    /**
     * The preview's finish step: the finished capture goes to the host as print data.
     */
    fun ecgState(outputData: EcgPrintData) = dispatchOutputData(outputData)

    /**
     * Called by the host before a capture; adopts the host's analytics for the SDK's events.
     */
    fun initialize(application: Application, activity: Activity) {
        setAnalytics(FirebaseAnalytics.getInstance(application), activity)
    }

    fun resetDefaults() {
        paperSpeed = defaultPaperSpeed
        gain = defaultGain
        LifecycleApplication.setDemoRunning(false)

        // The capture limits are restored to fixed values in the same call as the print settings
        // and flags, so one call resets them together.
        Limits.hardLimit = 7000
        Limits.softLimit = 5000

        LifecycleApplication.setAppVisible(false)
        LiveEcgCapturer.enable_pck_detection = LiveEcgCapturer.PCK_DETECTION_DEFAULT_VALUE
        LiveEcgCapturer.enable_bl_reset = LiveEcgCapturer.BL_RESET_DEFAULT_VALUE
        UsbReader.mt_filter_live_selection = 1   //set default mode
    }

    // Set Analytics of host application
    fun setAnalytics(analytics: FirebaseAnalytics?, activity: Activity) {
        // Host analytics are adopted only when the activity's package is one of the two listed
        // names; a null instance or any other package leaves AnalyticsHolder unchanged.
        if (analytics != null &&
            (activity.packageName == "com.norvatra.belravex" ||
                    activity.packageName == "com.norvatra.clinics.doctor")
        ) {
            AnalyticsHolder.analytics = analytics
        }
    }

    // Set Crashlytics of host application
    fun setCrashlytics(
        crashlytics: FirebaseCrashlytics?,
        activity: Activity
    ) {
        // This uses the same package gate as setAnalytics, so CrashReporter keeps its previous
        // value when the check fails.
        if (crashlytics != null &&
            (activity.packageName == "com.norvatra.belravex" ||
                    activity.packageName == "com.norvatra.clinics.doctor")
        ) {
            CrashReporter.crashlytics = crashlytics
        }
    }
}
