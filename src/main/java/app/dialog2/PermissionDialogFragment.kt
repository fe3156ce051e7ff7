/*
 * Shows a non-cancelable dialog with up to two action buttons for a runtime permission flow. The
 * factory sets the texts, listener and dialog type as plain fields, and bindViews copies them into
 * the views once during onCreateView. A button whose text is empty is hidden. Either click
 * dismisses the dialog and passes the stored dialog type back, so one listener can tell several
 * dialogs apart.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.RuntimePermissionDialogBinding

class PermissionDialogFragment : DialogFragment() {

  private lateinit var binding: RuntimePermissionDialogBinding
  /**
   * Passed back unchanged with each action; it is null only for an instance not built by create.
   */
  private var dialogType: PermissionDialogAction? = null

  private var title: String = ""
  private var message: String = ""
  private var action1Text: String = ""
  private var action2Text: String = ""

  private var callback: PermissionDialogListener? = null

  private fun onAction1Click() {
    // The dialog is dismissed before the listener runs.
    dismiss()
    callback?.onAction1(dialogType)
  }

  private fun onAction2Click() {
    dismiss()
    callback?.onAction2(dialogType)
  }

  private fun dispatchAction1Click(v: View) = onAction1Click()
  private fun dispatchAction2Click(v: View) = onAction2Click()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = RuntimePermissionDialogBinding.inflate(inflater, container, false)
    bindViews()

    // The back key and outside touches do not close it; one of the actions has to be chosen.
    isCancelable = false
    return binding.root
  }

  private fun bindViews() {
    binding.titleText.text = title
    binding.messageText.text = message

    binding.buttonAction1.text = action1Text
    binding.buttonAction2.text = action2Text

    // For example, create(…, "Allow", null, …) turns action2Text into "", which hides the second
    // button and leaves a single-button dialog.
    binding.buttonAction2.visibility = if (action2Text.isNotEmpty()) View.VISIBLE else View.GONE
    binding.buttonAction1.visibility = if (action1Text.isNotEmpty()) View.VISIBLE else View.GONE
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.buttonAction1.setOnClickListener { dispatchAction1Click(it) }
    binding.buttonAction2.setOnClickListener { dispatchAction2Click(it) }
  }

  companion object PermissionDialogFactory {
    fun create(
      title: String?,
      message: String?,
      action1Text: String?,
      action2Text: String?,
      callback: PermissionDialogListener,
      dialogType: PermissionDialogAction
    ) = PermissionDialogFragment().also {
      // Nulls become "" here so that bindViews can hide the matching button by testing isNotEmpty.
      it.title = title ?: ""
      it.message = message ?: ""
      it.action1Text = action1Text ?: ""
      it.action2Text = action2Text ?: ""
      it.callback = callback
      it.dialogType = dialogType
    }
  }
}
