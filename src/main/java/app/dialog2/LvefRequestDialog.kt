/*
 * Asks the user to accept or decline an LVEF request and reports the answer to the context it was
 * built with, which must implement LvefRequestListener or the casts throw ClassCastException. The
 * accept button raises the accepted flag, dismisses, then calls onLvefRequestConfirmed. The
 * dismiss listener reads that flag to tell an accept apart from any other dismissal, and clears
 * it.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import app.databinding.ConfirmationDialogBaseBinding
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.adapterinterface.LvefRequestListener

class LvefRequestDialog(private val context: Context) : Dialog(context) {
    private var binding: ConfirmationDialogBaseBinding? = null
    /**
     * Set only by the accept button and cleared by the dismiss listener, so a dialog shown again
     * starts out unaccepted.
     */
    private var accepted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConfirmationDialogBaseBinding.inflate(layoutInflater)
        // Window features have to be requested before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(context, R.color.colorButtonDisabledText)
        )
        binding?.root?.let { setContentView(it) }

        binding?.okButton?.setOnClickListener { view: View ->
            onAcceptClicked(this, view)
        }

        binding?.cancelButton?.let {
            it.setOnClickListener { onDeclineClicked(this, it) }
            // Registered only when the binding exists. It fires on every dismissal, including
            // those started by the two buttons and by back or an outside touch, and each one
            // except an accept reports onLvefRequestCancelled.
            setOnDismissListener {
                onDismissed(
                    this,
                    it
                )
            }
        }
    }

    private fun onAcceptClicked(lvefDialog: LvefRequestDialog, view: View) {
        // Must be raised before dismiss so that the dismiss listener, which runs after this
        // dismissal, skips the cancellation report.
        lvefDialog.accepted = true
        lvefDialog.dismiss()
        (lvefDialog.context as LvefRequestListener).onLvefRequestConfirmed()
    }

    private fun onDeclineClicked(lvefDialog: LvefRequestDialog, view: View) {
        lvefDialog.dismiss()
        (lvefDialog.context as LvefRequestListener).onLvefRequestCancelled()
    }

    private fun onDismissed(lvefDialog: LvefRequestDialog, dialog: DialogInterface) {
        if (lvefDialog.accepted) {
            lvefDialog.accepted = false
            return
        }
        (lvefDialog.context as LvefRequestListener).onLvefRequestCancelled()
    }

}
