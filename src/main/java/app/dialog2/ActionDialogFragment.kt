/*
 * Shows a confirmation dialog with a negative and a positive button that can be worked by touch or
 * by remote keys. The focused button is tracked through each button's view tag: the focus helpers
 * set it, and triggerFocusedButton reads it when OK or START_ECG arrives. Either button dismisses
 * the dialog first, then reports to the factory's callback or, if that is null, to a host activity
 * that implements ActionDialogCallback. A KeyActionHandler built in onCreateView is told about
 * confirm keys, other keys and the dismissal.
 */
package app.dialog2

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import app.databinding.DialogWarningBinding
import app.resources.ViewIds
import app.support.KeyActionHandler
import com.norvatra.clinics.doctor.R
import remote.RemoteKey

class ActionDialogFragment : DialogFragment() {

  /**
   * Assigned only in onCreateView, so handleKey must not be called before the view exists.
   */
  private lateinit var binding: DialogWarningBinding

  // Read from the arguments, so a dialog that the system recreates shows the same texts.
  private val title: String get() = arguments?.getString("title") ?: ""
  private val message: String get() = arguments?.getString("message") ?: ""
  private val positiveText: String get() = arguments?.getString("positiveText") ?: ""
  private val negativeText: String get() = arguments?.getString("negativeText") ?: ""

  /**
   * Created with the host activity in onCreateView; it stays null until then, so earlier key
   * events reach nobody.
   */
  private var keyListener: KeyActionHandler? = null

  // Null in a dialog that the system recreates, which then tells the host activity instead.
  private var callback: ActionDialogCallback? = null

  private fun bindViews() {
    // create(null, …) stores a null title, the getter turns it into "" and the header is hidden.
    binding.tvHeader.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
    binding.tvHeader.text = title
    binding.messageText.text = message

    binding.buttonNegative.text = negativeText
    binding.buttonPositive.text = positiveText

    // The positive button starts focused, so an OK pressed right away runs onPositive.
    focusButton(binding.buttonPositive)
  }

  private fun onPositiveClick() {
    // Dismissing first means the dialog is already closing when the callback runs; onDismiss then
    // also notifies keyListener.
    dismiss()
    (callback ?: activity as? ActionDialogCallback)?.onPositive()
  }

  private fun onNegativeClick() {
    dismiss()
    (callback ?: activity as? ActionDialogCallback)?.onNegative()
  }

  private fun focusNegativeButton() {
    focusButton(binding.buttonNegative)
    unfocusButton(binding.buttonPositive)
  }

  private fun focusPositiveButton() {
    focusButton(binding.buttonPositive)
    unfocusButton(binding.buttonNegative)
  }

  /**
   * Arrow keys only move focus and never run an action; OK or START_ECG then runs whichever button
   * is focused.
   */
  fun handleKey(key: RemoteKey) {
    when(key) {
      RemoteKey.OK, RemoteKey.START_ECG -> confirmFocusedButton()
      RemoteKey.LEFT_ARROW -> {
        focusNegativeButton()
        keyListener?.onConfirm()
      }
      RemoteKey.RIGHT_ARROW -> {
        focusPositiveButton()
        keyListener?.onConfirm()
      }
      else -> keyListener?.onOtherKey()
    }
  }

  private fun confirmFocusedButton() {
    triggerFocusedButton()
    keyListener?.onConfirm()
  }

  private fun dispatchPositiveClick(v: View) = onPositiveClick()
  private fun dispatchNegativeClick(v: View) = onNegativeClick()

  /**
   * Clearing the tag is what removes the button from triggerFocusedButton's choice; the gray
   * background is only applied while attached to a context.
   */
  private fun unfocusButton(view: TextView) {
    view.clearFocus()
    view.tag = ""
    view.setTextColor(Color.BLACK)
    context?.let {
      view.background = AppCompatResources.getDrawable(it, R.drawable.round_corner_gray_button)
    }
  }

  /**
   * The "focused" tag is the state triggerFocusedButton reads, while color and background are only
   * its visible side.
   */
  private fun focusButton(view: TextView) {
    view.requestFocus()
    view.tag = "focused"
    view.setTextColor(Color.WHITE)
    context?.let {
      view.background = AppCompatResources.getDrawable(it, R.drawable.round_corner_dark_blue)
    }
  }

  // The button tagged as focused decides which action runs.
  private fun triggerFocusedButton() {
    // After an arrow key the other button's tag is "", so only one of these two checks matches.
    if (binding.buttonNegative.tag == "focused") {
      onNegativeClick()
    }

    if (binding.buttonPositive.tag == "focused") {
      onPositiveClick()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = DialogWarningBinding.inflate(inflater, container, false)
    bindViews()

    keyListener = KeyActionHandler(activity)
    // Back and outside touches do not close the dialog; only the two buttons dismiss it.
    isCancelable = false

    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    keyListener?.onDismiss()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Touch clicks reach the same onPositiveClick and onNegativeClick used by the OK key.
    view.findViewById<TextView>(ViewIds.positiveButton).setOnClickListener { dispatchPositiveClick(it) }
    view.findViewById<TextView>(ViewIds.negativeButton).setOnClickListener { dispatchNegativeClick(it) }
  }

  companion object ActionDialogFactory {
    /**
     * The texts go into the arguments, but the callback is a plain field held only by this
     * instance.
     */
    fun create(
      title: String?,
      message: String?,
      positiveText: String?,
      negativeText: String?,
      callback: ActionDialogCallback
    ) = ActionDialogFragment().also {
      // Null texts are stored as null and read back as "" by the getters.
      it.arguments = Bundle().apply {
        putString("title", title)
        putString("message", message)
        putString("positiveText", positiveText)
        putString("negativeText", negativeText)
      }
      it.callback = callback
    }
  }
}
