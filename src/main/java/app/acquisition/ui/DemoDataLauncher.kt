/*
 * Launches a coroutine in the given scope that reads samples through EcgDataReader and stores them
 * in LiveRenderingGraphView.pendingFrames; if the fragment has no context, nothing is read.
 */
package app.acquisition.ui

import com.norvatra.vcardiasdk.components.LiveRenderingGraphView
import com.norvatra.vcardiasdk.ui.acquisition.AcquisitionFragment
import app.core.EcgDataReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object DemoDataLauncher {

    fun setDemoData(scope: CoroutineScope, fragment: AcquisitionFragment): Job =
        scope.launch {
            fragment.context?.run {
                LiveRenderingGraphView.pendingFrames =
                    EcgDataReader(this).readSamples()
            }
        }
}
