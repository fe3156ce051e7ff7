package app.ecg

import app.belravex.BelravexManager

/**
 * PrintSettings
 *
 * Paper speed and gain options used for ECG printing.
 *
 * Functional role:
 * - Lists paper speed options
 * - Lists gain (sensitivity) options
 * - Provides conversion helpers for rendering calculations
 */
object PrintSettings {


    /**
     * SweepSpeed
     *
     * Represents the ECG paper traversal speed.
     *
     * Speeds:
     * - 5 mm/s
     * - 25 mm/s (used for unknown labels)
     * - 50 mm/s
     */
    enum class SweepSpeed(val label: String) {
        /**
         * Labels are stored and matched exactly by toSpeedRate; changing one sends stored values
         * to the 25 mm/s fallback.
         */
        RATE5MM("5 mm/s"),
        RATE25MM("25 mm/s"),
        RATE50MM("50 mm/s")
    }


    /**
     * GainSetting
     *
     * Represents amplitude sensitivity.
     *
     * Gain options:
     * - 5 mm/mV
     * - 10 mm/mV
     * - 20 mm/mV
     */
    enum class GainSetting(val label: String) {
        /**
         * ReportBuilder matches these labels exactly to pick the gain scale and printed text.
         */
        RATE5MM("5 mm/mV"),
        RATE10MM("10 mm/mV"),
        RATE20MM("20 mm/mV")
    }


    /**
     * Converts stored string representation to SweepSpeed enum.
     *
     * @param rate Stored speed label
     *
     * @return Corresponding SweepSpeed value, RATE25MM for unknown labels
     */
    fun toSpeedRate(rate: String): SweepSpeed {
        return when (rate) {
            SweepSpeed.RATE5MM.label -> SweepSpeed.RATE5MM
            SweepSpeed.RATE25MM.label -> SweepSpeed.RATE25MM
            SweepSpeed.RATE50MM.label -> SweepSpeed.RATE50MM
            else -> SweepSpeed.RATE25MM
        }
    }

    // Interval value for the current paper speed.
    fun getSampleIntervalMicros() : Int = when(toSpeedRate(BelravexManager.paperSpeed.label)) {
        // Interval times speed stays constant: 6250 × 5 = 1250 × 25 = 625 × 50 = 31250.
        SweepSpeed.RATE5MM -> 6250
        SweepSpeed.RATE25MM -> 1250
        SweepSpeed.RATE50MM -> 625
    }
}
