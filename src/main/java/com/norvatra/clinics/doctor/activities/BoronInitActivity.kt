/*
 * Runs the screen shown before an ECG capture: it keeps the session valid, tracks the device state
 * and hands the capture data to the next screen. On create it reads the launch extras, loads the
 * stored user and starts listening to signal strength. Each onResume registers the USB receiver,
 * records the battery level and start time, and re-checks the clinic config, and onPause undoes
 * the registration. When the init data arrives, onEcgInitData logs the analytics event, passes the
 * buffers on and closes this screen. captureStarted tells onStop whether to clear the global
 * capture flag.
 */
package com.norvatra.clinics.doctor.activities

import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.BatteryManager
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.capturedEcg.CapturedEcgActivity
import com.norvatra.clinics.doctor.activities.login.LoginActivity
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.FilterConfigData
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils
import flags.AppFlags
import listeners.ActivityCloseListener
import dialogs.NetworkHubDialog
import types.ClinicType
import receivers.UsbAttachReceiver
import app.support.AnalyticsTracker
import helpers.AppInitializer
import base.BaseActivity
import prefs.PreferenceStore
import models.CaptureEcgInitData
import session.SessionManager
import java.io.Serializable
import java.util.LinkedHashMap

class BoronInitActivity : BaseActivity(), CallBack, ActivityCloseListener {
    private var userBean: UserBean? = null
    /**
     * Set only in onEcgInitData, so onStop can tell a finished hand-off from the user simply
     * leaving.
     */
    private var captureStarted: Boolean = false
    private var doCreateEcgList: Boolean = false

    //battery
    private var batteryLevelAtStart = 0
    /**
     * Both of these are reset on every onResume, so the analytics deltas cover only the time since
     * the last resume.
     */
    private var captureStartTime: Long = 0

    //network signal strength
    private var signalStrength = 0
    private var signalListener: SignalStrengthListener? = null
    private var telephonyManager: TelephonyManager? = null

    /**
     * Holds only views that were found, so an id that is missing from the layout is looked up
     * again on every call.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var startSource: String = ""

    /**
     * Registered in onResume and unregistered in onPause, and these two calls must stay paired or
     * the unregister call fails.
     */
    private val usbReceiver: UsbAttachReceiver = UsbAttachReceiver()

    inner class SignalStrengthListener : PhoneStateListener() {
        override fun onSignalStrengthsChanged(strength: SignalStrength) {
            super.onSignalStrengthsChanged(strength)
            val level: Int
            if (strength.isGsm) {
                // Converts the GSM reading to dBm as 2 * value - 113, so 15 gives -83, while 99 is
                // passed through unchanged.
                level = if (strength.gsmSignalStrength != 99) {
                    strength.gsmSignalStrength * 2 - 113
                } else {
                    strength.gsmSignalStrength
                }
            } else {
                level = strength.cdmaDbm
            }

            setSignalStrength(level)
        }
    }

    private fun registerUsbReceiver() {
        val usbFilter = IntentFilter()
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(usbReceiver, usbFilter)
    }

    private fun unregisterUsbReceiver() {
        unregisterReceiver(usbReceiver)
    }

    /**
     * Runs on every resume, so a clinic that has been deactivated sends the user to the ECG list
     * as soon as they return to this screen.
     */
    private fun fetchClinicConfig() {
        userBean = PreferenceStore.getUserBean()
        NetworkClient.getMethod(this, object : CallBack {
            override fun <T> successResponse(obj: T, requestId: Int, status: Int) {
                // Any status other than DEACTIVATED is ignored, and a failed request is ignored
                // too.
                val filterConfigData: FilterConfigData = obj as FilterConfigData
                if(filterConfigData.status == CenterStatus.DEACTIVATED.name) openEcgList()
            }

            override fun failureResponse(jsonResponse: String, requestId: Int, statusCode: Int) {
            }

        }, "/clinic/config", 5600019, userBean, FilterConfigData::class.java)
    }

    private fun readIntentExtras() {
        try {
            // A missing extra becomes false or an empty string, so startSource is never null when
            // it reaches analytics.
            doCreateEcgList = intent.getBooleanExtra("doCreateECGList", false)?: false
            startSource = intent.getStringExtra("startSource")?: ""
        } catch (e: Exception) {
        }
    }

    private fun getBatteryLevel(): Int {
        try {
            // A null receiver returns the sticky battery intent without registering anything. A
            // null result or any other error ends in the catch and gives 0.
            val batteryStatus = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // Scales the level to a percentage, so level 45 with scale 100 gives 45 and level 3
            // with scale 4 gives 75.
            return ((level.toFloat() / scale.toFloat()) * 100.0f).toInt()
        } catch (e: java.lang.Exception) {
            return 0
        }
    }

    private fun logCaptureEvent() {
        // Sends the time since the last resume in milliseconds and the battery change as current
        // minus start, so a drop from 80 to 78 is sent as -2.
        AnalyticsTracker.getInstance().trackEcgCapture(
            (System.currentTimeMillis() - captureStartTime),
            (getBatteryLevel() - batteryLevelAtStart),
            signalStrength,
            startSource, getString(R.string.ecg_session_captured_event)
        )
    }

    private fun recordBatteryStart() {
        batteryLevelAtStart = getBatteryLevel()
        captureStartTime = System.currentTimeMillis()
    }

    private fun showNetworkHubDialog() {
        NetworkHubDialog(this, this).show()
    }

    override fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    fun setSignalStrength(signalStrength: Int) {
        this.signalStrength = signalStrength
    }

    override fun onEcgInitData(captureEcgInitData: CaptureEcgInitData) {
        // Logged before navigating, while the start time and battery level from the last resume
        // are still current.
        logCaptureEvent()
        // Must be set before finish(), because onStop reads it to decide whether to clear
        // AppFlags.captureInProgress.
        captureStarted = true
        val intent = Intent(this@BoronInitActivity, CapturedEcgActivity::class.java)
        intent.putExtra("patientDetails", captureEcgInitData.patientDetails)
        intent.putExtra("toneInterferenceList", captureEcgInitData.toneInterferenceList as Serializable)
        intent.putExtra("lowVoltageDetectionValue", captureEcgInitData.lowVoltageDetectionValue)
        intent.putExtra("qcerrDetectionValue", captureEcgInitData.qcerrDetectionValue as Serializable)
        intent.putExtra("IS_DEMO_ECG", captureEcgInitData.isDemoEcg)
        intent.putExtra("DEVICE_SERIAL_NUMBER", captureEcgInitData.deviceSerialNumber)
        // The rendering buffer and ECG buffers go through static setters on CapturedEcgActivity
        // rather than through intent extras.
        CapturedEcgActivity.setRenderingBuffer3(captureEcgInitData.renderingBuffer)
        CapturedEcgActivity.setEcgBuffers(captureEcgInitData.ecgBuffers!!)
        startActivity(intent)
        finish()
    }

    override fun onRawData(rawData: ByteArray?) {

    }

    override fun openEcgList() {
        val ecgListIntent: Intent? = Intent(this, EcgListActivity::class.java)
        // CLEAR_TOP brings an existing list activity to the front and removes the activities above
        // it instead of stacking a new copy.
        ecgListIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(ecgListIntent)
    }

    override fun onBackToList() {
        openEcgList()
    }

    override fun onCancelled() {
    }

    override fun <T> successResponse(obj: T, requestId: Int, status: Int) {
        Log.i("api", "success")
    }

    override fun failureResponse(jsonResponse: String, requestId: Int, statusCode: Int) {
        Log.i("api", "failure")
    }


    override fun onEvent(name: String, patientId: String, code: Int) {
        // Codes 1 to 3 log a patient event built from paired event and data string resources, and
        // any code outside 0 to 3 logs nothing.
        when (code) {
            0 -> {
                AnalyticsTracker.getInstance().trackEvent(name)
            }

            1 -> {
                AnalyticsTracker.getInstance()?.trackPatientEvent(
                    getString(R.string.leads_off_event),
                    name,
                    patientId,
                    getString(R.string.leads_off_data_)
                )
            }

            2 -> {
                AnalyticsTracker.getInstance()?.trackPatientEvent(
                    getString(R.string.qcer_popup_open_event),
                    name,
                    patientId,
                    getString(R.string.qcer_data_)
                )
            }

            3 -> {
                AnalyticsTracker.getInstance()?.trackPatientEvent(
                    getString(R.string.muscle_tremor_event),
                    name,
                    patientId,
                    getString(R.string.muscle_tremor_data_)
                )
            }
        }

    }

    /**
     * Reads the userBean loaded in onCreate, so a token that changes after that is not seen here.
     */
    override fun validateSession() {
        //Go to login when no auth token is stored
        if (userBean?.token.isNullOrEmpty()) {
            // Clears the session user before going to login, and CLEAR_TOP with NEW_TASK plus
            // finish() leave no pre-capture screen to go back to.
            SessionManager.getInstance().setUser(null)
            val loginIntent = Intent(this@BoronInitActivity, LoginActivity::class.java)
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(loginIntent)
            finish()
        } else {
            userBean!!.centerId?.let { Utils.saveCenterInfo(it.toInt(), userBean?.doctorId) }
            // Network hub clinics get the hub dialog and never reach the enable request. Other
            // clinics send a PUT only when taking ECGs is disabled.
            if (userBean!!.type!! == ClinicType.NETWORK_HUB.name) {
                showNetworkHubDialog()
            } else if (!userBean!!.isTakeECGEnabled!!) {
                PreferenceStore.clearPendingConfig()
                val params = RequestParams()
                params.put("isTakeECGEnabled", true)
                // This activity is the callback, so the response is only logged.
                NetworkClient.putMethod(
                    this,
                    this,
                    "/clinic/config",
                    5600019,
                    userBean,
                    UserBean::class.java,
                    params
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.initialize(this@BoronInitActivity)
        readIntentExtras()
        userBean = PreferenceStore.getUserBean()
        signalListener = SignalStrengthListener()
        telephonyManager =
            getSystemService(TELEPHONY_SERVICE) as TelephonyManager?
        telephonyManager!!.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    override fun onPause() {
        val source = intent?.extras?.getString("startSource")

        // The retake handling runs before super.onPause, and only when the activity was started
        // with startSource "retake_button".
        if (source.equals("retake_button")) handleRetakePause()

        super.onPause()

        unregisterUsbReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerUsbReceiver()
        recordBatteryStart()
        fetchClinicConfig()
    }

    override fun onStop() {
        super.onStop()
        if (!captureStarted)
            // Clears the global flag only when the user left without starting a capture, so a
            // hand-off to CapturedEcgActivity keeps it set.
            AppFlags.captureInProgress = false
    }

    override fun onDestroy() {
        // LISTEN_NONE stops the telephony callbacks before the listener is dropped.
        telephonyManager?.listen(signalListener, PhoneStateListener.LISTEN_NONE)
        signalListener = null
        super.onDestroy()
    }
}
