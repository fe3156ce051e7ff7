/*
 * Drives the capture screen. onResume registers for box events, starts the USB reader and starts a
 * daemon render thread for the live graph, and onDeviceStateCheck switches between the box and the
 * demo recording. A capture ends in onEcgCaptureComplete, called by the reader or by a timed demo
 * coroutine; it moves to the UI thread and runs the processing coroutine. The check dialog's
 * result then opens the preview or resumes live reading. Sample buffers reach PreviewFragment
 * through its static fields, and the findings go in a CapturedEcgData argument.
 * viewModel.capturing blocks new captures and device switching until the capture is handed on or
 * dropped.
 */
package com.norvatra.vcardiasdk.ui.acquisition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.acquisition.ui.AcquisitionViewModel
import app.acquisition.ui.ArrayItemSpinnerAdapter
import app.acquisition.ui.DemoDataLauncher
import app.acquisition.ui.ProcessCapturedEcgDataCoroutine
import app.acquisition.ui.SelectionSpinnerAdapter
import app.acquisition.ui.StringArraySpinnerAdapter
import app.acquisition.ui.demoModeCoroutine
import app.belravex.BelravexManager
import app.core.EcgDataReader
import app.core.Limits
import app.core.SampleBuffer
import app.device.DeviceConnection
import app.device.DeviceStateListener
import app.lifecycle.LifecycleApplication
import app.prefs2.PrintPreferences
import app.ui.binding.AcquisitionFragmentBinding
import belravex.R
import com.norvatra.vcardiasdk.components.LiveRenderingGraphView
import com.norvatra.vcardiasdk.ui.MainNavigationActivity
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import com.norvatra.vcardiasdk.usb.UsbReader
import com.norvatra.vcardiasdk.usb.UsbReaderListener
import dialog.ConfirmationDialog
import dialog.DialogListener
import dsp.AdcConstants
import dsp.EcgProcessor
import dsp.StatusMonitor
import ecg.layout.CapturedEcgData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import leads.Defaults
import remote.RemoteKey
import java.util.Arrays

/**
 * The live screen: shows the box's twelve leads, takes a capture (next button or the box's
 * START_ECG key), checks it and opens the preview. Without a box it runs the bundled demo
 * recording through the same steps.
 */
class AcquisitionFragment : Fragment(), UsbReaderListener, DialogListener, DeviceStateListener {

    companion object {
        /** Set once a capture has been taken; the live graph then stops replaying the demo. */
        @JvmStatic
        var ecgCaptureDone = false
    }

    lateinit var binding: AcquisitionFragmentBinding
    /**
     * Created on first use, so every later access gets the same instance.
     */
    internal val viewModel: AcquisitionViewModel by createViewModelLazy(
        AcquisitionViewModel::class, ViewModelStoreProvider(FragmentProvider(this))
    )
    /**
     * The shared reader, set in onResume. While it is null, navigateToPreview takes its data from
     * the demo recording.
     */
    var usbReader: UsbReader? = null
    var errorDialogShown = false
    var cancelPending = false
    /**
     * While this is true, onKey forwards keys to currentDialog instead of acting on them.
     * onDialogResult clears it.
     */
    var dialogShowing = false
    var currentDialog: ConfirmationDialog? = null
    /**
     * True while the demo recording stands in for the box. It decides where navigateToPreview
     * takes the capture from.
     */
    private var demo = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = AcquisitionFragmentBinding.inflate(inflater, container)
        // Lets the layout's bound data follow the view's lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        // The binding's viewModel variable receives the activity's patient details. It is null
        // when the host is not a MainNavigationActivity or was given no patient.
        binding.setViewModel((activity as? MainNavigationActivity)?.patientDetails)
        binding.setLoading(false)
        setupSpinners()
        binding.nextButton.setOnClickListener { startCapture() }
        // Back closes the whole activity, not just this fragment.
        binding.backButton.setOnClickListener { activity?.finish() }
        return binding.root
    }

    private fun setupSpinners() {
        val ctx = requireContext()
        val speeds = ArrayList<Any>(viewModel.paperRates.map { it.label })
        binding.menuSpinnerFirst.adapter =
            SelectionSpinnerAdapter(ctx, this, R.layout.spinner_item_white, R.id.tv_measure, speeds)
        // indexOf gives -1 for a speed missing from paperRates, and coerceAtLeast turns that into
        // 0, the first entry.
        binding.menuSpinnerFirst.setSelection(viewModel.paperRates.indexOf(BelravexManager.paperSpeed).coerceAtLeast(0))
        binding.menuSpinnerFirst.onItemSelectedListener = onSelected { BelravexManager.paperSpeed = viewModel.paperRates[it] }

        val gains = ArrayList<Any>(viewModel.speedValues.map { it.label })
        binding.menuSpinnerSecond.adapter =
            ArrayItemSpinnerAdapter(ctx, this, R.layout.spinner_item_white, R.id.tv_measure, gains)
        // The gain's ordinal is used as the position, so speedValues must list gains in
        // declaration order for the selection and the listener to agree.
        binding.menuSpinnerSecond.setSelection(BelravexManager.gain.ordinal)
        binding.menuSpinnerSecond.onItemSelectedListener = onSelected { BelravexManager.gain = viewModel.speedValues[it] }

        binding.menuSpinnerThird.adapter =
            StringArraySpinnerAdapter(ctx, this, R.layout.spinner_item_white, R.id.tv_measure, viewModel.filterOptions)
        // The filter choice lives in a static field of UsbReader, so it carries over between
        // screens and feeds the reader's live filtering.
        binding.menuSpinnerThird.setSelection(UsbReader.mt_filter_live_selection)
        binding.menuSpinnerThird.onItemSelectedListener = onSelected { UsbReader.mt_filter_live_selection = it }
    }

    /**
     * Wraps a position handler. After each selection the live graph relays out, so the new speed,
     * gain or filter shows at once.
     */
    private fun onSelected(block: (Int) -> Unit) = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            block(position)
            binding.liveGraphView.updateLayout()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }

    override fun onResume() {
        super.onResume()
        // Each visit starts with no capture in progress, clearing any state left by an earlier
        // one.
        ecgCaptureDone = false
        viewModel.recording = false
        viewModel.capturing = false
        // onPause unregisters this listener only if no later screen has replaced it.
        DeviceConnection.register(this)
        val reader = UsbReader.getInstance(requireContext())
        usbReader = reader
        // initialize reports the box's state right away through onDeviceStateCheck, so the demo
        // may start or stop before this method returns.
        reader.checkUSBPermission(requireContext())
        // Passing true makes the reader feed frames to the live graph and the capturer, rather
        // than only report keys.
        reader.initialize(this, requireActivity(), true)
        // running is set before the thread starts. onPause clears it and drops the thread, and the
        // daemon flag stops a leftover thread from holding the process open.
        binding.liveGraphView.running = true
        binding.liveGraphView.renderThread = Thread(binding.liveGraphView, "LiveGraph").apply {
            isDaemon = true
            start()
        }
    }

    override fun onPause() {
        binding.liveGraphView.running = false
        binding.liveGraphView.renderThread = null
        // The identity check leaves a listener registered by a newer screen in place.
        if (DeviceConnection.listener === this) DeviceConnection.listener = null
        super.onPause()
    }

    /** Starts a capture of Limits.hardLimit samples, from the box or, in demo mode, the recording. */
    fun startCapture() {
        // A second press, from the button or a key, is ignored until the current capture is handed
        // on or dropped.
        if (viewModel.capturing) return
        viewModel.capturing = true
        viewModel.recording = true
        if (demo) {
            // The wait lasts Limits.hardLimit times 2 ms; for example, 5000 samples finish after
            // 10000 ms. The coroutine belongs to the view, so leaving the screen first cancels it.
            viewLifecycleOwner.lifecycleScope.launch {
                // The recording plays at 500 samples a second, 2 ms a sample.
                delay(Limits.hardLimit * 2L)
                onEcgCaptureComplete()
            }
        } else {
            // The reader calls onEcgCaptureComplete once its capture buffer is full.
            usbReader?.startCapture()
        }
    }

    private fun startDemo() {
        // Repeated reports of a missing box start the demo only once.
        if (demo) return
        demo = true
        // The binding's loading flag marks the demo: it shows the demo patient's name.
        binding.setLoading(true)
        LifecycleApplication.setDemoRunning(true)
        // The demo coroutine and the demo data launcher both run in the view's lifecycle scope and
        // end with it.
        viewLifecycleOwner.lifecycleScope.launch { demoModeCoroutine(this@AcquisitionFragment) }
        DemoDataLauncher.setDemoData(viewLifecycleOwner.lifecycleScope, this)
    }

    private fun stopDemo() {
        // An earlier capture screen's demo may have left the flag on; the box's frames need it off.
        LifecycleApplication.setDemoRunning(false)
        // From here on, only a demo started by this screen is undone.
        if (!demo) return
        demo = false
        binding.setLoading(false)
        // Drops demo frames already queued for the live graph, so they are not drawn after the box
        // takes over.
        LiveRenderingGraphView.pendingFrames.clear()
    }

    fun showProcessing(show: Boolean, message: String?) {
        // INVISIBLE keeps the bar's space, so the layout does not shift. A null message clears the
        // subtitle.
        binding.progressBar.visibility = if (show) View.VISIBLE else View.INVISIBLE
        binding.subtitleLabel.text = message ?: ""
    }

    fun hideErrorPopup() {
        // Hides the packet error shown by onPacketError.
        binding.valueTextFifth.visibility = View.GONE
    }

    /** Hands the capture and its findings to the preview. */
    fun navigateToPreview() {
        // Frees capturing, so a new capture is allowed once this screen is shown again.
        ecgCaptureDone = true
        viewModel.capturing = false
        val reader = usbReader
        // In demo mode, or with no reader, the buffers are built from the recording instead of the
        // box.
        if (demo || reader == null) {
            PreviewFragment.sharedEcgBuffer = demoCapture()
            // demoAdc reads the buffer stored on the line above, so this order is needed.
            PreviewFragment.adcBuffers = demoAdc(PreviewFragment.sharedEcgBuffer!!)
            // The recording has no lead-off or reset points of its own.
            Arrays.fill(EcgProcessor.flatLeadFlags, false)
            Arrays.fill(EcgProcessor.leadOffFlags, false)
        } else {
            // After a full capture the reader takes no new frames until startCapture or resumeLive
            // resets it, so these return the capture that just ended.
            PreviewFragment.sharedEcgBuffer = reader.getCapturedEcg()
            PreviewFragment.adcBuffers = reader.getAdcCapturedBuffer()
        }
        // With no box attached, the serial number and hardware version are both null.
        val device = reader?.findDevice()
        // In demo mode, soft lead-offs and noisy leads stay empty. isCapturedFor15Secs needs at
        // least 7500 samples, which is 15 s at 500 samples a second. The comb setting falls back
        // to 1 when preferences are missing.
        val data = CapturedEcgData(
            tonalInterference = viewModel.toneInterferenceInds?.map { it.toDouble() },
            softLeadOffs = Defaults.leadNames.filter { !demo && EcgProcessor.statusFlags[it] == true },
            noisyLeads = StatusMonitor.labels.filterIndexed { i, _ -> !demo && StatusMonitor.tags[i] == 2 },
            isDemoEcg = demo,
            isCapturedFor15Secs = Limits.softLimit >= 7500,
            deviceSerialNumber = device?.serialNumber,
            hardwareVersion = device?.version,
            qcerrDetectionValue = viewModel.qcErrorInds?.toList(),
            lowVoltageValue = viewModel.lowVoltageDetected,
            baselinePowerlineLiveOption = PrintPreferences.prefs?.getInt("comb_live_filter", 1) ?: 1,
            mtLiveOption = UsbReader.mt_filter_live_selection
        )
        // Only the findings go in the argument bundle; the sample buffers travel through
        // PreviewFragment's static fields set above.
        findNavController().navigate(R.id.action_acquisitionFragment_to_previewFragment, bundleOf("capturedEcgData" to data))
    }

    /** The demo recording repeated to fill a capture buffer. */
    private fun demoCapture(): SampleBuffer {
        val samples = EcgDataReader(requireContext()).readSamples()
        val buffer = SampleBuffer(Limits.hardLimit, true)
        for (i in 0 until buffer.size) {
            // The modulo repeats the recording when the capture is longer. For example, with 4000
            // rows, sample 4000 reuses row 0.
            val row = samples[i % samples.size]
            // Row 0 is time in ms at 2 ms a sample, starting at 2: samples 0, 1 and 2 get 2, 4 and
            // 6.
            buffer.values[0][i] = 2.0 + i * 2
            // Buffer rows 1 to 12 take the recording's columns 0 to 11.
            for (lead in 1..12) buffer.values[lead][i] = row[lead - 1]
        }
        // Marks every sample as written, so the buffer reads as a complete capture.
        buffer.lastIndex = buffer.size - 1
        return buffer
    }

    /** ADC counts of lead I, lead II and V1..V6 of a capture. */
    private fun demoAdc(buffer: SampleBuffer): Array<IntArray> {
        // Rows 3 to 6, the leads III, aVR, aVL and aVF, get no channel.
        val rows = intArrayOf(1, 2, 7, 8, 9, 10, 11, 12)
        // Dividing by adcFactor turns the values back into counts. toInt truncates toward zero, so
        // 12.7 becomes 12 and -12.7 becomes -12.
        return Array(8) { ch -> IntArray(buffer.size) { (buffer.values[rows[ch]][it] / AdcConstants.adcFactor).toInt() } }
    }

    private fun onCaptureDone() {
        // A capture that finishes after the fragment has left its activity is dropped.
        if (!isAdded) return
        viewLifecycleOwner.lifecycleScope.launch {
            showProcessing(true, getString(R.string.processing_ecg))
            // The processing runs in the view's lifecycle scope, so it stops if the view is
            // destroyed.
            ProcessCapturedEcgDataCoroutine.processCapturedEcgData(this@AcquisitionFragment)
        }
    }

    override fun onEcgCaptureComplete() {
        // Called from the reader's thread or the demo coroutine. runOnUiThread moves it to the
        // main thread, and a null activity drops it.
        activity?.runOnUiThread { onCaptureDone() }
    }

    override fun updateEcgCapturingProgress(progress: Int) {
        // Progress is a percentage from the reader and is written only while the fragment is
        // added.
        activity?.runOnUiThread { if (isAdded) binding.progressBar.progress = progress }
    }

    override fun updateBLResetData() = Unit

    override fun updateMTFilterData() = Unit

    override fun onUsbPermissionChange(isPermissionGranted: Boolean?) = Unit

    override fun onDeviceStateCheck(isDeviceAvailable: Boolean?) {
        activity?.runOnUiThread {
            // Box reports are ignored during a capture, so a capture never switches between the
            // box and the recording midway.
            if (!isAdded || viewModel.capturing) return@runOnUiThread
            // true stops the demo; false and null both start it.
            if (isDeviceAvailable == true) stopDemo() else startDemo()
        }
    }

    override fun updatePacketData(isPacketCorrupted: Boolean?) = Unit

    override fun onPacketError(errorMessage: String?) {
        activity?.runOnUiThread {
            if (isAdded) {
                // The message stays visible until hideErrorPopup hides it.
                binding.valueTextFifth.text = errorMessage
                binding.valueTextFifth.visibility = View.VISIBLE
            }
        }
    }

    override fun onKey(key: RemoteKey) {
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            // An open dialog receives every key, START_ECG included.
            if (dialogShowing) {
                currentDialog?.handleRemoteKey(key)
                return@runOnUiThread
            }
            when (key) {
                RemoteKey.START_ECG, RemoteKey.OK -> startCapture()
                // ESC closes the whole activity, like the back button.
                RemoteKey.ESC -> activity?.finish()
                else -> Unit
            }
        }
    }

    /** The check dialog: continue to the preview, or go back to the live graph for a new capture. */
    override fun onDialogResult(result: Boolean?) {
        // The dialog is cleared first, so keys stop going to it.
        dialogShowing = false
        currentDialog = null
        if (result == true) {
            navigateToPreview()
        } else {
            // Declining frees the screen for a new capture, and resumeLive resets the reader's
            // held capture so the live graph runs again.
            viewModel.capturing = false
            viewModel.recording = false
            usbReader?.resumeLive()
        }
    }

    override fun onDiscardConfirmed(buttonText: String, channelId: String) = Unit

    override fun onCancelConfirmed(buttonText: String, channelId: String) = Unit
}
