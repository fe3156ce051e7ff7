/*
 * Builds an AlertDialog from the texts and listener that newInstance copies into fields. The
 * positive button calls onSendLogs and the negative one calls onLogsCancelled.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A confirmation with a positive and a negative button; the positive one sends the logs. */
class ConfirmDialogFragment : DialogFragment() {
    /**
     * These values are kept only in fields, not in the fragment's arguments. A fragment the system
     * recreates therefore starts with empty texts and no listener.
     */
    private var title: String = ""
    private var message: String = ""
    private var positiveText: String = ""
    private var negativeText: String = ""
    private var listener: TroubleShootListener? = null

    companion object {
        fun newInstance(
            title: String, message: String, positiveText: String, negativeText: String,
            listener: TroubleShootListener
        ): ConfirmDialogFragment = ConfirmDialogFragment().also {
            it.title = title
            it.message = message
            it.positiveText = positiveText
            it.negativeText = negativeText
            it.listener = listener
        }
    }

    /**
     * With a null listener, either button closes the dialog without any callback.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> listener?.onSendLogs() }
            .setNegativeButton(negativeText) { _, _ -> listener?.onLogsCancelled() }
            .create()
}
