/*
 * Opens a coroutine scope whose block is empty, so the call returns as soon as the scope
 * completes.
 */
package app.acquisition.ui

import com.norvatra.vcardiasdk.ui.acquisition.AcquisitionFragment
import kotlinx.coroutines.coroutineScope

suspend fun demoModeCoroutine(fragment: AcquisitionFragment) {
    coroutineScope {
    }
}
