package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import remote.RemoteKey

/**
 * A two-button question. As a discard dialog the buttons report onCancelConfirmed (first) and
 * onDiscardConfirmed (second) with their text; otherwise onDialogResult(true) for the first and
 * false for the second. The box's remote keys can move between the buttons and press them.
 */
class ConfirmationDialog : DialogFragment() {

    object ConfirmationDialogFactory {
        fun create(
            header: String, body: String, firstButton: String, secondButton: String,
            listener: DialogListener, discard: Boolean
        ): ConfirmationDialog = newInstance(header, body, firstButton, secondButton, listener, discard)

        fun newInstance(
            header: String, body: String, firstButton: String, secondButton: String,
            listener: DialogListener, discard: Boolean
        ): ConfirmationDialog = ConfirmationDialog().apply {
            this.header = header
            this.body = body
            this.firstButton = firstButton
            this.secondButton = secondButton
            this.listener = listener
            this.discard = discard
            isCancelable = false
        }
    }

    private var header = ""
    private var body = ""
    private var firstButton = ""
    private var secondButton = ""
    private var listener: DialogListener? = null
    private var discard = false
    private var firstFocused = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(header)
            .setMessage(body)
            .setPositiveButton(firstButton) { _, _ -> onButton(true) }
            .setNegativeButton(secondButton) { _, _ -> onButton(false) }
            .create()

    private fun onButton(first: Boolean) {
        val channel = tag ?: ""
        when {
            !discard -> listener?.onDialogResult(first)
            first -> listener?.onCancelConfirmed(firstButton, channel)
            else -> listener?.onDiscardConfirmed(secondButton, channel)
        }
    }

    private fun button(first: Boolean): Button? =
        (dialog as? AlertDialog)?.getButton(if (first) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE)

    /** LEFT and RIGHT pick a button, OK or START_ECG press it, ESC presses the second one. */
    fun handleRemoteKey(key: RemoteKey) {
        when (key) {
            RemoteKey.LEFT_ARROW -> {
                firstFocused = true
                button(true)?.requestFocus()
            }
            RemoteKey.RIGHT_ARROW -> {
                firstFocused = false
                button(false)?.requestFocus()
            }
            RemoteKey.OK, RemoteKey.START_ECG -> button(firstFocused)?.performClick()
            RemoteKey.ESC -> button(false)?.performClick()
            else -> Unit
        }
    }
}
