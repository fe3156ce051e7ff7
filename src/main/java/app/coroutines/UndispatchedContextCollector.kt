/*
 * Wraps a flow collector so that each value is passed, with a fixed context, through
 * ContactListViewModel.withContextUndispatched.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

// Emits every value to the wrapped collector within the given context.
private class UndispatchedContextCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * Computed once at construction and reused on every emit rather than recomputed per value.
     */
    private val threadContext = threadContextElements(context)
    private val collectAction: suspend (T) -> Unit = { value -> collector.emit(value) }

    override suspend fun emit(value: T) = ContactListViewModel.withContextUndispatched(
        context,
        value,
        threadContext,
        collectAction
    )
}
