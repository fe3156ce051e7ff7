/*
 * Shows the signed-in user's profile and billing screen and routes each row to an action:
 * contacts, support, printing, Wi-Fi setup, language change, recharge or logout. onCreateView
 * inflates a data-bound layout and registers LiveData observers on viewLifecycleOwner, so they
 * stop when the view is destroyed. Header text comes from the session user, and billing history
 * comes from CenterBillingViewModel. Logout runs in stages: the options dialog calls
 * showLoggingOut, which shows a blocking progress dialog and asks the view model for an update
 * status. When updateSuccess turns true, logoutToLogin clears the caches and starts login in a
 * fresh task.
 */
package com.norvatra.clinics.doctor.ui.profile

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.CenterBillingViewModel
import app.constants.CenterType
import app.clinic.ui.CentreBillingAdapter
import app.clinic.ui.CentreBillingItemClickListener
import app.databinding.BillingBaseBinding
import app.dialog.ContactSupportDialog
import app.dialog.NotificationPreferencesDialog
import app.telvodex.EcgListCache
import listeners.ProfileActionListener
import dialogs.LogoutOptionsDialog
import listeners.LogoutListener
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.ProgressDialogs
import app.support.ScreenHelper
import app.support.ViewModelFactories
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.BillingPlanType
import com.norvatra.clinics.doctor.bean.BillingTokenResponseModel
import com.norvatra.clinics.doctor.bean.BillingType
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.ui.billing.BillingActivity
import com.norvatra.clinics.doctor.ui.contacts.ContactsBaseActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity
import com.norvatra.clinics.doctor.ui.wifi_module.WifiConfigActivity
import com.norvatra.clinics.doctor.utils.Utils

class ProfileFragment : Fragment(), ProfileActionListener, AdapterView.OnItemSelectedListener, CentreBillingItemClickListener {

    /**
     * The viewModels delegate creates this lazily on first access, using the application-based
     * factory, and scopes it to this fragment.
     */
    val viewModel by viewModels<CenterBillingViewModel> { ViewModelFactories.factory(requireActivity().application) }
    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: BillingBaseBinding
    /**
     * Holds the logging-out progress dialog; the error and network-hub observers dismiss it.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Counts taps on quotaHintText: taps one to four only increment it, and later taps run the
     * reveal animation.
     */
    private var tutorialStep: Int = 0
    private var billingType: BillingType? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Null only when no activity was attached when it was read; the checks use == true or ==
     * false, so null satisfies neither branch.
     */
    private var isManagedByMQ: Boolean? = null

    /**
     * Called from onDestroyView so that cached views of a destroyed layout are not returned for
     * the next one.
     */
    fun clearViewCache() {
        viewById.clear()
    }

    // Looks up a view of the current layout by id and caches it
    fun findCachedViewById(id: Int): View? {
        // Only non-null lookups are stored, so an id that is missing now is looked up again on the
        // next call.
        var view = viewById[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewById[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_view, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        // Stays visible until a billing result or an error arrives, or until the no-fetch branch
        // below hides it.
        binding.loadingProgress.visibility = View.VISIBLE

        binding.historyList.visibility = View.GONE
        binding.warningHeaderText.visibility = View.GONE

        // API 33 added the typed getSerializableExtra; older versions use the untyped call with
        // as?, so a value of the wrong type becomes null and the recharge row is hidden.
        billingType = activity?.intent?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getSerializableExtra("billingType", BillingType::class.java)
            } else {
                it.getSerializableExtra("billingType") as? BillingType
            }
        }
        // Defaults to false when the extra is absent.
        isManagedByMQ = activity?.intent?.getBooleanExtra("isManagedByMQ", false)

        // A horizontal layout manager that refuses horizontal scrolling, so the list moves only
        // through scrollToPosition calls.
        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        // Billing is fetched only for a hub or centre when isManagedByMQ is false; otherwise no
        // fetch starts here, so the spinner is hidden at once.
        if (viewModel.isHubOrCentre() && isManagedByMQ == false) {
            viewModel.fetchBillingInfo()
        } else {
            binding.loadingProgress.visibility = View.GONE
        }

        // The emitted value is ignored and the state is read from isBillingActive. Each emission
        // builds a new adapter and submits whatever the details LiveData holds right after
        // updateBillingDetails.
        viewModel.getBillingInfoLive().observe(viewLifecycleOwner) { _ ->
            binding.loadingProgress.visibility = View.GONE
            if (viewModel.isBillingActive && isManagedByMQ == false) {
                viewModel.updateBillingDetails()
                setErrorVisible(false)
                binding.historyList.visibility = View.VISIBLE
                // Fades the list in from transparent to opaque over 1000 ms; passing null removes
                // any listener left on the shared animator.
                binding.historyList.alpha = 0F
                binding.historyList.animate().alpha(1F).setDuration(1000).setListener(null)

                binding.historyList.layoutManager = layoutManager
                val adapter = CentreBillingAdapter(this).also {
                    binding.historyList.adapter = it
                }
                adapter.submitList(viewModel.getBillingDetailsLive().value)
            } else {
                binding.historyList.visibility = View.GONE
            }
        }

        // While force refresh is set, as it is when logout starts, an error leaves the progress
        // dialog open and only shows the snackbar.
        viewModel.getErrorMessageLive().observe(viewLifecycleOwner) { errorMessage ->
            binding.loadingProgress.visibility = View.GONE
            if (!viewModel.isForceRefresh()) alertDialog?.dismiss()
            Utils.showSnackbarDefault(
                binding.coordinatorLayout,
                Utils.extractErrorMessage(errorMessage),
                ContextCompat.getColor(requireContext(), R.color.colorAbnormal)
            )
        }

        // The loading value is ignored; each emission refills the header from the stored user.
        // Mobile is shown only when not blank and email only when not null or blank; otherwise
        // those views keep their layout visibility.
        viewModel.loading.observe(viewLifecycleOwner) {
            val bean: UserBean? = SessionPrefs.getUser()
            if (bean != null) {
                binding.expiryText.text = viewModel.getInitials(bean.centerName)
                binding.billingStatusText.text = bean.doctorName
                binding.usageValueText.text = bean.centerName
                if (!bean.mobile.isBlank()) {
                    binding.planTypeText.visibility = View.VISIBLE
                    binding.planTypeText.text = bean.mobile
                }
                if (!bean.email.isNullOrBlank()) {
                    binding.ecgCountText.visibility = View.VISIBLE
                    binding.ecgCountText.text = bean.email
                }
            }
        }
        // A network hub hides the contacts row and closes any open progress dialog.
        viewModel.getNetworkHubLive().observe(viewLifecycleOwner) {
            if (it == true) {
                alertDialog?.dismiss()
                binding.quotaLayout.visibility = View.GONE
            }
        }
        // INVISIBLE keeps the spinner's layout space while the login screen is started.
        viewModel.updateSuccess.observe(viewLifecycleOwner) { success ->
            if (success && activity != null) {
                binding.loadingProgress.visibility = View.INVISIBLE
                logoutToLogin()
            }
        }
        binding.quotaLayout.setOnClickListener {
            viewModel.trackEvent(getString(R.string.profile_my_team_event))
            openContacts()
        }
        binding.printButton.setOnClickListener {
            finishActivity()
        }
        // A cached token opens billing directly, and an empty token opens it without the extra.
        // With no cached token, submitUser requests one, and success stores it and then opens
        // billing. Failure does nothing.
        binding.rechargeLayout.setOnClickListener {
            val intent = Intent(context, BillingActivity::class.java)
            val token = SessionPrefs.getString("billingToken")
            if (token != null) {
                if (token.isNotEmpty()) intent.putExtra("billing_token", token)
                startActivity(intent)
            } else {
                context?.let {
                    viewModel.submitUser(it, object : CallBack {
                        override fun failureResponse(jsonResponse: String, statusCode: Int, dataId: Int) {
                        }

                        override fun <T> successResponse(response: T, statusCode: Int, dataId: Int) {
                            val model = response as BillingTokenResponseModel?
                            if (model != null) {
                                SessionPrefs.putString("billingToken", model.token)
                                intent.putExtra("billing_token", model.token)
                                startActivity(intent)
                            }
                        }

                    })
                }
            }
        }
        // The support email is sent only when the host activity is MyProfileActivity; with no
        // user, the templates render null values as text.
        binding.quotaText.setOnClickListener {
            viewModel.trackEvent(getString(R.string.profile_customer_support))
            val bean: UserBean? = SessionPrefs.getUser()
            (activity as? MyProfileActivity)?.sendSupportEmail(
                "${getString(R.string.action_query)} from -  ${bean?.centerName}",
                "Contact: ${bean?.mobile} - BelraVex"
            )
        }
        // Opens notification preferences, tracked under the customer-support event.
        binding.quotaProgress.setOnClickListener {
            viewModel.trackEvent(getString(R.string.profile_customer_support))
            showNotificationPreferences()
        }
        // A network hub sees an error dialog instead of the report settings destination.
        binding.footerLayout.setOnClickListener {
            viewModel.trackEvent(resources.getString(R.string.broadcast_report_settings_click_event))
            if (viewModel.isNetworkHub) {
                showSettingsError()
            } else findNavController().navigate(R.id.shareEcgReportSettings)
        }
        binding.usageLayout.setOnClickListener {
            openLogin(false)
        }
        binding.usageValueText.setOnClickListener {
            openLogin(false)
        }
        binding.planDetailsLayout.setOnClickListener {
            openHowItWorks()
        }
        // Only the visibility change depends on the ECG flag; the listener set here is replaced by
        // the one set just below for every user.
        runIfEcgEnabled {
            binding.warningLayout.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    openPrintConfig()
                }
            }
        }
        binding.warningLayout.setOnClickListener {
            viewModel.trackEvent(getString(R.string.profile_printer_icon_clicked))
            openPrintConfig()
        }
        // Force refresh is set before the dialog opens, which keeps error snackbars from closing
        // the logging-out dialog.
        binding.statusLayout.setOnClickListener {
            viewModel.setForceRefresh(true)
            viewModel.trackEvent(getString(R.string.user_logout_event))
            LogoutOptionsDialog(activity, object : LogoutListener { override fun onLogout() = showLoggingOut() }).show()
        }
        binding.planLayout.setOnClickListener {
            BelraVexApplication.setBuyPaperClicked(true)
            viewModel.trackEvent(getString(R.string.buy_norvatra_paper_event))
            Utils.openBuyPaperLink(activity)
        }
        binding.usageLayoutContainer.setOnClickListener {
            openWifiConfig()
        }
        // Runs the billing fetch again and shows the spinner until the billing observer or the
        // error observer hides it.
        binding.rechargeButton.setOnClickListener {
            viewModel.fetchBillingInfo()
            binding.loadingProgress.visibility = View.VISIBLE
        }

        binding.printerSpinner.onItemSelectedListener = this
        // Setting the selection can fire onItemSelected, but changeLanguage returns early when the
        // code matches the stored one, so reapplying the stored index does not restart the app.
        viewModel.getLanguageIndexLive().observe(viewLifecycleOwner) { index -> onSpinnerSelected(index) }

        // The Wi-Fi setup row shows only when the stored flag is true.
        if (SessionPrefs.getBoolean("isWifiConfigRequired")) {
            binding.usageLayoutContainer.visibility = View.VISIBLE
        } else binding.usageLayoutContainer.visibility = View.GONE

        binding.quotaHintText.setOnClickListener {
            onTutorialStepClick(it)
        }

        // The recharge row shows only for PREPAID, with isManagedByMQ true and a user type equal
        // to the NETWORK_HUB or CENTER name. Every other case hides it, including a null billing
        // type or user.
        when (billingType) {
            null -> binding.rechargeLayout.visibility = View.GONE
            BillingType.PREPAID -> {
                if (isManagedByMQ == true) {
                    val bean: UserBean? = SessionPrefs.getUser()
                    if (bean?.type.equals(CenterType.NETWORK_HUB.name) ||
                        SessionPrefs.getUser()?.type.equals(CenterType.CENTER.name)
                    ) {
                        binding.rechargeLayout.visibility = View.VISIBLE
                    } else binding.rechargeLayout.visibility = View.GONE
                } else {
                    binding.rechargeLayout.visibility = View.GONE
                }
            }
            else -> binding.rechargeLayout.visibility = View.GONE
        }

        // infoIcon and pauseIcon act as a pair: scrolling to the end disables infoIcon and reveals
        // pauseIcon, and scrolling to the top restores both.
        binding.infoIcon.setOnClickListener { onEcgListScrollToLast(it) }
        binding.pauseIcon.setOnClickListener { onScrollToTopClick(it) }
        return binding.root
    }

    /**
     * The non-null cast requires the ViewIds.billingList view to exist in the current layout.
     */
    private fun onScrollToTopClick(view: View) {
        (findCachedViewById(ViewIds.billingList) as RecyclerView).scrollToPosition(0)
        view.visibility = View.GONE
        binding.infoIcon.alpha = 1F
        binding.infoIcon.isEnabled = true
    }

    /**
     * Returns when there are no details; otherwise it scrolls to the last index, for example index
     * 4 for five items.
     */
    private fun onEcgListScrollToLast(view: View) {
        val scrollToPosition = viewModel.getBillingDetailsLive().value ?: return
        (findCachedViewById(ViewIds.billingList) as RecyclerView).scrollToPosition(scrollToPosition.size - 1)
        binding.pauseIcon.visibility = View.VISIBLE
        view.alpha = 0.5F
        view.isEnabled = false
    }

    /**
     * With a quotaHintText height of 40 px, the hint moves up to -44 px (1.1 times its height)
     * while usageLimitText fades in over 900 ms.
     */
    private fun onTutorialStepClick(view: View) {
        if (tutorialStep < 4) {
            tutorialStep++
        } else {
            binding.usageLimitText.alpha = 0F
            binding.quotaHintText.animate().translationY(-binding.quotaHintText.height * 1.1F).setDuration(500L)
            binding.usageLimitText.visibility = View.VISIBLE
            binding.usageLimitText.animate().alpha(1F).setDuration(900)
        }
    }

    /**
     * Filled by findCachedViewById and emptied by clearViewCache.
     */
    val viewById = mutableMapOf<Int, View>()

    /**
     * An event is tracked only when both planType and its profileEvent are non-null. PREPAID swaps
     * the literal "100%" in the template for prepaidUsageText, SELECTIVE_SUBMISSION uses its own
     * text, and any other plan or null keeps the template. The plan text goes in the pricingPlan
     * slot and the button label in the message slot.
     */
    override fun onPlanSelected(planType: BillingPlanType?) {
        planType?.profileEvent?.let { viewModel.trackEvent(it) }
        var message = getString(R.string.prepaid_recharge_plan_message)
        when (planType) {
            BillingPlanType.PREPAID -> {
                message = message.replace("100%", viewModel.prepaidUsageText)
            }

            BillingPlanType.SELECTIVE_SUBMISSION -> {
                message = getString(R.string.selective_submission_recharge_plan_message)
            }

            else -> {}
        }
        showSupportDialog(getString(R.string.ecg_recharge_needed), message, getString(R.string.action_recharge_request))
    }

    private fun finishActivity() {
        activity?.finish()
    }

    private fun showSupportDialog(title: String, pricingPlan: String, message: String) {
        ContactSupportDialog(title, pricingPlan, message).show(parentFragmentManager, "Contact Support")
    }

    /**
     * Position 0 maps to "en" and 1 to "zh"; any other position is ignored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val languageCode = when (position) {
            0 -> "en"
            1 -> "zh"
            else -> return
        }
        changeLanguage(languageCode)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * No stored language counts as English, so choosing "en" first changes nothing. For example,
     * with "en" stored, choosing position 1 stores "zh", resets the suggestion flag, applies the
     * locale and restarts the ECG list task.
     */
    private fun changeLanguage(languageCode: String) {
        val existingLangCode = SessionPrefs.getString("selectedLanguage")
        if (existingLangCode.isNullOrEmpty() && languageCode == "en") return
        if (existingLangCode == languageCode) return
        SessionPrefs.putString("selectedLanguage", languageCode)
        SessionPrefs.putBoolean("language_suggestion_shown", false)
        activity?.let { ScreenHelper.applyLanguage(it, languageCode) }
        openEcgList()
    }

    /**
     * Reloads the user each time the screen returns to the foreground, which can emit to the
     * header observer.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshUser()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navBackStackEntry = findNavController().currentBackStackEntry
        val savedStateHandle = navBackStackEntry?.savedStateHandle
        // Only the string "1" opens the dialog. The key is removed once read, so the dialog opens
        // only once per request.
        val shouldOpenNotificationPreferencesStr = savedStateHandle?.get<String>("shouldOpenNotificationPreferences")
        // The value is read from the current back stack entry's saved state, where it arrives as a
        // string.
        if (shouldOpenNotificationPreferencesStr != null && shouldOpenNotificationPreferencesStr == "1") {
            savedStateHandle.remove<String>("shouldOpenNotificationPreferences")
            showNotificationPreferences()
        }
    }

    /**
     * The dialog cannot be cancelled by touch or back. fetchUpdateStatus runs even without an
     * activity, in which case no dialog appears. Completion is handled by the updateSuccess
     * observer.
     */
    override fun showLoggingOut() {
        activity?.let {
            alertDialog = ProgressDialogs.createProgressDialog(it, it.getString(R.string.logging_out))
            alertDialog?.let { dialog ->
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
            }
        }
        viewModel.fetchUpdateStatus()
    }

    /**
     * The cached ECG list and the other caches are cleared before login starts, since the new task
     * replaces this screen.
     */
    private fun logoutToLogin() {
        EcgListCache.executeDelete()
        Utils.clearCaches()
        openLogin(true)
    }

    private fun openEcgList() {
        val intent = Intent(activity, EcgListActivity::class.java)
        // NEW_TASK with CLEAR_TASK clears the existing task, so every screen is rebuilt in the new
        // language.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun showNotificationPreferences() {
        // Does nothing once the fragment is detached; the stored user, possibly null, goes to the
        // dialog unchanged.
        val activity = activity ?: return
        val bean = SessionPrefs.getUser()
        NotificationPreferencesDialog(activity, bean, binding.coordinatorLayout).show(parentFragmentManager, "Manage Notifications")
    }

    private fun openPrintConfig() {
        val intent = Intent(requireContext(), PrintConfigurationActivity::class.java)
        startActivity(intent)
    }

    private fun openWifiConfig() {
        val intent = Intent(activity, WifiConfigActivity::class.java)
        startActivity(intent)
    }

    /**
     * The nullable cast makes a missing view a silent no-op.
     */
    private fun onSpinnerSelected(integer: Int) {
        (findCachedViewById(ViewIds.languageSpinner) as Spinner?)?.setSelection(integer)
    }

    private fun setErrorVisible(show: Boolean) {
        // Called with false once billing is active, which hides contentLayout.
        binding.contentLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun openContacts() {
        activity?.startActivity(Intent(activity, ContactsBaseActivity::class.java))
    }

    private fun openHowItWorks() {
        val activity: Context? = activity
        if (activity != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.how_it_works_youtube_link)))
            // The intent is started only when some app can handle it; otherwise a toast is shown.
            if (activity.packageManager.queryIntentActivities(intent, 0).size > 0) {
                startActivity(intent)
            } else Toast.makeText(activity, resources.getString(R.string.no_supported_applications_installed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Logout (true) clears the task and allows logout; center selection (false) keeps the back
     * stack and disables logout. Both pass isComingFromRegister as true.
     */
    private fun openLogin(isLogout: Boolean) {
        val intent = Intent(activity, LoginActivity::class.java)
        if (isLogout) {
            viewModel.trackEvent(getString(R.string.user_logout_event))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("disableLogout", false)
        } else {
            viewModel.trackEvent(getString(R.string.center_selection_event))
            intent.putExtra("disableLogout", true)
        }
        intent.putExtra("isComingFromRegister", true)
        startActivity(intent)
    }

    private fun showSettingsError() {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(resources.getString(R.string.error_opening_settings))
        alertDialog.setMessage(resources.getString(R.string.choose_center_warning_message))
        // The handler does nothing; the positive button still closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.action_ok)) { dialog: DialogInterface?, which: Int -> ignoreDialogClick(dialog, which) }
        alertDialog.show()
    }

    private fun ignoreDialogClick(di: DialogInterface?, i: Int) {
    }

    private fun runIfEcgEnabled(action: () -> Unit) {
        val bean = SessionPrefs.getUser()
        // The action runs only when a stored user has isTakeECGEnabled true.
        if (bean?.isTakeECGEnabled == true) action.invoke()
    }

}
