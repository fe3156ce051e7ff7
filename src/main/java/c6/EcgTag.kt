package c6

/** Tags the server puts on an ECG case (Ecg.tags). */
enum class EcgTag {
    AWAITING_SELECTIVELY_SUBMITTED_DIAGNOSIS,
    SELECTIVELY_SUBMITTED_DIAGNOSED
}
