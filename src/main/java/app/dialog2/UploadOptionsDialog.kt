/*
 * Shows a full-screen dialog with submit and cancel buttons. Submit only notifies the listener and
 * leaves the dialog open. Cancel, or the back key, dismisses it.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import listeners.UploadPreviewListener

class UploadOptionsDialog(
    context: Context,
    private val echoSubmitPopupListener: UploadPreviewListener,
) :
  Dialog(context, android.R.style.Theme_Black_NoTitleBar) {

  /**
   * Holds the constructor context for building the window background in onCreate.
   */
  private var context: Context? = context

  private fun onSubmitClick(v: View) {
    // The dialog is not dismissed here; closing it after a submit is left to the listener or the
    // caller.
    echoSubmitPopupListener.onSubmit()
  }

  private fun onCancelClick(v: View) {
    dismiss()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Window features have to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE)

    window!!.setBackgroundDrawable(ContextCompat.getDrawable(context!!, R.color.colorButtonDisabledText))

    setContentView(R.layout.dialog_submit_echo)
    setCancelable(true)

    findViewById<TextView>(ViewIds.submitButton).setOnClickListener { onSubmitClick(it) }
    findViewById<TextView>(ViewIds.cancelButton).setOnClickListener { onCancelClick(it) }
  }

}
