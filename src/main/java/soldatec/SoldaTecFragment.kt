/*
 * Runs a filter panel with three sections (case type, ECG and Echo) and writes each choice into
 * the filter data shared through SoldaTecHolder. Each checkbox listener adds or removes a key in
 * one of that object's maps, or sets one of its flags. The date picker stores a range string, and
 * Apply and Close report back to the host activity through SelectFilterListener. The view model
 * feeds in the date range text, a reset signal and a status stream for the filter-config fetch.
 * onCreateView registers the listeners before refreshFilterVisibility runs, so its automatic
 * checks already go through those listeners.
 */
package soldatec

import adapterinterface.SelectFilterListener
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import app.center.EcgListViewModel
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.SoldaTecData
import com.norvatra.clinics.doctor.network.SoldaTecConstants
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils
import com.wisnu.datetimerangepickerandroid.CalendarPickerView
import com.wisnu.datetimerangepickerandroid.OnRangeSelectedListener
import app.databinding.CaseFilterBinding
import app.prefs.SessionPrefs
import app.support.SoldaTecHolder
import app.support.ProgressDialogs
import app.support.ViewModelFactories
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class SoldaTecFragment : Fragment(), OnRangeSelectedListener {

    /**
     * The view model is scoped to this fragment's own viewModelStore, not the activity's, and is
     * created on first access. Its factory reads activity, so the first read of viewModel must
     * happen while the fragment is attached.
     */
    private val viewModelLazy: Lazy<EcgListViewModel> =
        createViewModelLazy<EcgListViewModel>(
            viewModelClass = EcgListViewModel::class,
            storeProducer = { viewModelStore },
            factoryProducer = {
                ViewModelFactories.createFactory(activity!!.application)
            }
        )

    /**
     * Every read returns the same lazily created instance; the first read creates it.
     */
    val viewModel: EcgListViewModel
        get() = viewModelLazy.value

    /**
     * Holds the dialog from the latest "Progress" status so that the Success or error branch can
     * dismiss it. It stays null until the first Progress arrives.
     */
    private var progressDialog: AlertDialog? = null

    // Receives the dates picked in the calendar range picker
    override fun onRangeSelected(calendars: MutableList<Calendar>?) {
        // The list may be null and is passed on unchanged; the view model turns it into the text
        // that observeViewModel writes into titleText.
        viewModel.updateDateRangeText(calendars)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        val binding = DataBindingUtil.inflate<CaseFilterBinding>(
            inflater,
            R.layout.fragment_ecg_filter,
            container,
            false
        )
        binding.setViewModel(viewModel)
        // Without a lifecycle owner, the layout's LiveData-bound expressions would not update.
        binding.lifecycleOwner = this
        setEcgListRefreshing(true) // Ensure filter configuration is fetched
        bindClickListeners(binding)
        refreshFilterVisibility(binding) // Adjust visibility based on filter configuration
        // Observers are registered last because observe delivers the current value at once. A
        // pending true on the reset LiveData then runs resetFilters against a binding whose
        // listeners are already wired.
        observeViewModel(binding)

        return binding.root
    }

    override fun onDestroyView() {
        val filterData = SoldaTecHolder.getInstance().filterData
        // The result is true only when filter data exists and Apply was not pressed. Leaving
        // without applying therefore queues a reset for the next view, while applied or missing
        // data posts false.
        val isApplyFilterNotClicked = filterData != null && !filterData.isApplyFilterClicked
        // postValue delivers on the main thread later, and this fragment's observers stop with the
        // view lifecycle. The value is picked up by the observers the next onCreateView registers.
        viewModel.getFilterReset().postValue(isApplyFilterNotClicked)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has attached every observer, and it passes the hosting
        // activity to the view model.
        viewModel.consumeFilterReset(requireActivity())
    }

    private fun bindClickListeners(binding: CaseFilterBinding) {
        // The three headers act as tabs: each tap opens one options panel and turns the other two
        // headers gray.
        binding.caseTypeLl.setOnClickListener {
            updateSectionHighlights(binding, highlightCase = true, highlightEcg = false, highlightEcho = false)
        }

        binding.ecgLayout.setOnClickListener {
            updateSectionHighlights(binding, highlightCase = false, highlightEcg = true, highlightEcho = false)
        }

        binding.echoLayout.setOnClickListener {
            updateSectionHighlights(binding, highlightCase = false, highlightEcg = false, highlightEcho = true)
        }

        // The host must implement SelectFilterListener, or the cast throws. Close sends (true,
        // false), Apply sends (true, true) and refreshFilterVisibility sends (false, false).
        binding.closeBtn.setOnClickListener {
            (activity as SelectFilterListener).updateFilterState(true, false)
        }

        // The empty listener makes the root clickable, so taps on blank areas of the panel are
        // consumed by it.
        binding.rootLayout.setOnClickListener { }

        // Both date buttons open the same picker. Which section gets the result is decided only at
        // apply time, by which options panel is visible.
        binding.selectEcgDateBtn.setOnClickListener {
            showDatePicker(binding)
        }

        binding.selectEchoDateBtn.setOnClickListener {
            showDatePicker(binding)
        }

        binding.closeDatePickerBtn.setOnClickListener {
            binding.dateTimePickerLayout.visibility = View.GONE
        }

        binding.applyDateFilterBtn.setOnClickListener {
            binding.dateTimePickerLayout.visibility = View.GONE
            val selectedDateRange = binding.titleText.text.toString()
            // The ECG options panel being visible sends the range to ECG; every other case,
            // including the case-type panel being open, sends it to Echo.
            if (binding.soldaTecOptionsLayout.visibility==View.VISIBLE){
                binding.selectEcgDateBtn.text = selectedDateRange
                // If titleText still contains the select_date_range placeholder, only the button
                // label changes. The stored ecgDateRange keeps its previous value.
                if (!selectedDateRange.contains(getString(R.string.select_date_range), false)){
                    SoldaTecHolder.getInstance().filterData?.ecgDateRange = selectedDateRange
                }
            }else{
                binding.selectEchoDateBtn.text = selectedDateRange
                // This applies the same placeholder rule to Echo: the label always updates, but
                // echoDateRange is stored only for a real range.
                if (!selectedDateRange.contains(getString(R.string.select_date_range), false)){
                    SoldaTecHolder.getInstance().filterData?.echoDateRange = selectedDateRange
                }
            }
        }

        binding.applyFiltersBtn.setOnClickListener {
            // onDestroyView reads this flag to decide whether leaving the panel should queue a
            // reset.
            SoldaTecHolder.getInstance().filterData?.isApplyFilterClicked = true

            (activity as SelectFilterListener).updateFilterState(true, true)
        }

        // The ECG master box decides whether the ECG header is usable and, together with the Echo
        // box, whether Apply is enabled.
        binding.ecgCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                enableApplyButton(binding)
                SoldaTecHolder.getInstance().filterData?.isSoldaTecSelected = true

                binding.ecgLayout.alpha=1.0f
                binding.ecgLayout.isEnabled=true
                // Example: ECG is checked while Echo is off, so echoLayout drops to alpha 0.5 and
                // is disabled, and its header cannot be tapped open.
                if (!binding.echoCheckBox.isChecked) {
                    binding.echoLayout.alpha=0.5f
                    binding.echoLayout.isEnabled=false

                }
            }
            else {
                SoldaTecHolder.getInstance().filterData?.isSoldaTecSelected = false
                binding.ecgLayout.alpha=0.5f
                binding.ecgLayout.isEnabled=false
                // clearEcgChecks also reaches ecgCheckBox, but that box is already unchecked here.
                // uncheckBox skips it, so this listener does not run again.
                clearEcgChecks(binding)
                // Apply stays enabled while the other master box is still checked. Unchecking both
                // leaves Apply disabled.
                if (binding.echoCheckBox.isChecked) {
                    enableApplyButton(binding)
                } else {
                    disableApplyButton(binding)
                }
            }
        }

        // This mirrors the ECG master box, with the roles of the two sections swapped.
        binding.echoCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                enableApplyButton(binding)
                SoldaTecHolder.getInstance().filterData?.isEchoFilterSelected = true
                binding.echoLayout.alpha=1.0f
                binding.echoLayout.isEnabled=true
                if (!binding.ecgCheckBox.isChecked) {
                    binding.ecgLayout.alpha=0.5f
                    binding.ecgLayout.isEnabled=false
                    }
            }
            else {
                SoldaTecHolder.getInstance().filterData?.isEchoFilterSelected = false
                binding.echoLayout.alpha=0.5f
                binding.echoLayout.isEnabled=false
                clearEchoChecks(binding)
                if (binding.ecgCheckBox.isChecked) {
                    enableApplyButton(binding)
                } else {
                    disableApplyButton(binding)
                }
            }
        }

        binding.clearAllBtn.setOnClickListener {
            resetFilters(binding)
        }

        // Each sub-box listener adds or removes one constant key in a map on filterData. Values
        // are always empty strings, so the maps work as sets of selected options. If filterData or
        // the map is null, the toggle is not recorded.
        binding.echoDiagnosedCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_diagnosed_echo,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_diagnosed_echo)}
            }}

        binding.ecgDiagnosedCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_diagnosed_ecgs,"")
                    } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_diagnosed_ecgs)
                    }
                    }
            }

        binding.echoPendingCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.pending_diagnosing_txt,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.pending_diagnosing_txt)}
            }}

        binding.echoSkippedCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.skipped_echo,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.skipped_echo)}
            }}

        binding.echoPendingSubmissionCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.pending_submission,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.pending_submission)}
            }}

        // The Echo and ECG gender boxes use the same textMale, textFemale and textOthers keys, but
        // each section writes to its own map.
        binding.echoMaleCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.genderEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.textMale,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.textMale)}
            }
        }

        binding.echoFemaleCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.genderEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.textFemale,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.textFemale)}
            }
        }

        binding.echoOthersCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.genderEchoMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.textOthers,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.textOthers)}
            }
        }

        // The abnormal, critical and normal boxes feed diagnosisEcgMap, which only the ECG section
        // has.
        binding.ecgAbnormalCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.diagnosisEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_abnormal,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_abnormal)}
            }}

        binding.ecgCriticalCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.diagnosisEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_critical,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_critical)}
            }}

        binding.ecgNormalCheckBox.setOnCheckedChangeListener{_, isChecked ->
            SoldaTecHolder.getInstance().filterData?.diagnosisEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_normal,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_normal)}
            }}


        binding.ecgMaleCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.genderEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.textMale,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.textMale)}
            }
        }

        binding.ecgFemaleCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.genderEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.textFemale,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.textFemale)}
            }
        }

        binding.ecgOthersCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.genderEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.textOthers,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.textOthers)}
            }
        }

        // The pending, errored, API-error, skipped and pending-submission ECG boxes share
        // statusEcgMap with the diagnosed box above.
        binding.ecgPendingCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.pending_diagnosing_txt,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.pending_diagnosing_txt)}
            }
        }

        binding.ecgErroredCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_error_ecgs,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_error_ecgs)}
            }
        }

        binding.ecgApiErrorCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.text_api_error_ecgs,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.text_api_error_ecgs)}
            }
        }


        binding.ecgSkippedCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.skipped_ecgs,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.skipped_ecgs)}
            }
        }

        binding.ecgPendingSubmissionCheckBox.setOnCheckedChangeListener { _, isChecked ->
            SoldaTecHolder.getInstance().filterData?.statusEcgMap?.let { map ->
                if(isChecked){
                    map.put(SoldaTecConstants.INSTANCE.pending_submission,"")
                } else{
                    map.remove(SoldaTecConstants.INSTANCE.pending_submission)}
            }
        }
    }

    private fun observeViewModel(binding: CaseFilterBinding) {
        viewModel.getDateRangeText().observe(viewLifecycleOwner, Observer { text ->
            binding.titleText.text = text
        })

        // Only true triggers a reset; false, which onDestroyView posts when Apply was pressed,
        // leaves the selections alone.
        viewModel.getFilterReset().observe(viewLifecycleOwner, Observer { shouldReset ->
            if (shouldReset) {
                resetFilters(binding)
            }
        })

        // Any status other than "Success" or "Progress" is treated as a message to show. The panel
        // is still refreshed and the dialog closed in that case.
        viewModel.getStatusMessage().observe(viewLifecycleOwner, Observer { status ->
            when (status) {
                "Success" -> {
                    progressDialog?.dismiss()
                    refreshFilterVisibility(binding)
                }
                "Progress" -> {
                    // Each Progress status creates a new dialog and replaces the stored reference.
                    // With no activity attached, the field becomes null and nothing is shown.
                    progressDialog = activity?.let {
                        ProgressDialogs.createProgressDialog(
                            it,
                            "Saving"
                        )
                    }
                    progressDialog?.show()
                }
                else -> {
                    refreshFilterVisibility(binding)
                    // Example: a failed fetch clears the activity's fetched flag, so the next
                    // onCreateView calls fetchFilterConfig again.
                    setEcgListRefreshing(false)
                    progressDialog?.dismiss()
                    Utils.showToast(status)
                }
            }
        })
    }

    private fun showDatePicker(binding: CaseFilterBinding) {
        binding.dateTimePickerLayout.visibility = View.VISIBLE
        // The picker allows dates from one year back to one day ahead, in range mode, with today
        // preselected. Passing this as the listener routes each pick to onRangeSelected.
        binding.calendarView
            .init(oneYearAgoUtc(), tomorrowUtc(), this)
            .inMode(CalendarPickerView.SelectionMode.RANGE)
            .withSelectedDate(todayUtc())
    }

    /**
     * The order matters. Clearing checks while the old filterData is still held lets each listener
     * remove its key from the old maps. Then a fresh SoldaTecData replaces it, and
     * refreshFilterVisibility re-checks the enabled main boxes, whose listeners set the selected
     * flags on the new instance.
     */
    private fun resetFilters(binding: CaseFilterBinding) {
        SoldaTecHolder.getInstance().filterData?.isApplyFilterClicked = false
        clearEchoChecks(binding)
        clearEcgChecks(binding)
        SoldaTecHolder.getInstance().filterData = SoldaTecData()
        refreshFilterVisibility(binding)
    }


    /**
     * The box is written only when it is currently checked, so its change listener fires only for
     * a real change. A null box is ignored.
     */
    private fun uncheckBox(checkBox: CheckBox?) {
        if (checkBox?.isChecked == true) {
            checkBox.isChecked = false
        }
    }

    /**
     * Every ECG sub-box is unchecked through uncheckBox, so each of their listeners removes its
     * own key from the current filterData maps.
     */
    private fun clearEcgChecks(binding: CaseFilterBinding) {
        uncheckBox(binding.ecgCheckBox)
        uncheckBox(binding.ecgAbnormalCheckBox)
        uncheckBox(binding.ecgCriticalCheckBox)
        uncheckBox(binding.ecgErroredCheckBox)
        uncheckBox(binding.ecgApiErrorCheckBox)
        uncheckBox(binding.ecgMaleCheckBox)
        uncheckBox(binding.ecgFemaleCheckBox)
        uncheckBox(binding.ecgOthersCheckBox)
        uncheckBox(binding.ecgNormalCheckBox)
        uncheckBox(binding.ecgSkippedCheckBox)
        uncheckBox(binding.ecgPendingCheckBox)
        uncheckBox(binding.ecgDiagnosedCheckBox)
        uncheckBox(binding.ecgPendingSubmissionCheckBox)
        // Only the button label returns to the placeholder; this method does not touch
        // ecgDateRange.
        binding.selectEcgDateBtn.text =getString(R.string.select_date_range)
    }

    private fun clearEchoChecks(binding: CaseFilterBinding) {
        uncheckBox(binding.echoCheckBox)
        uncheckBox(binding.echoDiagnosedCheckBox)
        uncheckBox(binding.echoPendingCheckBox)
        uncheckBox(binding.echoSkippedCheckBox)
        uncheckBox(binding.echoMaleCheckBox)
        uncheckBox(binding.echoFemaleCheckBox)
        uncheckBox(binding.echoOthersCheckBox)
        uncheckBox(binding.echoPendingSubmissionCheckBox)
        // As with ECG, only the label is reset; echoDateRange is left as it is.
        binding.selectEchoDateBtn.text =getString(R.string.select_date_range)

    }

    private fun refreshFilterVisibility(binding: CaseFilterBinding) {
        val sessionPrefs = SessionPrefs

        // Both preference keys default to true, so an absent key leaves that section visible. ECG
        // is handled before Echo: when both are enabled, checking ECG dims echoLayout, and checking
        // Echo afterwards restores it.
        if (!sessionPrefs.getBooleanDefaultTrue("isSoldaTecEnabled")) {
            (binding.ecgLayout).visibility = View.GONE
            // Clearing before hiding lets the sub-box listeners remove their keys, so a hidden
            // section leaves no selections behind.
            clearEcgChecks(binding)
            binding.ecgCheckBox.visibility = View.GONE
            // The flag is written directly because the master box may already be unchecked, in
            // which case clearEcgChecks fires no listener to clear it.
            SoldaTecHolder.getInstance().filterData?.isSoldaTecSelected = false
        } else {
            binding.ecgLayout.visibility = View.VISIBLE
            binding.ecgCheckBox.visibility = View.VISIBLE
            // Setting isChecked fires the change listener only when the value actually changes.
            // That listener enables Apply and sets isSoldaTecSelected, so Apply stays enabled while
            // at least one of the ECG or Echo boxes is checked.
            binding.ecgCheckBox.isChecked = true
        }

        if (!sessionPrefs.getBooleanDefaultTrue("isEchoFilterEnabled")) {
            (binding.echoLayout).visibility = View.GONE
            clearEchoChecks(binding)
            binding.echoCheckBox.visibility = View.GONE
            // This is the same direct write as for ECG, covering an Echo box that was already
            // unchecked.
            SoldaTecHolder.getInstance().filterData?.isEchoFilterSelected = false
        } else {
            binding.echoLayout.visibility = View.VISIBLE
            binding.echoCheckBox.visibility = View.VISIBLE
            binding.echoCheckBox.isChecked = true
        }

        (activity as SelectFilterListener).updateFilterState(false, false)
    }

    /**
     * Setting the zone does not shift the returned instant, since a Date is zone-free. The zone
     * only governs how calendar arithmetic such as add counts days.
     */
    private fun todayUtc(): Date {
        return Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.time
    }

    /**
     * This returns the same time of day one calendar day later, counted in UTC, and serves as the
     * picker's upper bound.
     */
    private fun tomorrowUtc(): Date {
        val cal = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        cal.add(Calendar.DATE, 1)
        return cal.time
    }

    /**
     * This returns the same moment one calendar year back, counted in UTC, and serves as the
     * picker's lower bound.
     */
    private fun oneYearAgoUtc(): Date {
        val cal = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        cal.add(Calendar.YEAR, -1)
        return cal.time
    }

    /**
     * The section header is painted white, its own options panel is shown, and every panel in
     * others is hidden.
     */
    private fun highlightSection(
        section: View,
        visibleOptions: View,
        vararg others: View
    ) {
        section.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        visibleOptions.visibility = View.VISIBLE
        others.forEach { it.visibility = View.GONE }
    }

    /**
     * Each caller passes exactly one true flag. The chosen section is redrawn only if its panel is
     * currently gone, so a second tap on an open section changes nothing. Example: tapping Echo
     * while ECG is open turns caseTypeLl and ecgLayout gray, paints echoLayout white, and shows
     * only the Echo options panel.
     */
    private fun updateSectionHighlights(
        binding: CaseFilterBinding,
        highlightCase: Boolean,
        highlightEcg: Boolean,
        highlightEcho: Boolean
    ) {
        if (highlightCase) {
            if (binding.caseTypeFilterOptionsLl.visibility == View.GONE) {
                highlightSection(
                    binding.caseTypeLl,
                    binding.caseTypeFilterOptionsLl,
                    binding.soldaTecOptionsLayout,
                    binding.echoFilterOptionsLayout
                )
            }
        } else {
            binding.caseTypeLl.setBackgroundColor(
                ContextCompat.getColor(activity!!, R.color.new_gray_bg)
            )
        }

        if (highlightEcg) {
            if (binding.soldaTecOptionsLayout.visibility == View.GONE) {
                highlightSection(
                    binding.ecgLayout,
                    binding.soldaTecOptionsLayout,
                    binding.caseTypeFilterOptionsLl,
                    binding.echoFilterOptionsLayout
                )
            }
        } else {
            binding.ecgLayout.setBackgroundColor(
                ContextCompat.getColor(activity!!, R.color.new_gray_bg)
            )
        }

        if (highlightEcho) {
            if (binding.echoFilterOptionsLayout.visibility == View.GONE) {
                highlightSection(
                    binding.echoLayout,
                    binding.echoFilterOptionsLayout,
                    binding.soldaTecOptionsLayout,
                    binding.caseTypeFilterOptionsLl
                )
            }
        } else {
            binding.echoLayout.setBackgroundColor(
                ContextCompat.getColor(activity!!, R.color.new_gray_bg)
            )
        }
    }

    /**
     * The host must be an EcgListActivity. The fetched flag lives in that activity's view model,
     * so it outlives this fragment's view. True fetches at most once until the flag is cleared,
     * and false clears it so the next call fetches again.
     */
    private fun setEcgListRefreshing(set: Boolean) {
        val activity = activity as EcgListActivity
        if (set) {
            if (!activity.viewModel.isFilterFetched()) {
                activity.viewModel.setFilterFetched(true)
                viewModel.fetchFilterConfig()
            }
        } else {
            activity.viewModel.setFilterFetched(false)
        }
    }

    /**
     * Apply is disabled and dimmed to alpha 0.5; enableApplyButton reverses both changes.
     */
    private fun disableApplyButton(binding: CaseFilterBinding) {
        binding.applyFiltersBtn.isEnabled = false
        binding.applyFiltersBtn.alpha = 0.5f
    }

    private fun enableApplyButton(binding: CaseFilterBinding) {
        binding.applyFiltersBtn.isEnabled = true
        binding.applyFiltersBtn.alpha = 1.0f
    }
}
