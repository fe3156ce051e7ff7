package setup.binding

/** Where a troubleshooting step stands. */
enum class StepStatus {
    TODO,
    IN_PROGRESS,
    SUCCESS,
    FAILED,
    ERRORED,
    TROUBLESHOOT_COMPLETED
}
