package setup.binding

/** The three steps of the troubleshooting wizard. */
enum class TroubleShootingStep {
    STEP1,
    STEP2,
    STEP3
}
