package ecg.layout

/**
 * Mains notch choices. Stored as position + 1 (OFF as 0), which is the notch mode
 * EcgProcessor.applyFiltersToCapturedData takes: fixed 50 Hz, fixed 60 Hz, or only the
 * harmonics detected on each lead.
 */
enum class NotchFilter(val label: String) {
    FIXED_50("50 Hz"),
    FIXED_60("60 Hz"),
    DETECTED_50("Auto 50 Hz"),
    DETECTED_60("Auto 60 Hz"),
    OFF("OFF");

    override fun toString() = label
}
