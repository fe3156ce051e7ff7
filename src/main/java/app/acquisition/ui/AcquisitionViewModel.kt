package app.acquisition.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.ecg.PrintSettings
import app.belravex.ArrayRes

/**
 * Holds UI state during view lifecycle events, like configuration changes
 */
internal class AcquisitionViewModel(application: Application) : AndroidViewModel(application) {
    /** Used to keep track of quality control error. */
    var qcErrorInds: Array<Int>? = null
    /** Used to keep track of tone interference. */
    var toneInterferenceInds: List<Int>? = null
    /** Used to store whether low voltage detected. */
    var lowVoltageDetected = false
    /**
     * These acquisition progress flags live here so they outlive configuration changes.
     */
    var ecgReady = false
    var recording = false
    var capturing = false

    /** Paper speed setting for printing. */
    val paperRates =
        arrayOf(PrintSettings.SweepSpeed.RATE25MM, PrintSettings.SweepSpeed.RATE50MM)
    /** Amplification setting for printing. */
    val speedValues = PrintSettings.GainSetting.values()
    /** Available filter options. */
    val filterOptions = application.resources.getStringArray(ArrayRes.mtFilterOptions)


}
