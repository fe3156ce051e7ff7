/*
 * Edits the settings for broadcasting reports to another app: a target package name, receiver and
 * intent action names derived from it, a consent box, an on/off toggle and a test-broadcast
 * trigger. At creation it binds stored or default settings from ShareReportViewModel and wires
 * listeners. It also requests the doctor's notification preferences through NetworkClient, and
 * successResponse or failureResponse then shows or hides the warning and loading containers. When
 * a precondition fails it opens WarningDialogFragment, whose answer comes back through
 * onErrorAction to either save disabled settings or pop back with a savedStateHandle flag.
 * packagePrefix is shared state: updatePackageName uses it to cut the old package off the receiver
 * and action labels before prepending the new one.
 */
package com.norvatra.clinics.doctor.ui.broadcastReport

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.databinding.ClinicContactLayoutBinding
import app.installedapps.InstalledAppModel
import app.installedapps.ScanListener
import app.resources.ViewIds
import app.sharereport.ShareReportViewModel
import app.support.SampleReportSender
import com.google.android.material.textfield.TextInputEditText
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.BroadcastMetaDetails
import com.norvatra.clinics.doctor.bean.BroadcastReportSettings
import com.norvatra.clinics.doctor.bean.NotificationPreferences
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.bottomsheet.InstalledAppsListBottomSheetFragment
import app.dialog2.BroadcastErrorType
import app.dialog2.BroadcastSettingsView
import app.dialog2.WarningDialogFragment
import com.norvatra.clinics.doctor.utils.Utils
import java.util.Locale

/**
 * Implements BroadcastSettingsView so warning dialogs can report back through onErrorAction.
 * Implements ScanListener to receive the installed-app choice in onResult, and CallBack to receive
 * the notification preferences request result.
 */
class BroadcastWarningReportSettingsFragment : Fragment(), BroadcastSettingsView, ScanListener,
    CallBack {

    private val viewModel: ShareReportViewModel by viewModels()
    private lateinit var binding: ClinicContactLayoutBinding
    /**
     * Holds the package name with a trailing dot, as last applied to the receiver and action
     * labels. updatePackageName cuts exactly this many leading characters from each label, so it
     * must match what the labels currently start with.
     */
    private var packagePrefix: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_broadcast_report_settings, container, false
        )
        // The preferences request is started before listeners and settings are bound, so the
        // loading state shows at once. setupListeners must run before setupSettings, because
        // bindSettings relies on the TextWatcher firing.
        loadNotificationPreferences()
        setupListeners()
        setupSettings()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets the flag to "0" each time the view is created, so a "1" left by an earlier
        // NOTIFICATION_SETTINGS_ERROR answer does not make the previous screen reopen preferences
        // again.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(
            "shouldOpenNotificationPreferences",
            "0"
        )
    }

    /**
     *  Broadcast settings methods
     */
    private fun setupListeners() {

        binding.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every keystroke, and also on programmatic setText from bindSettings and
                // onResult, so validation and label rewriting run for those too.
                updatePackageName()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.titleTv.setOnClickListener {
            // The action is chosen by the button's current label, which updateToggleUi sets to
            // turn_on or turn_off; a label matching neither does nothing.
            val buttonText = binding.titleTv.text.toString().uppercase()
            when (buttonText) {
                resources.getString(R.string.turn_on).uppercase(Locale.ROOT) -> {
                    // Without consent a tap does nothing here; the consent and text listeners also
                    // keep the button disabled in that case.
                    if (binding.consentCheckBox.isChecked) {
                        if (viewModel.isPackageSelectionChanged()) {
                            viewModel.showToast(resources.getString(R.string.broadcast_report_turn_on_event))
                            saveSettings(isEnabled = true)
                        } else {
                            // A package that fails isPackageSelectionChanged leads to the
                            // notification-preferences warning instead of saving.
                            showWarningDialog(BroadcastErrorType.NOTIFICATION_SETTINGS_ERROR)
                        }
                    }
                }
                resources.getString(R.string.turn_off).uppercase(Locale.ROOT) -> {
                    showWarningDialog(BroadcastErrorType.TURN_OFF_WARNING)
                }
            }
        }

        binding.saveButton.setOnClickListener {
            findNavController().popBackStack()
        }

        // Enabling needs both consent and a valid package name; this mirrors the rule in
        // updatePackageName, so either change can re-enable the button.
        binding.consentCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.titleTv.isEnabled = isChecked && viewModel.isValidPackageName(binding.phoneInput.text.toString())
        }
        binding.nameTv.setOnClickListener {
            // The unique id field is looked up by ViewIds.uniqueIdInput rather than through the
            // binding.
            val uniqueId = requireView().findViewById<TextInputEditText>(ViewIds.uniqueIdInput).text.toString()
            if (context != null) {
                if (viewModel.isPackageSelectionChanged()) {
                    // Whitespace-only input counts as empty and shows the required-id dialog
                    // instead of sending.
                    if (uniqueId.trim().isEmpty()) {
                        showPackageRequiredDialog()
                    } else {
                        viewModel.showToast(resources.getString(R.string.trigger_test_broadcast_event))
                        hideKeyboard()

                        // Apart from the entered patient id, the test report carries fixed sample
                        // values.
                        val metaData = BroadcastMetaDetails().apply {
                            setPatientId(uniqueId)
                            setDiagnosis("Sinus Rhythm.")
                            setDiagnosedBy("Sample doctor name")
                            setStatus("Normal ECG")
                            setAcquiredTime("2022-07-20T13:18:48.000Z")
                        }
                        // Sends to whatever package, receiver and action names are currently
                        // displayed, whether or not they have been saved.
                        SampleReportSender(requireContext()).sendSampleReport(
                            metaData,
                            binding.phoneInput.text.toString(),
                            binding.emailLabelTv.text.toString(),
                            binding.phoneLabelTv.text.toString()
                        )
                        // Clears the id after sending so the next test needs a fresh entry.
                        requireView().findViewById<TextInputEditText>(ViewIds.uniqueIdInput).setText(null)
                    }
                } else {
                    showWarningDialog(BroadcastErrorType.NOTIFICATION_SETTINGS_ERROR)
                }
            }
        }

        binding.subtitleTv.setOnClickListener {
            val bottomSheet =
                InstalledAppsListBottomSheetFragment()
            // Setting the listener routes the picked app to onResult, whose setText triggers the
            // TextWatcher and rewrites the labels.
            bottomSheet.listener = this
            bottomSheet.show(parentFragmentManager, "SHOW INSTALLED APPS")
        }

        binding.avatarImage.setOnClickListener {
            // Retry; avatarImage is only visible in the failure state shown by showFailureState.
            loadNotificationPreferences()
        }
    }

    private fun setupSettings() {
        bindBroadcastSettings()
        updateToggleUi()
    }

    private fun bindBroadcastSettings() {
        // Falls back to createDefaultSettings when nothing is stored.
        viewModel.getBroadcastSettings()?.let {
            bindSettings(it)
        } ?: bindSettings(viewModel.createDefaultSettings())
    }

    private fun bindSettings(data: BroadcastReportSettings) {
        // packagePrefix is set before setText because setText triggers updatePackageName. The
        // label assignments that follow then overwrite whatever that call wrote, so the stored
        // receiver and action names win.
        packagePrefix = "${data.packageName}."
        binding.phoneInput.setText(data.packageName)
        binding.emailLabelTv.text = data.receiverName
        binding.phoneLabelTv.text = data.intentActionName
    }

    private fun saveSettings(isEnabled: Boolean) {
        val uid = binding.phoneInput.text.toString()
        val emailPrefix = binding.emailLabelTv.text.toString()
        val phonePrefix = binding.phoneLabelTv.text.toString()
        // The first argument is the enabled status as 1 or 0. The user's mobile and centerId are
        // null when the view model has no user.
        val broadcastSettings = BroadcastReportSettings(
            when (isEnabled) {
                true -> 1
                false -> 0
            },
            uid,
            emailPrefix,
            phonePrefix,
            viewModel.user?.mobile,
            viewModel.user?.centerId
        )
        viewModel.saveBroadcastSettings(broadcastSettings)
        showSharingToast(isEnabled)
        hideKeyboard()
        // Refreshes the toggle from isReportSharingOn after the save, so the UI follows the view
        // model's state rather than the isEnabled argument.
        updateToggleUi()
    }

    private fun updateToggleUi() {
        // When sharing is on, the package input is locked, the app picker is hidden, consent is
        // forced on and disabled, and the button offers turn_off. When it is off, all of this is
        // reversed.
        when (viewModel.isReportSharingOn()) {
            true -> {
                binding.genderLabelTv.also {
                    it.isEnabled = true
                    it.text = it.resources.getString(R.string.on)
                }
                binding.phoneInput.also {
                    // Making the field unfocusable stops the saved package, and the labels derived
                    // from it, from being edited while sharing is on.
                    it.isFocusable = false
                    it.isFocusableInTouchMode = false
                }
                binding.subtitleTv.visibility = View.GONE
                binding.consentCheckBox.also {
                    it.isChecked = true
                    it.isEnabled = false
                }
                binding.titleTv.also {
                    it.text = resources.getString(R.string.turn_off)
                    val unwrappedDrawable =
                        activity?.let { ContextCompat.getDrawable(it, R.drawable.round_corner_blue) }
                    it.background = unwrappedDrawable
                }
            }

            false -> {
                binding.genderLabelTv.also {
                    it.isEnabled = false
                    it.text = it.resources.getString(R.string.off)
                }
                binding.phoneInput.also {
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                }
                binding.subtitleTv.visibility = View.VISIBLE
                binding.consentCheckBox.also {
                    it.isChecked = false
                    it.isEnabled = true
                }
                binding.titleTv.also {
                    it.text = resources.getString(R.string.turn_on)
                    val unwrappedDrawable = activity?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.report_sharing_switch_selection
                        )
                    }
                    it.background = unwrappedDrawable
                }
            }
        }
    }

    /**
     *  Notification preferences methods
     */

    override fun <T> successResponse(response: T, requestCode: Int, flag: Int) {
        // Network callbacks may arrive after the fragment is detached, when resources would throw,
        // so nothing is touched unless it is added.
        if (isAdded) {
            hideBottomContainer()
            // A null or non-NotificationPreferences response is treated as preferences not set and
            // shows that warning.
            val result = response as? NotificationPreferences
            if (result != null) {
                viewModel.selectedPackage = result.appNotification
                // Entry 0 hides the warning, while entries 1 and 2 show the critical-only or off
                // messages. Any other value leaves the top container as it was.
                if (viewModel.selectedPackage == viewModel.notificationPreferences[0]) {
                    hideTopContainer()
                } else if (viewModel.selectedPackage == viewModel.notificationPreferences[1]) {
                    binding.phoneTv.text =
                        resources.getString(R.string.warning_message_notifications_critical)
                    showTopContainer()
                } else if (viewModel.selectedPackage == viewModel.notificationPreferences[2]) {
                    binding.phoneTv.text =
                        resources.getString(R.string.warning_message_notifications_off)
                    showTopContainer()
                }
            } else {
                binding.phoneTv.text =
                    resources.getString(R.string.warning_message_notifications_not_set)
                showTopContainer()
            }
        }
    }

    override fun failureResponse(jsonResponse: String, requestCode: Int, flag: Int) {
        // Leaves the bottom container visible with the failure message and retry image instead of
        // hiding it.
        showFailureState()
    }

    private fun loadNotificationPreferences() {
        showLoading()
        // Builds the GET path from the user's doctorId and maps the body to
        // NotificationPreferences for successResponse.
        NetworkClient.getMethod(
            context,
            this,
            "/doctor/" + viewModel.user?.doctorId + "/notifications",
            560014,
            viewModel.user,
            NotificationPreferences::class.java
        )
    }

    private fun showLoading() {
        // Shows the bottom container with only the spinner, hiding any earlier failure message and
        // retry image.
        binding.bottomContainer.visibility = View.VISIBLE
        binding.loadingProgress.visibility = View.VISIBLE
        binding.notesTv.visibility = View.GONE
        binding.avatarImage.visibility = View.GONE
    }

    private fun showFailureState() {
        binding.loadingProgress.visibility = View.GONE
        binding.notesTv.visibility = View.VISIBLE
        binding.avatarImage.visibility = View.VISIBLE
    }

    private fun hideBottomContainer() {
        binding.bottomContainer.visibility = View.GONE
    }

    private fun hideKeyboard() {
        Utils.hideKeyboard(activity, view)
    }

    private fun hideTopContainer() {
        binding.topContainer.visibility = View.GONE
    }

    private fun showTopContainer() {
        binding.topContainer.visibility = View.VISIBLE
    }

    private fun showSharingToast(isEnabled: Boolean) {
        Toast.makeText(
            activity,
            if (isEnabled) "Report sharing enabled" else "Report sharing disabled",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun showWarningDialog(errorType: BroadcastErrorType) {
        // Each error type maps to its own message and button labels; the answer returns with the
        // same errorType to onErrorAction.
        val message = when (errorType) {
            BroadcastErrorType.TURN_OFF_WARNING -> resources.getString(R.string.are_you_sure_want_to_turn_it_off)
            BroadcastErrorType.NOTIFICATION_SETTINGS_ERROR -> resources.getString(R.string.warning_broadcast_enable_message)
        }
        val positiveButtonTitle = when (errorType) {
            BroadcastErrorType.TURN_OFF_WARNING -> resources.getString(R.string.yes)
            BroadcastErrorType.NOTIFICATION_SETTINGS_ERROR -> resources.getString(R.string.open_notification_preferences)
        }
        val negativeButtonTitle = when (errorType) {
            BroadcastErrorType.TURN_OFF_WARNING -> resources.getString(R.string.no)
            BroadcastErrorType.NOTIFICATION_SETTINGS_ERROR -> resources.getString(R.string.action_cancel)
        }
        WarningDialogFragment.newInstance(
            message,
            positiveButtonTitle,
            negativeButtonTitle,
            this,
            errorType
        ).show(parentFragmentManager, "Show Warning")
    }

    private fun showPackageRequiredDialog() {
        // The positive button has an empty handler, so pressing it only dismisses the dialog.
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.apply {
            setMessage(resources.getString(R.string.please_enter_unique_id))
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                resources.getString(R.string.action_ok)
            ) { _, _ ->

            }
        }
        alertDialog.show()
    }

    private fun updatePackageName() {
        val uid: String = binding.phoneInput.text.toString()

        // Validation uses the untrimmed text, while the labels below use the trimmed text.
        if (!viewModel.isValidPackageName(uid)) {
            binding.phoneInput.error = "Invalid package name"
            binding.titleTv.isEnabled = false
        } else {
            binding.titleTv.isEnabled = binding.consentCheckBox.isChecked
            binding.phoneInput.error = null
        }

        var uidWithDot = uid.trim()
        // Ensures exactly one trailing dot. Example: "com.ab" becomes "com.ab." and "com.ab." is
        // left as is.
        if (!uidWithDot.endsWith(".", true))
            uidWithDot += "."
        // Swap the previous package prefix of the receiver and action names for the new one
        try {
            // Cuts by length, not content. Example: with packagePrefix "com.a." and receiver
            // "com.a.Receiver", typing "com.ab" keeps "Receiver" and yields "com.ab.Receiver". A
            // label shorter than the prefix makes substring throw.
            val emailPrefix: String = binding.emailLabelTv.text.toString()
                .substring(packagePrefix.length, binding.emailLabelTv.text.toString().length)
            val phonePrefix: String = binding.phoneLabelTv.text.toString()
                .substring(packagePrefix.length, binding.phoneLabelTv.text.toString().length)
            binding.emailLabelTv.text = "$uidWithDot$emailPrefix"
            binding.phoneLabelTv.text = "$uidWithDot$phonePrefix"
        } catch (e: Exception) {
            // When substring fails, both labels are reset to the bare new prefix.
            binding.emailLabelTv.text = uidWithDot
            binding.phoneLabelTv.text = uidWithDot
        }
        // Stored so the next keystroke strips this prefix.
        packagePrefix = uidWithDot
    }

    override fun onResult(model: InstalledAppModel) {
        // setText fires the TextWatcher, so validation and label rewriting follow automatically.
        binding.phoneInput.setText(model.packageName)
    }

    /**
     * Callback to indicate the button was pressed
     * @param errorType to check which button was pressed
     */
    override fun onErrorAction(errorType: BroadcastErrorType?) {
        // A null or unlisted type does nothing.
        when (errorType) {
            BroadcastErrorType.TURN_OFF_WARNING -> {
                saveSettings(isEnabled = false)
            }

            BroadcastErrorType.NOTIFICATION_SETTINGS_ERROR -> {
                // Sets the flag to "1" before popping, so the previous screen can read it from its
                // savedStateHandle and open notification preferences.
                findNavController().previousBackStackEntry?.savedStateHandle?.set(
                    "shouldOpenNotificationPreferences",
                    "1"
                )
                findNavController().popBackStack()
            }

            else -> {}
        }
    }
}
