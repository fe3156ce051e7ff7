/*
 * Runs the finish flow for a preview fragment inside a child coroutine scope and suspends until it
 * completes.
 */
package app.preview

import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import kotlinx.coroutines.coroutineScope

class EcgImageFlowCoroutine(
    private val fragment: PreviewFragment
) {
    suspend fun invokeSuspend() {
        coroutineScope {
            FinishEcgFlowCoroutine(fragment).invokeSuspend()
        }
    }
}
