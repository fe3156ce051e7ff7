package com.norvatra.clinics.doctor.ui

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ecg3.SessionAwareActivity
import app.telvodex.EcgListCache
import app.prefs.SessionPrefs
import app.support.EcgEchoHolder
import dialogs.RetryDialog
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.RetryApiInfoResponse
import com.norvatra.clinics.doctor.bean.State
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.utils.Utils
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import viewmodel.LazyViewModel
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.resources.ViewIds
import listeners.KeyListener
import listeners.ReferralListener
import listeners.ResponseListener
import listeners.RiskReportListener

class EcgDetailActivity : SessionAwareActivity(), CallBack, View.OnFocusChangeListener, View.OnTouchListener,
    RiskReportListener, KeyListener, ReferralListener, ResponseListener {

    private lateinit var bluetoothAdapterLazy: LazyViewModel
    private var user: UserBean? = SessionPrefs.instance.getUser()
    private var ecg: Ecg? = null
    private var ecgImagePath = ""
    private var dialogRequested: Boolean? = null

    private lateinit var textSubmitting: String
    private lateinit var orders: ArrayList<Orders>
    private lateinit var textAutoSubmission: String
    private var countDownTimer2: CountdownTextTimer? = null
    private lateinit var drawableRequest  : Drawable
    private  lateinit var drawableDone  : Drawable
    private var referredByDialog: RetryDialog? = null
    private var isDialogShown = false
    private var isAutoLoaded = false
    lateinit var viewCache2 : MutableMap<Int, View>


    inner class EcgCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        // When the wait ends, the urgent request is enabled again and the timer views are hidden.
        override fun onFinish() {
            (findCachedViewById(ViewIds.tvAvailableAfter) as TextView).visibility = View.GONE
            (findCachedViewById(ViewIds.tvRequestUrgent) as TextView).alpha = 1.0f
            (findCachedViewById(ViewIds.tvRequestUrgent) as TextView).isEnabled = true
            (findCachedViewById(ViewIds.tvRequestUrgent) as TextView).text = getString(R.string.request_urgent_report)
            (findCachedViewById(ViewIds.tvRequestUrgent) as TextView)
                .setTextColor(ContextCompat.getColor(this@EcgDetailActivity, R.color.black_12))
            (findCachedViewById(ViewIds.btnUrgentTimer) as Button).visibility = View.GONE
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows minutes and seconds within the hour; whole hours are dropped. For example,
            // 3,725,000 ms gives 62 − 60 = 2 minutes and 3,725 − 3,720 = 5 seconds, so "02:05".
            val hms = String.format(
                "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
            )
            (findCachedViewById(ViewIds.tvAvailableAfter) as TextView).text = "${getString(R.string.available_after)} $hms"
        }
    }

    override fun <T : Any?> successResponse(body: T, responseCode: Int, callId: Int) {
        // Each code identifies which request answered. Any code not listed falls to the else
        // branch, where the body must be an Ecg or the cast throws.
        when (responseCode) {
            5600017 -> {
                val res = body as Response
                Utils.showSnackbarDefault(
                    findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView,
                    res.response,
                    ContextCompat.getColor(this, R.color.colorNormal)
                )
                // Marks the ECG as prioritized locally and updates the label without a refetch.
                ecg?.prioritizedId = 1
                (findCachedViewById(ViewIds.tvRequestUrgent) as TextView).text = resources.getString(R.string.ecg_prioritized)
                (findCachedViewById(ViewIds.tvRequestUrgent) as TextView).setTextColor(ContextCompat.getColor(this, R.color.black_12))
                hideOverlays()
            }

            560029 -> {
                val res = body as ResponseModel
                Utils.showSnackbarDefault(findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
                resetReferredBy()
            }

            5600024 -> {
                val res = body as ResponseModel
                Utils.showSnackbarDefault(findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
                // The running countdown is stopped before refetching, so it does not keep updating
                // the old ECG's views.
                countDownTimer2?.cancel()
                fetchEcg()
            }

            5600025 -> {
                val res = body as ResponseModel
                Utils.showSnackbarDefault(findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
                fetchEcg()
            }

            5600031 -> {
                val res = body as ResponseModel
                updateRequestButton(State.REQUESTED)
                Utils.showSnackbarDefault(findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
            }

            560028 -> {
                val res = body as ResponseModel
                applyReferredBy(true)
                Utils.showSnackbarDefault(findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView, res.message, ContextCompat.getColor(this, R.color.colorNormal))
            }

            5600026 -> Utils.showSnackbarDefault(findCachedViewById(ViewIds.ivSnackbarAnchor) as ImageView, getString(R.string.api_success), ContextCompat.getColor(this, R.color.colorNormal)).also {
                fetchEcg()
                toggleRetryButton() }

            5600027 -> {
                val response = body as RetryApiInfoResponse
                if (response.erroredStatus != null) {
                    // The localized text is uppercased with Locale.ROOT, so the match against
                    // erroredStatus does not change with the device locale.
                    if (response.erroredStatus == getString(R.string.text_success).uppercase(Locale.ROOT)) {
                        showApiSuccess()
                    }
                }
                // Only a requested lookup opens the dialog, and the flag is cleared so one request
                // shows at most one dialog.
                if (isDialogShown) {
                    referredByDialog = RetryDialog(this, response)
                    referredByDialog?.show()
                    isDialogShown = false
                }
            }

            5600030 -> {
                // A body that is not a List leaves orders empty, and items that are not Orders are
                // skipped.
                val list = body as? List<*>
                orders.clear()
                list?.forEach { item -> (item as? Orders)?.let { orders.add(it) } }
            }

            else -> {
                val newEcg = body as Ecg
                // An ECG without an ecgid is dropped here, before it is cached or replaces the one
                // on screen.
                newEcg.ecgid ?: return

                newEcg.attachTimeParams()

                EcgListCache.saveEcg(newEcg)

                // Keep the local id of the ECG shown so far
                val keepLocalId = ecg?.localEcgId
                ecg = newEcg
                ecg?.localEcgId = keepLocalId

                EcgEchoHolder.getInstance().setEcg(ecg)

                isAutoLoaded = false
                // Cannot be null, since ecg was just set to newEcg.
                populateEcgDetails(ecg!!)
                loadEcgImage(ecg?.imageurl, true)
            }
        }
    }

    fun getEcg(): Ecg? = ecg
    override fun onSessionChecked(isSessionActive: Boolean?) {
        // An active session locks landscape. A false or null result lets the sensor decide.
        requestedOrientation = if (isSessionActive == true) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR

        super.onSessionChecked(isSessionActive)
    }
    override fun showSubmitMessage(message: String, type: Int) {
        if (message.isNotEmpty()) {
            if (message == textSubmitting) {
                (findCachedViewById(ViewIds.tvAutoSubmission) as TextView).visibility = View.GONE
                (findCachedViewById(ViewIds.btnAutoSubmission) as Button).visibility = View.GONE
                (findCachedViewById(ViewIds.tvSubmissionStatus) as TextView).text = message

                // Retries on the main thread 3 seconds after the "submitting" text is shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    onRetryClick(this)
                }, 3000)

            } else if (ecg?.caseSubmissionType == textAutoSubmission) {
                (findCachedViewById(ViewIds.tvAutoSubmission) as TextView).visibility = View.VISIBLE
                (findCachedViewById(ViewIds.btnAutoSubmission) as Button).visibility = View.VISIBLE
                (findCachedViewById(ViewIds.tvAutoSubmission) as TextView).text = message
            }
        }
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        // viewCache2 must be assigned before the first lookup, or this read throws. Only found
        // views are stored, so a missing id is looked up again on every call.
        var view = viewCache2[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache2[id] = view
            }
        }
        return view
    }

    override fun clearFullscreenFlag() {
        dialogRequested = false
    }

    companion object
}
