/*
 * Presents a bottom sheet for editing a "referred by" name. The sheet is prefilled from the
 * arguments with the cursor at the end, and the update button is enabled only while the field
 * holds text. Saving sends the text to the first listener found: the one passed in, then the
 * target fragment, then the activity. It then locks the field and button and shows an updating
 * label; onSaveClick itself does not dismiss the sheet.
 */
package app.dialog2

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.utils.Utils
import listeners.ReferralListener

class ReferredByDialog() : BottomSheetDialogFragment() {

    /**
     * Set only by the secondary constructor, so after the system recreates the sheet it is null
     * and onSaveClick falls back to targetFragment or the activity.
     */
    private var updateReferredByListener: ReferralListener? = null
    private val referredBy: String? get() = arguments?.getString("referredBy")

    /**
     * The name goes into the arguments, and a listening fragment becomes the target, so a sheet
     * that the system recreates has both again. Otherwise the host activity is the listener.
     */
    constructor(updateReferredByListener: ReferralListener, referredBy: String?) : this() {
        this.updateReferredByListener = updateReferredByListener
        (updateReferredByListener as? Fragment)?.let { setTargetFragment(it, 0) }
        arguments = Bundle().apply { putString("referredBy", referredBy) }
    }

    private fun dismissIfShowing(dialog: BottomSheetDialog, v: View) {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    private fun onSaveClick(editText: EditText, tv: TextView, v: View) {

        (updateReferredByListener ?: targetFragment as? ReferralListener ?: activity as? ReferralListener)
            ?.onReferredByChanged(editText.text.toString())

        // Disabling both field and button stops a second save, and the button is dimmed to 0.2
        // alpha while the update runs.
        editText.isEnabled = false

        tv.text = getString(R.string.text_updating)
        tv.alpha = 0.2f
        tv.isEnabled = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        val contentView = View.inflate(context, R.layout.edit_referredby_buttomsheet, null)

        val updateBtn = contentView.findViewById<TextView>(R.id.nextBtn) as TextView
        val editText = contentView.findViewById<EditText>(R.id.doctorNameTV) as EditText
        val closeBtn = contentView.findViewById<ImageView>(R.id.closeBtn) as ImageView

        editText.setText(referredBy)
        // With a null name the field stays empty and no selection is set; otherwise the cursor
        // lands after the last character.
        referredBy?.let { editText.setSelection(it.length) }

        Utils.showKeyboard(activity)

        // Each edit re-checks the text, so clearing the field dims the button to 0.2 and disables
        // it, and typing one character restores full alpha.
        editText.afterTextChanged {
            if(it.isNotEmpty()) {
                updateBtn.alpha = 1f
                updateBtn.isEnabled = true
            } else {
                updateBtn.alpha = 0.2f
                updateBtn.isEnabled = false
            }
        }

        // Only dismisses if the dialog is still showing.
        closeBtn.setOnClickListener( { v ->
            dismissIfShowing(dialog, v)
        })

        updateBtn.setOnClickListener( { v ->
            onSaveClick(editText, updateBtn as TextView, v)
        })

        dialog.setContentView(contentView)
        // The behavior is taken from the sheet container that setContentView placed contentView
        // in, so it must run after that call.
        val behavior = BottomSheetBehavior.from(contentView.parent as View)

        // The value -1 equals BottomSheetBehavior.PEEK_HEIGHT_AUTO, which lets the behavior choose
        // the collapsed height.
        behavior.peekHeight = -1

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
