package ecg.layout

/**
 * Live baseline filter choices, stored as position + 1: the comb that takes out the baseline
 * and 50 Hz with its harmonics, or the long baseline filter alone.
 */
enum class DataModel(val label: String) {
    COMB("Baseline + 50 Hz"),
    BASELINE("Baseline");

    override fun toString() = label
}
