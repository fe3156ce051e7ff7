package ecg.layout

import java.io.Serializable

/**
 * What the acquisition screen found in a capture, handed to the preview as the
 * "capturedEcgData" argument.
 */
class CapturedEcgData(
    val tonalInterference: List<Double>?,
    val softLeadOffs: List<String>?,
    val noisyLeads: List<String>?,
    val isDemoEcg: Boolean,
    val isCapturedFor15Secs: Boolean,
    val deviceSerialNumber: String?,
    val hardwareVersion: String?,
    val qcerrDetectionValue: List<Int>?,
    val lowVoltageValue: Boolean,
    val baselinePowerlineLiveOption: Int,
    val mtLiveOption: Int,
    val isInternal: Boolean = false,
    val footerTitle: String? = null,
    val footerSubtitle: String? = null
) : Serializable
