/*
 * Animates the preview fragment's loader dot. It shows empty text and then three steps, 300 ms
 * apart, and restarts while the dot stays visible.
 */
package app.preview

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.belravex.StringRes
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun PreviewFragment.measurementsAnimation() {
    delay(300L)
    binding.loaderDot.text = ""
    delay(300L)
    binding.loaderDot.text = resources.getText(StringRes.loader_dot_step_1)
    delay(300L)
    binding.loaderDot.text = resources.getText(StringRes.loader_dot_step_2)
    delay(300L)
    binding.loaderDot.text = resources.getText(StringRes.loader_dot_step_3)
    // Repeats while the loader dot stays visible
    when (binding.loaderDot.visibility == View.VISIBLE) {
        // A new coroutine is launched in the lifecycle scope, so this call finishes and the loop
        // ends when that scope is cancelled.
        true -> lifecycleScope.launch {
            measurementsAnimation()
        }
        else -> {}
    }
}
