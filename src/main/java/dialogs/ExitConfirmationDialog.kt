package dialogs

import android.app.Activity
import android.app.AlertDialog
import callbacks.ExitCallback
import com.norvatra.clinics.doctor.R

/**
 * Asks whether to leave the clinic registration; a confirmation is passed on to the callback.
 */
class ExitConfirmationDialog(private val activity: Activity?, private val callback: ExitCallback) {

    fun show() {
        val context = activity ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.text_exit_registration_confirm)
            .setPositiveButton(R.string.label_yes) { _, _ -> callback.onExit() }
            .setNegativeButton(R.string.label_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
