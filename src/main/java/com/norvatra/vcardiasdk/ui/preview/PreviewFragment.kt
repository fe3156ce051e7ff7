/*
 * Shows a captured ECG for review and turns it into one JSON record kept in ecgState.json.
 * onCreateView reads the captured data from the arguments and the static sample buffers, shows
 * warnings for tonal interference and lead-offs, and serialises samples, ADC rows, layout settings
 * and per-lead processor flags. It then starts coroutines that work out the measurements, and the
 * view model sends the results back to onMeasurementsChanged. The motion-filter spinner rewrites
 * MTCapturedOption in that JSON. Remote keys move a "focused" tag between the spinner and the two
 * buttons, and go to the confirmation dialog while dialogShowing is set.
 */
package com.norvatra.vcardiasdk.ui.preview

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvatra.vcardiasdk.ui.MainNavigationActivity
import com.norvatra.vcardiasdk.ui.acquisition.MenuSpinner
import com.norvatra.vcardiasdk.usb.UsbReader
import leads.Defaults
import app.core.Limits
import app.core.SampleBuffer
import app.ui.binding.PreviewBinding
import app.device.DeviceType
import device.EcgBuffer
import patient.PatientDetails
import dialog.ConfirmationDialog
import dialog.DialogListener
import dsp.AdcConstants
import dsp.EcgProcessor
import app.ecg.AnalyticsHolder
import app.ecg.VolumeBeeper
import remote.RemoteKey
import kotlinx.coroutines.launch
import app.lead.selection.AppState
import app.lifecycle.LifecycleApplication
import ecg.layout.CapturedEcgData
import ecg.layout.DisplayLayout
import ecg.layout.EcgPrintData
import ecg.layout.PrintLayout
import ecg.layout.ThermalLayout
import ecg.layout.TypeKey
import org.json.JSONArray
import org.json.JSONObject
import leads.LeadParser
import app.preview.ConstructMeasurementsDataCoroutine
import app.preview.EcgImageFlowCoroutine
import app.preview.FilterViewModel
import app.preview.HighlightingSpinnerAdapter
import app.preview.MeasurementAdapter
import app.preview.measurementsAnimation
import app.prefs2.PrintPreferences
import app.belravex.PreviewListener
import belravex.R
import app.belravex.UsbDeviceMonitor
import app.belravex.BelravexManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class PreviewFragment : Fragment(), PreviewListener, View.OnFocusChangeListener, DialogListener,
    MenuSpinner.SpinnerEventsListener {

    companion object {
        /**
         * Shared across instances and read with !! in onCreateView, so it must be assigned before
         * this fragment's view is created; the spinner handler also reads it to redraw the graph.
         */
        var sharedEcgBuffer: SampleBuffer? = null
        /** Raw ADC samples, one row per channel. */
        var adcBuffers: Array<IntArray> = Array(8) { IntArray(Limits.hardLimit) }
    }

    /**
     * Assigned in onCreateView; every other method here dereferences it, so they only work once
     * the view has been created.
     */
    internal lateinit var binding: PreviewBinding
    /**
     * Holds the serialised record in its json field; the spinner handler parses it, changes one
     * key and stores it back as a string.
     */
    internal val ecgState = EcgPrintData()

    /**
     * Taken from the host activity's patientDetails and bound to the layout as its model; null
     * when the host is not a MainNavigationActivity.
     */
    internal var hardwareProfile: PatientDetails? = null
    /**
     * Created in onResume and released in onPause, so a new monitor exists for each resumed
     * period.
     */
    private var sessionMonitor: UsbDeviceMonitor? = null

    /**
     * Both drawables are swapped between the buttons to show remote-control focus; both stay null
     * when there is no context.
     */
    private var unfocusedBackground: Drawable? = null
    private var focusedBackground: Drawable? = null
    /**
     * Set to true when the discard dialog opens and cleared only by the discard or cancel
     * callbacks; while it is true, every remote key goes to the dialog.
     */
    private var dialogShowing = false

    private var leadAdapter: HighlightingSpinnerAdapter? = null
    private var dialog: ConfirmationDialog? = null

    /**
     * Its loaded flag records whether the spinner popup is open, and the UP, DOWN and ESC handling
     * depends on it.
     */
    internal val viewModel: FilterViewModel by viewModels()
    /**
     * Created in onResume; until then it is null, so every beep call is skipped through the safe
     * call.
     */
    private var feedbackController: VolumeBeeper? = null
    private val waveformAdapter = MeasurementAdapter()

    /**
     * Read from the "capturedEcgData" argument; onCreateView later dereferences it with !!, so a
     * missing argument ends in a NullPointerException.
     */
    internal var capturedData: CapturedEcgData? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = PreviewBinding.inflate(layoutInflater, container, false)

        val openedEvent = getString(R.string.preview_captured_ecg)
        AnalyticsHolder.analytics?.logEvent(openedEvent, null)

        val mainNavigationActivity = activity as? MainNavigationActivity
        hardwareProfile = mainNavigationActivity?.patientDetails

        val args = arguments

        args?.let {
            capturedData = it.getSerializable("capturedEcgData") as CapturedEcgData?
        }

        context?.let {
            // The adapter is only built when a context is attached; without one the spinner has no
            // items.
            leadAdapter = HighlightingSpinnerAdapter(
                it, this, R.layout.spinner_item_white, R.id.tv_measure, viewModel.filterOptions
            )
            binding.spinner.setAdapter(leadAdapter)
        }

        unfocusedBackground = context?.let {
            ContextCompat.getDrawable(
                it, R.drawable.sh_button_background_unfocused
            )
        }
        focusedBackground =
            context?.let { ContextCompat.getDrawable(it, R.drawable.sh_button_background_focused) }

        binding.model = hardwareProfile
        binding.enabled = LifecycleApplication.isDemoRunning
        // The secondary button starts disabled; OK and START_ECG only click it once it is enabled.
        binding.secondaryButton.isEnabled = false

        // The graph draws a wrapper around the shared buffer; this step is skipped when the buffer
        // is null.
        sharedEcgBuffer?.let { binding.graphView.setRenderingBuffer(EcgBuffer(it)) }

        capturedData?.let {
            // An empty list hides the warning, and a null list leaves the view as the layout set
            // it.
            it.tonalInterference?.let { leads ->
                if (leads.isNotEmpty()) {
                    binding.tvTonalInterference.visibility = View.VISIBLE
                    // Each frequency is truncated to an integer and suffixed with Hz, and the
                    // default separator is a comma, so 50.0 and 60.7 become "50 Hz, 60 Hz".
                    val maxLeads = leads.map { lead ->
                        lead.toInt().toString()
                    }.joinToString { value -> "$value Hz" }
                    binding.tvTonalInterference.text =
                        "${getString(R.string.tonal_interference_detected)} $maxLeads"
                } else {
                    binding.tvTonalInterference.visibility = View.GONE
                }
            }
        }

        val softLeadOffs = capturedData?.softLeadOffs
        val noisyLeads = capturedData?.noisyLeads
        // Only one message is shown, in this priority: soft lead-offs, then noisy leads, then
        // leads whose baseline was reset.
        if (softLeadOffs != null && softLeadOffs.isNotEmpty()) {
            val leads = softLeadOffs.joinToString(", ")
            binding.tvSoftLeadOffs.visibility = View.VISIBLE
            binding.tvSoftLeadOffs.text = "${resources.getString(R.string.soft_lead_offs)} $leads"
        } else if (noisyLeads != null && noisyLeads.isNotEmpty()) {
            val leads = noisyLeads.joinToString(", ")
            binding.tvSoftLeadOffs.visibility = View.VISIBLE
            binding.tvSoftLeadOffs.text = "${resources.getString(R.string.noisy_leads)} $leads"
        } else {
            // Index of each lead whose baseline was reset, -1 for the others
            @Suppress("PropertyName") val LEAD_OFF_LIST = (0 until 8).map { inx ->
                if (EcgProcessor.leadOffFlags[inx]) inx else -1
            }
            // Flags set for indexes 1 and 6 give [-1, 1, -1, -1, -1, -1, 6, -1]; the -1 entries
            // map to "" and are filtered out, which leaves Defaults.leadNames[1] and [6].
            val leads = LEAD_OFF_LIST.map { if (it >= 0) Defaults.leadNames[it] else "" }.filter { it != "" }
                .toTypedArray()
            if (leads.isEmpty()) {
                binding.tvSoftLeadOffs.visibility = View.GONE
            } else {
                val formatted = leads.joinToString(", ")
                binding.tvSoftLeadOffs.visibility = View.VISIBLE
                binding.tvSoftLeadOffs.text = "${resources.getString(R.string.baseline_reset_leads)} $formatted"
            }
        }

        binding.spinner.setSpinnerEventsListener(this)
        // Restores the filter chosen last time, which the item-selected handler stores in
        // UsbReader.mt_filter_live_selection.
        binding.spinner.setSelection(UsbReader.mt_filter_live_selection)

        binding.list.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = waveformAdapter
        }

        setupListeners()
        observeViewModel()

        // Both values must be present at this point, or the !! throws and the view is never
        // returned.
        val sb = sharedEcgBuffer!!
        val ci = capturedData!!
        val adc = adcBuffers
        val documents = JSONObject()

        // Header row: one TIME column followed by the twelve lead names, in the order each data
        // line below uses.
        val dataFormat = JSONArray()
            .put("TIME")
            .put("I").put("II").put("III").put("aVR").put("aVL").put("aVF")
            .put("V1").put("V2").put("V3").put("V4").put("V5").put("V6")

        val dataJsonArray = JSONArray()
        // Exports Limits.softLimit samples per lead, so every row of sb.values must hold at least
        // softLimit + 1000 entries.
        for (k in 0 until Limits.softLimit) {
            // Samples are read after the leading padding
            val idx = k + 1000
            // All 13 channels are read, but only channels 1 to 12 are written out; TIME is
            // computed from the loop index instead of channel 0.
            val values = DoubleArray(13)
            for (ch in 0..12) {
                values[ch] = sb.values[ch][idx]
            }

            val printVals = values

            // The time column is k * 2 + 2, so samples 0, 1 and 2 are stamped 2, 4 and 6.
            val line = JSONArray()
                .put(k * 2 + 2)
                .put(printVals[1]).put(printVals[2]).put(printVals[3])
                .put(printVals[4]).put(printVals[5]).put(printVals[6])
                .put(printVals[7]).put(printVals[8]).put(printVals[9])
                .put(printVals[10]).put(printVals[11]).put(printVals[12])

            dataJsonArray.put(line)
        }
        documents.put("DataFormat", JSONObject().put("ECG", dataFormat))
        documents.put("Data", JSONObject().put("ECG", dataJsonArray))

        // Flattens the ADC rows one after another, using the length of row 0 for every row; 8 rows
        // of N samples give 8 × N values.
        val adcArray = JSONArray()
        for (i in adc.indices) {
            for (j in 0 until adc[0].size) {
                adcArray.put(adc[i][j])
            }
        }
        documents.getJSONObject("Data").put("ADC", adcArray)

        val meta = JSONObject()
        meta.put("isDemoEcg", ci.isDemoEcg)
        meta.put("isCapturedFor15Secs", ci.isCapturedFor15Secs)

        val pp = PrintPreferences
        // valueOf throws IllegalArgumentException when the stored layout name does not match a
        // DisplayLayout constant.
        val displayLayoutString = DisplayLayout.valueOf(pp.getDisplayLayoutType())
        val typeKey1 = TypeKey.ImageTypeKey(displayLayoutString)
        meta.put("graphLayoutOption", typeKey1.type.name)
        // The 3x1 display layout is the only one that also records which three leads it shows.
        if (typeKey1 == TypeKey.ImageTypeKey(DisplayLayout.L3x1)) {
            // Reads the stored leads while locked on PrintPreferences; the comma-joined defaults
            // are kept when prefs is null or the key is missing.
            val s = synchronized(pp) {
                var leads3x1 = AppState.DEFAULT_LEADS_3X1.joinToString(",")
                pp.prefs?.getString("display_leads_3x1", leads3x1)?.let { leads3x1 = it }
                leads3x1
            }
            // The lead string is parsed and joined again with commas, so the stored value is
            // normalised by LeadParser.
            meta.put("graphLayout3x1leadNames", TextUtils.join(",", LeadParser.parse(s)))
        }
        // The printer type decides which layout enum, type key and preference getters are used;
        // both branches write printGraphLayoutOption.
        if (BelravexManager.printLayoutType == DeviceType.THERMAL) {
            val typeVal = ThermalLayout.valueOf(pp.getThermalPrintLayoutType())
            val typeKey2 = TypeKey.TextTypeKey(typeVal)
            meta.put("printGraphLayoutOption", typeKey2.type.name)
            if (typeKey2 == TypeKey.TextTypeKey(ThermalLayout.T3X1)) {
                meta.put(
                    "printGraphLayout3x1leadNames",
                    TextUtils.join(",", LeadParser.parse(pp.getThermalPrintLeads3x1()))
                )
            }
            if (typeKey2 == TypeKey.TextTypeKey(ThermalLayout.T3X4_1)) {
                val longLead = pp.getThermalPrintLongLead()
                meta.put("printLongLeadName", longLead.label)
            }
        } else {
            val typeVal = PrintLayout.valueOf(pp.getStandardPrintLayoutType())
            val typeKey2 = TypeKey.ShapeTypeKey(typeVal)
            meta.put("printGraphLayoutOption", typeKey2.type.name)
            if (typeKey2 == TypeKey.ShapeTypeKey(PrintLayout.T3X1)) {
                meta.put(
                    "printGraphLayout3x1leadNames",
                    TextUtils.join(",", LeadParser.parse(pp.getStandardPrintLeads3x1()))
                )
            }
            if (typeKey2 == TypeKey.ShapeTypeKey(PrintLayout.T3X4_1)) {
                val longLead = pp.getStandardPrintLongLead()
                meta.put("printLongLeadName", longLead.label)
            }
        }
        meta.put("graphSpeed", BelravexManager.paperSpeed.label)
        meta.put("graphAmplitude", BelravexManager.gain.label)
        meta.put("DeviceSerialNumber", ci.deviceSerialNumber)
        meta.put("HardwareVersion", ci.hardwareVersion)
        meta.put("BelraVexSDKVersion", "sdk-2.0.1")
        documents.put("meta", meta)

        // Tonal interference metadata fields
        ci.tonalInterference?.let {
                // Stored as the list's toString text, not as a JSON array.
                documents.put("tonalInterferenceValue", it.toString())
        }

        val tonalInterferenceAllLeads = JSONArray()
        // One nested array per lead; the cast throws ClassCastException when an element is not a
        // List.
        for (i in EcgProcessor.notchFrequenciesPerLead.indices) {
            val leadFreqs = EcgProcessor.notchFrequenciesPerLead[i] as List<*>
            val freqArray = JSONArray()
            for (j in leadFreqs.indices) {
                freqArray.put(leadFreqs[j])
            }
            tonalInterferenceAllLeads.put(freqArray)
        }
        documents.put("tonalInterferenceAllLeads", tonalInterferenceAllLeads)

        // QCERR (Quality Control Error Rate) metadata field
        ci.qcerrDetectionValue?.let {  documents.put("qcerrDetectionValue", it.toString()) }

        // Low voltage detection metadata field

        documents.put("lowVoltageValue",  ci.lowVoltageValue)

        // --- BEGIN: Pacemaker Start/End Arrays ---
        val pacemakerStartAll = JSONArray()
        val pacemakerEndAll = JSONArray()
        // The loop is sized by segmentEnds, and starts uses the same index j, so segmentStarts[i]
        // must be at least as long as segmentEnds[i].
        for (i in EcgProcessor.segmentEnds.indices) {
            val ends = EcgProcessor.segmentEnds[i]
            val starts = EcgProcessor.segmentStarts[i]
            val startLine = JSONArray()
            val endLine = JSONArray()
            for (j in ends.indices) {
                startLine.put(starts[j])
                endLine.put(ends[j])
            }
            pacemakerStartAll.put(startLine)
            pacemakerEndAll.put(endLine)
        }
        documents.put("PacemakerStartAll", pacemakerStartAll)
        documents.put("PacemakerEndAll", pacemakerEndAll)
        // --- END: Pacemaker Start/End Arrays ---

        // --- BEGIN: Notch Filter Status Array ---
        val notchFilterAll = JSONArray()
        // Copies each lead's notch values into its own inner array, in the same order as
        // EcgProcessor holds them.
        for (i in EcgProcessor.notchFrequencyValues.indices) {
            val notchLine = JSONArray()
            val notch = EcgProcessor.notchFrequencyValues[i]
                for (j in notch.indices) {
                    notchLine.put(notch[j])
                }
            notchFilterAll.put(notchLine)
        }
        documents.put("NotchFilteredAll", notchFilterAll)
        // --- END: Notch Filter Status Array ---

        // --- BEGIN: CapturedBufferSize and ExtraPaddingSize ---
        documents.put("CapturedBufferSize", Limits.hardLimit)
        // The same 1000-sample offset that is added to each sample index in the export loop;
        // change both together.
        documents.put("ExtraPaddingSize", 1000)
        // --- END: CapturedBufferSize and ExtraPaddingSize ---

        // --- BEGIN: HWLeadOffStatus 9xCapturedSize ---
        val hwLeadOffStatus = JSONArray()
        // Nine rows of Limits.hardLimit entries, with each boolean written as 1 or 0, so
        // leadResetFlags must have at least nine rows of that length.
        for (i in 0 until 9) {
            val lead = JSONArray()
            for (j in 0 until Limits.hardLimit) {
                lead.put(if (EcgProcessor.leadResetFlags[i][j]) 1 else 0)
            }
            hwLeadOffStatus.put(lead)
        }
        documents.put("HWLeadOffStatus", hwLeadOffStatus)
        // --- END: HWLeadOffStatus 9xCapturedSize ---

        // --- BEGIN: LimbLeadNotCalc array ---
        val limbLeadNotCalc = JSONArray()
        // One 1/0 entry per captured sample, taken from the flat-lead flags.
        for (i in 0 until Limits.hardLimit) {
            limbLeadNotCalc.put(if (EcgProcessor.flatLeadFlags[i]) 1 else 0)
        }
        documents.put("LimbLeadNotCalc", limbLeadNotCalc)
        // --- END: LimbLeadNotCalc array ---

        val blResetArray = JSONArray()
        // The same eight flags that produce the baseline-reset message, written here as booleans.
        for (i in 0 until 8) {
            blResetArray.put(EcgProcessor.leadOffFlags[i])
        }
        documents.put("BLResetStatus", blResetArray)

        documents.put("IIRCapturedStatus", true)

        documents.put("EnablePCKDetectionCapturedOption", EcgProcessor.detectPacemaker)
        documents.put("EnableBLResetCapturedOption", EcgProcessor.baselineReset)
        documents.put("BaselinePowerlineLiveOption", ci.baselinePowerlineLiveOption)
        documents.put("MTLiveOption", ci.mtLiveOption)
        // Starts as the processor's filter type; the spinner handler later overwrites this key
        // with the selected position.
        documents.put("MTCapturedOption", EcgProcessor.filterType)
        documents.put("NotchCapturedOption", EcgProcessor.notchMode)
        documents.put("SoftLeadOffThreshold", 400.0)

        documents.put("DisplayFilterVersion", "1.2.0")
        documents.put("CapturedFilterVersion", "2.1.0")
        documents.put("PrinterFilterVersion", "2.0.0")
        documents.put("QCERRDetectorVersion", "1.1.0")
        documents.put("TIDetectorVersion", "1.1.0")
        documents.put("RTMTDetectorVersion", "1.0.0")
        documents.put("PacemakerDetectorVersion", "1.2.0")
        documents.put("DummyPacemakerPulsesOnPrintout", false)

        // RecordID, AcquisitionTime and timestamp each read the clock separately, so they can
        // differ by a few milliseconds.
        documents.put("RecordID", System.currentTimeMillis().toString())

        // The date is formatted in UTC with a fixed locale, so it does not depend on the device's
        // zone or language.
        val utcTimeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance(utcTimeZone)
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        dateFormat.setTimeZone(utcTimeZone)
        val dateString = dateFormat.format(calendar.time)
        documents.put("AcquisitionDate", dateString)

        // AcquisitionTime holds epoch milliseconds as a string, and timestamp holds them as a
        // number.
        documents.put("AcquisitionTime", System.currentTimeMillis().toString())
        documents.put("timestamp", System.currentTimeMillis())
        documents.put("DeviceID", "BelraVex")
        documents.put("AcquisitionDevice", "BOR001")
        documents.put("ADCFactor", AdcConstants.adcFactor)
        documents.put("Downsamplefactor", Limits.downsampleFactor)

        val jsonString = documents.toString()
        ecgState.json = jsonString

        // Both loaders stay visible until onMeasurementsChanged hides them when the view model
        // posts results.
        binding.loaderMeasurements.visibility = View.VISIBLE
        binding.loaderDot.visibility = View.VISIBLE
        if (binding.loaderDot.visibility == View.VISIBLE) {
            lifecycleScope.launch { measurementsAnimation() }
        }
        // Runs in the fragment's lifecycleScope, so the work is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch { ConstructMeasurementsDataCoroutine(this@PreviewFragment, "iwIeFJtnWVH7H91waBtmBOiBXYtcIrwC")() }
        return binding.root
    }

    /**
     * The secondary button starts with the focused look and tag, which sets where remote
     * navigation begins.
     */
    private fun setupListeners() {
        binding.secondaryButton.background = focusedBackground
        binding.secondaryButton.tag = "focused"
        binding.actionButton.onFocusChangeListener = this
        binding.secondaryButton.onFocusChangeListener = this

        // Method references send each click to the matching handler below; the close button never
        // navigates directly but asks first.
        binding.secondaryButton.setOnClickListener(::onStartEcgClick)
        binding.actionButton.setOnClickListener(::onBackClick)
        binding.closeButton.setOnClickListener(::onDiscardClick)

        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Saves the position globally so the next preview starts with it, rewrites
            // MTCapturedOption in the stored JSON and redraws the graph; JSONObject throws if json
            // does not hold valid JSON.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                UsbReader.mt_filter_live_selection = pos
                val printJson = JSONObject(ecgState.json)
                printJson.put("MTCapturedOption", pos)
                ecgState.json = printJson.toString()
                val buffer = sharedEcgBuffer
                if (buffer != null) {
                    // A fresh EcgBuffer wrapper makes the graph render the buffer again; without a
                    // shared buffer, neither the redraw nor the analytics event happens.
                    binding.graphView.setRenderingBuffer(EcgBuffer(buffer))
                    val eventName = getString(R.string.preview_mt_filter_changed)
                    AnalyticsHolder.analytics?.logEvent(eventName, null)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    /**
     * The visible progress layout also blocks the discard dialog while the image flow coroutine
     * runs.
     */
    private fun onStartEcgClick(view: View) {
        binding.footer.progressLayout.visibility = View.VISIBLE
        lifecycleScope.launch { EcgImageFlowCoroutine(this@PreviewFragment).invokeSuspend() }
    }


    private fun onBackClick(view: View) {
        findNavController().popBackStack()
    }

    private fun onDiscardClick(view: View) {
        showDiscardDialog()
    }

    override fun onLoadingChanged(loading: Boolean) = Unit

    override fun onSpinnerOpen() = Unit

    /**
     * Clearing loaded stops UP and DOWN from changing the selection once the popup has closed.
     */
    override fun onSpinnerDismissed(spinner: Spinner) {
        viewModel.loaded = false
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so binding
        // is never touched without a view.
        viewModel.filterResults.observe(viewLifecycleOwner, ::onMeasurementsChanged)
    }

    /**
     * Replaces the measurement list and hides both loaders that onCreateView showed.
     */
    private fun onMeasurementsChanged(results: List<Pair<String, String>>?) {
        waveformAdapter.submitList(results)
        binding.loaderMeasurements.visibility = View.GONE
        binding.loaderDot.visibility = View.GONE
    }

    private fun showDiscardDialog() {
        // No dialog opens while the ECG image flow is in progress.
        if (binding.footer.progressLayout.visibility == View.VISIBLE) return

        dialogShowing = true
        val eventName = getString(R.string.preview_discard_ecg_popup_shown)
        AnalyticsHolder.analytics?.logEvent(eventName, null)

        // This fragment is passed as the listener, and the result callbacks decide what to do by
        // comparing the pressed button's text with the discard and cancel strings.
        dialog = ConfirmationDialog.ConfirmationDialogFactory.newInstance(
            resources.getString(R.string.discard_ecg_message), "", resources.getString(R.string.cancel),
            resources.getString(R.string.discard), this, true
        )

        dialog?.show(parentFragmentManager, "CUSTOM DIALOG")
    }

    /**
     * Handles remote keys and updates the active background when focus/selection changes.
     */
    override fun onRemoteKeyPress(key: RemoteKey) {
        // While the discard dialog is open, every key goes to it and none of the navigation below
        // runs.
        if (dialogShowing) {
            dialog?.handleRemoteKey(key)
            return
        }

        // LEFT moves focus from the secondary button to the action button to the spinner, and
        // RIGHT moves it back; a low beep means the key did something, a high beep means it had no
        // effect.
        when (key) {
            RemoteKey.LEFT_ARROW -> {
                if (binding.secondaryButton.tag == "focused") {
                    feedbackController?.playLowBeep()
                    binding.secondaryButton.tag = ""
                    binding.secondaryButton.background = unfocusedBackground
                    binding.actionButton.tag = "focused"
                    binding.actionButton.background = focusedBackground
                } else if (binding.actionButton.tag == "focused") {
                    binding.actionButton.tag = ""
                    binding.actionButton.background = unfocusedBackground
                    binding.spinner.tag = "focused"
                    // Opens the spinner popup; setting loaded lets UP and DOWN step through the
                    // items.
                    binding.spinner.performClick()
                    viewModel.loaded = true
                    feedbackController?.playLowBeep()
                } else {
                    feedbackController?.playHighBeep()
                }
            }

            RemoteKey.RIGHT_ARROW -> {
                if (binding.actionButton.tag == "focused") {
                    feedbackController?.playLowBeep()
                    binding.actionButton.tag = ""
                    binding.actionButton.background = unfocusedBackground
                    binding.secondaryButton.tag = "focused"
                    binding.secondaryButton.background = focusedBackground
                } else if (binding.spinner.tag == "focused") {
                    binding.spinner.tag = ""
                    // Closes the open spinner popup
                    val dispatchMethod = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
                    // onDetachedFromWindow is not public, so it is reached through reflection and
                    // made accessible before the call.
                    dispatchMethod.isAccessible = true
                    dispatchMethod.invoke(binding.spinner)
                    viewModel.loaded = false
                    binding.actionButton.tag = "focused"
                    binding.actionButton.background = focusedBackground
                    feedbackController?.playLowBeep()
                } else {
                    feedbackController?.playHighBeep()
                }
            }

            RemoteKey.DOWN_ARROW -> {
                // Only moves the selection while the popup is open; otherwise it gives a high
                // beep.
                if (!viewModel.loaded) {
                    feedbackController?.playHighBeep()
                    return
                }

                val selectedPosition = binding.spinner.selectedItemPosition
                // Moves one item down and stops at position 3; from 2 it goes to 3, and at 3 it
                // only gives a high beep.
                when (selectedPosition) {
                    0 -> {
                        binding.spinner.setSelection(1, true)
                        feedbackController?.playLowBeep()
                    }
                    1 -> {
                        binding.spinner.setSelection(2, true)
                        feedbackController?.playLowBeep()
                    }
                    2 -> {
                        binding.spinner.setSelection(3, true)
                        feedbackController?.playLowBeep()
                    }
                    else -> feedbackController?.playHighBeep()
                }
                // Redraws the highlighting adapter so the popup shows the new selection.
                leadAdapter?.notifyDataSetChanged()
            }

            RemoteKey.UP_ARROW -> {
                if (!viewModel.loaded) {
                    feedbackController?.playHighBeep()
                    return
                }

                val selectedPosition = binding.spinner.selectedItemPosition
                // Moves one item up and stops at position 0; from 1 it goes to 0, and at 0 it only
                // gives a high beep.
                when (selectedPosition) {
                    1 -> {
                        binding.spinner.setSelection(0, true)
                        feedbackController?.playLowBeep()
                    }
                    2 -> {
                        binding.spinner.setSelection(1, true)
                        feedbackController?.playLowBeep()
                    }
                    3 -> {
                        binding.spinner.setSelection(2, true)
                        feedbackController?.playLowBeep()
                    }
                    else -> feedbackController?.playHighBeep()
                }
                leadAdapter?.notifyDataSetChanged()
            }

            // Acts on whichever button holds the focused tag; the secondary button beeps even when
            // disabled but is only clicked while enabled.
            RemoteKey.OK, RemoteKey.START_ECG -> {
                if (binding.actionButton.tag == "focused") {
                    feedbackController?.playLowBeep()
                    findNavController().popBackStack()
                } else if (binding.secondaryButton.tag == "focused") {
                    val clickableView = binding.secondaryButton
                    feedbackController?.playLowBeep()
                    if (clickableView.isEnabled) {
                        clickableView.performClick()
                    }
                } else {
                    feedbackController?.playHighBeep()
                }
            }

            RemoteKey.ESC -> {
                // ESC closes the open popup first; only when no popup is open does it ask whether
                // to discard. Both cases give a low beep.
                if (viewModel.loaded) {
                    val dispatchMethod = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
                    dispatchMethod.isAccessible = true
                    dispatchMethod.invoke(binding.spinner)
                    viewModel.loaded = false
                } else {
                    showDiscardDialog()
                }
                feedbackController?.playLowBeep()
            }

            else -> feedbackController?.playHighBeep()
        }
    }

    /**
     * Gives the button whose focus changed the focused background, then tags whichever of the two
     * buttons has focus and resets the other; when neither has focus, only the background changes.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view !is Button) return

        view.background = focusedBackground
        if (binding.secondaryButton.hasFocus()) {
            binding.secondaryButton.tag = "focused"
            binding.actionButton.clearFocus()
            binding.actionButton.background = unfocusedBackground
            binding.actionButton.tag = ""
        } else if (binding.actionButton.hasFocus()) {
            binding.actionButton.tag = "focused"
            binding.secondaryButton.clearFocus()
            binding.secondaryButton.background = unfocusedBackground
            binding.secondaryButton.tag = ""
        }
    }


    /**
     * Releases the monitor created in onResume and sets the app-started flag back to true, the
     * reverse of onResume.
     */
    override fun onPause() {
        sessionMonitor?.release()
        LifecycleApplication.setAppStarted(true)
        super.onPause()
    }

    /**
     * A new monitor is made only when both a context and an activity exist, and a new beeper is
     * made on every resume.
     */
    override fun onResume() {
        super.onResume()
        context?.let { currentContext ->
            this@PreviewFragment.activity?.let { currentActivity ->
                sessionMonitor = UsbDeviceMonitor(
                    this@PreviewFragment,
                    currentContext,
                    currentActivity
                )
            }
        }
        LifecycleApplication.setAppStarted(false)
        feedbackController = VolumeBeeper(context)
    }

    override fun onDialogResult(result: Boolean?) {
        // No-op in preview flow.
    }

    /**
     * Navigates back only when the pressed button's text equals the discard string; dialogShowing
     * is cleared first so keys stop going to the dialog.
     */
    override fun onDiscardConfirmed(buttonText: String, channelId: String) {
        if (buttonText == resources.getString(R.string.discard)) {
            dialogShowing = false
            findNavController().popBackStack()
        }
    }

    /**
     * Clears dialogShowing so remote keys go back to the preview's own navigation.
     */
    override fun onCancelConfirmed(buttonText: String, channelId: String) {
        if (buttonText == resources.getString(R.string.cancel)) {
            dialogShowing = false
        }
    }
}
