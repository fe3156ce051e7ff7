package app.completion

/**
 * CompletedWithCancellation
 *
 * Holds a completed result together with the handler to run on cancellation.
 *
 * @property result
 *   The completed result.
 *
 * @property onCancellation
 *   Handler invoked with the cancellation cause.
 */
data class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)
)
