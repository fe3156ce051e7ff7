package plan

/**
 * Failure codes of a doctor-diagnosis request, as the "code" field of the error JSON, with the
 * dialog texts shown for them.
 */
enum class SelectivePlanType(val title: String, val message: String) {
    SELECTIVE_SUBMISSION_PLAN_UNAVAILABLE(
        "Plan unavailable",
        "Your clinic has no plan for doctor diagnosis requests."
    ),
    SELECTIVE_SUBMISSION_PLAN_FULLY_CONSUMED(
        "Plan used up",
        "Your clinic has used all doctor diagnosis requests of its plan."
    )
}
