@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block in the caller's thread without dispatching and resumes the completion with its result.
@Suppress("UNCHECKED_CAST")
internal fun <R, T> startCoroutine(block: suspend (R) -> T, receiver: R, completion: Continuation<T>) {
    // Results go through the continuation returned here instead of the completion itself, so the
    // creation and finishing of this coroutine stay paired.
    val proxy = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Thread context elements of the completion apply only while the block runs synchronously,
        // and the finally restores them even if it throws.
        val id = updateThreadContext(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, proxy)
        } finally {
            restoreThreadContext(context, id)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to the completion, not to the
        // caller.
        proxy.resumeWithException(e)
        return
    }

    // On suspension the block resumes the continuation itself later, so nothing is delivered here.
    if (result !== COROUTINE_SUSPENDED)
        proxy.resume(result as T)
}

// Runs the block undispatched in this scope and returns its result, or COROUTINE_SUSPENDED if it has not completed yet.
internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // Wrapping the exception lets makeCompletingOnce record it as this scope's failed state.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    return when {
        // The block finished but children are still running, so the scope is not complete yet.
        state === COMPLETING_WAITING_CHILDREN -> {
            COROUTINE_SUSPENDED // waiting for children to complete
        }
        // Failure is rethrown to the caller rather than returned.
        state is CompletedExceptionally -> throw state.cause
        else -> state.unboxState()
    }
}
