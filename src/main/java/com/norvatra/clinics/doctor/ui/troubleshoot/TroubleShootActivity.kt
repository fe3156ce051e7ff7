/*
 * Runs a three-step troubleshooting screen: the user checks the USB OTG setting, the app checks
 * for an update, then the user answers questions about the device, and the diagnostics are
 * gathered and handed to an email app. Step and status values live in TroubleShootingViewModel as
 * LiveData. The activity's buttons and callbacks write those values, and its observers react to
 * them, so setting step 2 to IN_PROGRESS is what starts the update check and the later move to
 * step 3. A single QuestionAdapter shows whichever question list the current step needs. Device
 * connection callbacks can mark the flow complete or reset it.
 */
package com.norvatra.clinics.doctor.ui.troubleshoot

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.Settings
import android.util.Log
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TroubleshootBinding
import app.ecg3.SessionAwareActivity
import app.prefs.SessionPrefs
import app.support.AnalyticsTracker
import app.support.AppUpdateHelper
import dialog.ConfirmDialogFragment
import dialog.TroubleShootListener
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import setup.binding.Question
import setup.binding.QuestionAdapter
import setup.binding.QuestionClickListener
import setup.binding.StepStatus
import setup.binding.TroubleShootingStep
import setup.binding.TroubleShootingViewModel
import java.util.Timer
import java.util.TimerTask

/**
 * Receives answer taps from the question list through QuestionClickListener and the send or cancel
 * choice from the confirm dialog through TroubleShootListener.
 */
class TroubleShootActivity : SessionAwareActivity(), QuestionClickListener,
    TroubleShootListener {
    val viewModel: TroubleShootingViewModel by viewModels()
    var binding: TroubleshootBinding? = null
    private var pollTimer: Timer? = null
    /**
     * Holds the pending move from step 2 to step 3; it is cancelled before each reschedule and in
     * onPause, so at most one move is ever queued.
     */
    private var timer: Timer? = null
    /**
     * Built once, with this activity as its click listener, and reused for both the step 1 and
     * step 3 question lists.
     */
    private val adapter = QuestionAdapter(this)
    /**
     * Kept in a field so onPause can dismiss the dialog if it is still open.
     */
    private var dialog: ConfirmDialogFragment? = null

    private fun setupClickListeners() {
        binding?.imageBack?.setOnClickListener {
            closeScreen()
        }

        // Takes the user to the system USB settings so they can check the OTG option.
        binding?.buttonSecondary?.setOnClickListener {
            openUsbSettings()
            trackEvent(getString(R.string.trouble_shoot_step_one_open_settings_click))
        }

        // What this button does depends on the step and its status. In step 2, FAILED means an
        // update exists, so it opens the store page. ERRORED resets the status to IN_PROGRESS, and
        // the step 2 observer then runs the check again. In step 3 it only closes the screen once
        // the logs step has succeeded.
        binding?.buttonPrimary?.setOnClickListener {
            when (viewModel.getStepLive().value) {
                TroubleShootingStep.STEP2 -> {
                    if (viewModel.getStep2StatusLive().value == StepStatus.FAILED) {
                        openGooglePlay()
                        trackEvent(getString(R.string.trouble_shoot_step_two_open_google_play))
                    } else if (viewModel.getStep2StatusLive().value == StepStatus.ERRORED) {
                        viewModel.setStep2Status(StepStatus.IN_PROGRESS)
                        trackEvent(getString(R.string.trouble_shoot_step_two_app_update_check_retry_click))
                    }
                }
                TroubleShootingStep.STEP3 -> {
                    if (viewModel.getStep3StatusLive().value == StepStatus.SUCCESS) {
                        closeScreen()
                        trackEvent(getString(R.string.trouble_shoot_step_three_completed_icon_click))
                    }
                }
                else -> {

                }
            }
        }

        // In step 1 this confirms the OTG answers and moves to step 2. In step 3 it asks before
        // sending logs, and the dialog reports back through onSendLogs or onLogsCancelled.
        binding?.buttonTertiary?.setOnClickListener {
            if (viewModel.getStepLive().value == TroubleShootingStep.STEP1) {
                viewModel.setStep1Status(StepStatus.SUCCESS)
                viewModel.setStep(TroubleShootingStep.STEP2)
                trackEvent(getString(R.string.trouble_shoot_step_one_otg_next_button_click))
            } else if (viewModel.getStepLive().value == TroubleShootingStep.STEP3) {

                dialog = ConfirmDialogFragment.newInstance(
                    "",
                    getString(R.string.message_trouble_shooting_submit),
                    getString(R.string.button_text_send_logs),
                    getString(R.string.button_text_no_cancel),
                    this
                )
                dialog?.show(supportFragmentManager, "ECG cannot be uploaded dialog")
            }
        }
    }

    private fun observeViewModel() {
        // A new step is marked IN_PROGRESS only while the screen is resumed. Otherwise it stays as
        // onPause left it until onResume calls setCurrentStepInProgress.
        viewModel.getStepLive().observe(this) {
            if (this.lifecycle.currentState == Lifecycle.State.RESUMED) {
                viewModel.setCurrentStepStatus(StepStatus.IN_PROGRESS)
            }
        }

        viewModel.getStep1StatusLive().observe(this) {
            showStep1Questions()
        }

        // Only IN_PROGRESS starts the update check. The SUCCESS, FAILED and ERRORED values it sets
        // fire this observer again but do nothing, so the check does not loop.
        viewModel.getStep2StatusLive().observe(this) {
            if (it == StepStatus.IN_PROGRESS) {
                // After a 2-second delay, the check's result sets the step 2 status. true gives
                // SUCCESS, then step 3 follows 3 seconds later. false gives FAILED, and null gives
                // ERRORED.
                Handler(Looper.getMainLooper()).postDelayed({
                    isAppUpToDateWithLatestVersion {
                        if (it == true) {
                            viewModel.setStep2Status(StepStatus.SUCCESS)
                            trackEvent(getString(R.string.trouble_shoot_step_two_app_is_up_to_date))
                            timer?.cancel()
                            timer = Timer()
                            // TimerTask runs on the timer's own thread, so the step change, scroll
                            // and list update are posted back to the UI thread.
                            timer?.schedule(object : TimerTask() {
                                override fun run() {
                                    this@TroubleShootActivity.runOnUiThread {
                                        viewModel.setStep(TroubleShootingStep.STEP3)
                                        binding?.scrollView?.scrollTo(0, 0)
                                        // The step 3 screen shows the list that the view model
                                        // exposes as its step 2 questions.
                                        showQuestions(viewModel.getStep2QuestionsLive().value)
                                    }
                                }
                            }, 3000)
                        } else if (it == false) {
                            viewModel.setStep2Status(StepStatus.FAILED)
                            trackEvent(getString(R.string.trouble_shoot_step_two_app_update_available))
                        } else {
                            viewModel.setStep2Status(StepStatus.ERRORED)
                            trackEvent(getString(R.string.trouble_shoot_step_two_app_update_check_failed))
                        }
                    }
                }, 2000)
            }
        }

        // A change to the step 1 answers redraws the list only while step 1 is showing.
        viewModel.getStep1QuestionsLive().observe(this) {
            if (viewModel.getStepLive().value == TroubleShootingStep.STEP1) {
                showStep1Questions()
            }
        }

        // The same list drives step 3, so it is redrawn only while step 3 is showing.
        viewModel.getStep2QuestionsLive().observe(this) {
            if (viewModel.getStepLive().value == TroubleShootingStep.STEP3) {
                showQuestions(it)
            }
        }
    }

    private fun closeScreen() {
        finish()
    }

    /**
     * Divides by 1024 at most twice, dropping remainders, so MB is the largest unit, then adds a
     * comma every three digits from the right. Example: 5368709120 bytes becomes 5242880, then
     * 5120, giving "5,120MB". 512 bytes gives "512" with no suffix.
     */
    private fun formatSize(size: Long): String? {
        var size = size
        var suffix: String? = null
        if (size >= 1024) {
            suffix = "KB"
            size /= 1024
            if (size >= 1024) {
                suffix = "MB"
                size /= 1024
            }
        }
        val resultBuffer = StringBuilder(size.toString())
        // Commas are inserted from the right. For "5120" the offset starts at 1, giving "5,120",
        // then goes to -2 and the loop stops.
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }
        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

    /**
     * Gathers every value as a String under fixed keys. sendLogEmail reads the same keys, so a
     * renamed key there prints "null". For any question, an answer of 0 is recorded as YES and any
     * other value as NO.
     */
    private fun collectDiagnostics(): Bundle {
        val diagnostics = Bundle()

        // Get battery percentage
        val bm = getSystemService(BATTERY_SERVICE) as BatteryManager
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage.
        val batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        diagnostics.putString("battery_percentage", batteryLevel.toString())
        Log.d("STEP3LOGDATA", "battery_percentage: ${batteryLevel}")

        // Get internal memory information
        val path = Environment.getDataDirectory()
        // Free space counts only the blocks available to apps on the data partition, multiplied by
        // the block size, and total space is every block multiplied by the block size.
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        val totalBlocks = stat.blockCountLong
        val internal_free_memory_space = formatSize(availableBlocks * blockSize)
        val internal_total_memory_space = formatSize(totalBlocks * blockSize)
        diagnostics.putString("internal_free_memory_space", internal_free_memory_space)
        diagnostics.putString("internal_total_memory_space", internal_total_memory_space)
        Log.d("STEP3LOGDATA", "internal_free_memory_space: ${internal_free_memory_space}")
        Log.d("STEP3LOGDATA", "internal_total_memory_space: ${internal_total_memory_space}")


        // Answers to the OTG questions of step 1
        val questions = viewModel.getStep1QuestionsLive().value
        // When the step 1 list is null, both OTG keys are left out of the bundle.
        if (questions != null){
            diagnostics.putString(
                "is_otg_option_available",
                if (questions[0].answer == 0) "YES" else "NO"
            )

            // The "option enabled" answer is stored only when the option was reported as
            // available. This matches showStep1Questions, which shows the second question only in
            // that case.
            if(questions[0].answer == 0){
                diagnostics.putString(
                    "is_otg_option_enabled",
                    if (questions[1].answer == 0) "YES" else "NO"
                )

                Log.d("STEP3LOGDATA", "is_otg_option_enabled: ${if (questions[1].answer == 0) "YES" else "NO"}")

            }

            Log.d("STEP3LOGDATA", "is_otg_option_available: ${if (questions[0].answer == 0) "YES" else "NO"}")

        }

        // YES only when step 2 ended in SUCCESS. FAILED, ERRORED or an unfinished check all give
        // NO.
        diagnostics.putString(
            "is_app_up_to_date",
            if (viewModel.getStep2StatusLive().value == StepStatus.SUCCESS) "YES" else "NO"
        )

        Log.d("STEP3LOGDATA", "is_app_up_to_date: ${if (viewModel.getStep2StatusLive().value == StepStatus.SUCCESS) "YES" else "NO"}")

        val questions2 = viewModel.getStep2QuestionsLive().value

        if( questions2 != null){

            diagnostics.putString(
                "is_machine_connected_and_switch_on",
                if (questions2[0].answer == 0) "YES" else "NO"
            )
            diagnostics.putString(
                "is_LED_turned_on",
                if (questions2[1].answer == 0) "YES" else "NO"
            )
            diagnostics.putString(
                "is_LED_blinks_on_key_press",
                if (questions2[2].answer == 0) "YES" else "NO"
            )
            // The free-text comment is added only when the step 3 question list exists.
            diagnostics.putString(
                "issue_description",
                viewModel.getComment()
            )

            Log.d("STEP3LOGDATA", "is_machine_connected_and_switch_on: ${if (questions2[0].answer == 0) "YES" else "NO"}")
            Log.d("STEP3LOGDATA", "is_LED_turned_on: ${if (questions2[1].answer == 0) "YES" else "NO"}")
            Log.d("STEP3LOGDATA", "is_LED_blinks_on_key_press: ${if (questions2[2].answer == 0) "YES" else "NO"}")
            Log.d("STEP3LOGDATA", "issue_description: ${viewModel.getComment()}")

        }

        diagnostics.putString("phone_model", Build.MODEL)
        diagnostics.putString("os_version", Build.VERSION.RELEASE.toString())
        diagnostics.putString("phone_manufacturer", Build.MANUFACTURER)
        diagnostics.putString("phone_brand", Build.BRAND)
        diagnostics.putString("device", Build.DEVICE)

        diagnostics.putString("app_version", "9.3.0")

        // The email body prints these three; the signed-in user's centre and doctor id.
        diagnostics.putString("center_id", SessionPrefs.user?.centerId?.toString())
        // The centre and user values are null when no user is stored in SessionPrefs.
        diagnostics.putString("user_id", SessionPrefs.user?.doctorId)
        // Milliseconds since the Unix epoch at the moment the logs are collected.
        diagnostics.putString("time_stamp", System.currentTimeMillis().toString())

        return diagnostics
    }

    /**
     * Folds AppUpdateHelper's three callbacks into one nullable result: false means an update is
     * available, true means none is, and null means the check failed. Because it runs in
     * lifecycleScope, the coroutine ends with the activity.
     */
    private fun isAppUpToDateWithLatestVersion(onResult: (Boolean?) -> Unit) {
        val appUpdateHelper = AppUpdateHelper(context = this)

        lifecycleScope.launch {
            coroutineScope {
                withContext(Dispatchers.Main) {
                    appUpdateHelper.checkForUpdate(
                        callOnUpdateAvailable = {
                            Log.d("OTG_ENABLED", "Update available")
                            onResult(false)
                        },
                        callOnUpdateNotAvailable = {
                            Log.d("OTG_ENABLED", "Update not available")
                            onResult(true)
                        },
                        callOnUpdateError = {
                            Log.d("OTG_ENABLED", "Update error")
                            onResult(null)
                        }
                    )
                }
            }
        }
    }

    /**
     * Sends an ACTION_SEND email whose mailto selector limits the choice to email apps. If nothing
     * resolves, it drops the selector, sets the rfc822 type and shows a chooser. It returns false
     * only when launching that chooser throws.
     */
    private fun sendLogEmail(diagnostics: Bundle): Boolean {
        val selectorIntent =  Intent(Intent.ACTION_SENDTO)
        selectorIntent.setData(Uri.parse("mailto:"));

        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL,  arrayOf("support@ecg-clinic.example"))
        // The subject includes the centre id, which prints as "null" when no user is signed in.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Troubleshooting Logs from Center ID ${SessionPrefs.user?.centerId?.toString()}")

        // Create email body from diagnostics data
        val emailBody = StringBuilder()
        emailBody.append("is_otg_option_available: ${diagnostics.getString("is_otg_option_available")}\n")
        emailBody.append("is_otg_option_enabled: ${diagnostics.getString("is_otg_option_enabled")}\n")
        emailBody.append("is_app_up_to_date: ${diagnostics.getString("is_app_up_to_date")}\n")
        emailBody.append("is_machine_connected_and_switch_on: ${diagnostics.getString("is_machine_connected_and_switch_on")}\n")
        emailBody.append("is_LED_turned_on: ${diagnostics.getString("is_LED_turned_on")}\n")
        emailBody.append("is_LED_blinks_on_key_press: ${diagnostics.getString("is_LED_blinks_on_key_press")}\n")
        emailBody.append("issue_description: ${diagnostics.getString("issue_description")}\n")
        emailBody.append("\n")
        emailBody.append("center_id: ${diagnostics.getString("center_id")}\n")
        emailBody.append("user_id: ${diagnostics.getString("user_id")}\n")
        emailBody.append("phone_manufacturer: ${diagnostics.getString("phone_manufacturer")}\n")
        emailBody.append("phone_brand: ${diagnostics.getString("phone_brand")}\n")
        emailBody.append("phone_model: ${diagnostics.getString("phone_model")}\n")
        emailBody.append("os_version: ${diagnostics.getString("os_version")}\n")
        emailBody.append("app_version: ${diagnostics.getString("app_version")}\n")
        emailBody.append("battery_percentage: ${diagnostics.getString("battery_percentage")}\n")
        emailBody.append("internal_total_memory_space: ${diagnostics.getString("internal_total_memory_space")}\n")
        emailBody.append("internal_free_memory_space: ${diagnostics.getString("internal_free_memory_space")}\n")
        emailBody.append("device: ${diagnostics.getString("device")}\n")
        emailBody.append("time_stamp: ${diagnostics.getString("time_stamp")}")

        intent.putExtra(Intent.EXTRA_TEXT, emailBody.toString())
        intent.setSelector(selectorIntent);

        // Checks first whether any activity can handle the intent, so the direct launch is tried
        // only when a handler exists.
        val componentName = intent.resolveActivity(packageManager)
        var emailSuccessfullyOpened = true

        if (componentName != null) {
            startActivity(intent)
        } else {
            try {
                intent.type = "message/rfc822"
                intent.selector = null
                startActivity(Intent.createChooser(intent, "Choose an Email App"))
            } catch (e: Exception) {
                // No email app available
                emailSuccessfullyOpened = false
            }
        }

        return emailSuccessfullyOpened
    }

    /**
     * Tries the USB settings screen by its action string, and falls back to the main Settings
     * screen when no activity handles it.
     */
    private fun openUsbSettings() {
        val intent = Intent("android.settings.USB_SETTINGS")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // This is the general settings activity
            val settings = Intent(Settings.ACTION_SETTINGS)
            startActivity(settings)
        }
    }

    /**
     * Logs the full diagnostics bundle as parameters of the submit-log analytics event.
     */
    private fun submitLogs(diagnostics: Bundle) {
        trackEvent(getString(R.string.trouble_shoot_step_three_submit_log_click), diagnostics)
    }

    /**
     * Shows the whole step 1 list only when the first question is answered 0 (YES). Otherwise it
     * shows just the first question, so the follow-up stays hidden. It returns without redrawing
     * when the list is null.
     */
    private fun showStep1Questions() {
        val questions = viewModel.getStep1QuestionsLive().value
        var data = if (questions?.isNotEmpty() == true && questions[0].answer == 0) {
            viewModel.getStep1QuestionsLive().value
        } else {
            val firstQuestion = ArrayList<Question>()
            firstQuestion.add(viewModel.getStep1QuestionsLive().value?.get(0) ?: return)
            firstQuestion
        }
        showQuestions(data)
    }

    /**
     * Sets the layout manager and adapter again on every call, then hands the new list to the
     * shared adapter.
     */
    private fun showQuestions(list: ArrayList<Question>?) {
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        binding?.recyclerView?.run {
            this.layoutManager = layoutManager
            this.adapter = this@TroubleShootActivity.adapter
        }
        adapter.submitList(list)
    }

    /**
     * Opens the store page for this app's own package name with ACTION_VIEW.
     */
    private fun openGooglePlay() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        startActivity(intent)
    }

    /**
     * The bundle is optional; without one, only the event name is logged.
     */
    fun trackEvent(eventName: String, bundle: Bundle? = null) =
        AnalyticsTracker.getInstance().logEvent(eventName, bundle)

    /**
     * In step 1, an answer is saved and the list redrawn, which can show or hide the follow-up
     * question. In step 3, the model's selected flag is cleared before it reaches the view model.
     * Answers in any other step are ignored.
     */
    override fun onQuestionAnswered(model: Question, position: Int) {
        if (viewModel.getStepLive().value == TroubleShootingStep.STEP1) {
            viewModel.updateStep1Answer(model, position)
            showStep1Questions()
        } else if (viewModel.getStepLive().value == TroubleShootingStep.STEP3) {
            model.selected = false
            viewModel.updateStep2Answer(model, position)
        }
    }

    override fun onLogsCancelled() {
        Log.d("TROUBLESHOOT", "No action on sending logs")
    }

    /**
     * One diagnostics bundle feeds both the analytics event and the email. Step 3 becomes SUCCESS
     * only if an email app was launched, and only then does the primary button close the screen.
     */
    override fun onSendLogs() {
        val diagnostics = collectDiagnostics()
        submitLogs(diagnostics)
        if (sendLogEmail(diagnostics)) {
            viewModel.setStep3Status(StepStatus.SUCCESS)
        }
    }

    /**
     * The binding must be inflated before setContentView. Observers are attached last, after
     * fetchQuestions and the click listeners, and LiveData then delivers the current values to
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TroubleshootBinding.inflate(layoutInflater)
        binding?.viewModel = viewModel
        binding?.lifecycleOwner = this
        setContentView(binding?.root)
        viewModel.fetchQuestions()
        setupClickListeners()
        observeViewModel()
    }

    /**
     * Puts the current step back to to-do and stops the pending timers and dialog, so nothing
     * moves the flow on while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        viewModel.setCurrentStepTodo()
        pollTimer?.cancel()
        timer?.cancel()
        dialog?.dismiss()
    }

    /**
     * Puts the current step back in progress to undo onPause, logs the step statuses, and binds
     * the view model again.
     */
    override fun onResume() {
        super.onResume()
        BelraVexApplication.setAppStarted(true)
        viewModel?.setCurrentStepInProgress()
        Log.d("STEPSTATUS", "CURRENT STEP ${viewModel?.getStepLive()?.value.toString()}")
        Log.d("STEPSTATUS", "STEPS STATUSES ${viewModel?.getStep1StatusLive()?.value.toString()} ${viewModel?.getStep2StatusLive()?.value.toString()} ${viewModel?.getStep3StatusLive()?.value.toString()}")
        binding?.viewModel = viewModel
    }


    /**
     * A connected device marks the current step TROUBLESHOOT_COMPLETED. A disconnect, or null,
     * resets the flow to its first step, in progress, but only if it had been completed.
     */
    override fun onDeviceConnectionStatusChange(connect: Boolean?) {
        if (connect == true) {
            viewModel.setCurrentStepStatus(StepStatus.TROUBLESHOOT_COMPLETED)
            trackEvent(getString(R.string.trouble_shoot_device_connection_connected))
        } else {
            if (viewModel.isTroubleshootCompleted()) {
                viewModel.resetStatuses()
                viewModel.resetStep()
                viewModel.setCurrentStepInProgress()
            }

            trackEvent(getString(R.string.trouble_shoot_device_connection_not_connected))
        }
        Log.d("OTG_ENABLED", "onDeviceConnectionStatusChange: $connect")
    }
}
