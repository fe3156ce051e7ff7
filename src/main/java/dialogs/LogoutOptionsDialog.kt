package dialogs

import android.app.Activity
import android.app.AlertDialog
import com.norvatra.clinics.doctor.R
import listeners.LogoutListener

/**
 * Asks whether to log out; a confirmation is passed on to the listener.
 */
class LogoutOptionsDialog(private val activity: Activity?, private val listener: LogoutListener) {

    fun show() {
        val context = activity ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.text_logout_confirm)
            .setPositiveButton(R.string.text_logout) { _, _ -> listener.onLogout() }
            .setNegativeButton(R.string.text_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
