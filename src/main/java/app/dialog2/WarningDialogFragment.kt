/*
 * Shows a warning with two actions for a BroadcastSettingsView: confirm passes the stored error
 * type to onErrorAction and closes the dialog, while close only dismisses it. The view is inflated
 * through view binding and filled from the arguments in onCreateView. The buttons are wired in
 * onViewCreated, and onResume resizes the window each time the dialog comes back.
 */
package app.dialog2

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.databinding.BroadcastReportDialogBinding
import app.resources.ViewIds

/**
 * Title, question, message and error type are kept in the arguments Bundle set by newInstance,
 * and a callback that is a fragment is also set as the target fragment, so a dialog the system
 * recreates still shows them and reaches the recreated callback. Null texts become empty strings.
 */
class WarningDialogFragment : DialogFragment(){

    private val errorType: BroadcastErrorType? get() = arguments?.getSerializable("errorType") as BroadcastErrorType?
    private var callback: BroadcastSettingsView? = null
    private val title: String get() = arguments?.getString("title").orEmpty()
    private val note: String get() = arguments?.getString("note").orEmpty()
    private val message: String get() = arguments?.getString("message").orEmpty()
    private lateinit var binding: BroadcastReportDialogBinding

    companion object {
        fun newInstance(
            title: String?, message: String?,
            question: String?, callback: BroadcastSettingsView, errorType: BroadcastErrorType
        ): WarningDialogFragment {
            val fragment = WarningDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
                // The question is stored under the "note" key and ends up in the header text,
                // while the title goes to the footer text.
                putString("note", question)
                putSerializable("errorType", errorType)
            }
            fragment.callback = callback
            fragment.setTargetFragment(callback as? Fragment, 0)
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.tv_close).setOnClickListener { this.onCloseClicked(it) }
        requireView().findViewById<TextView>(ViewIds.tv_confirm).setOnClickListener { onConfirmClicked(it) }
    }

    private fun bindTexts() {
        binding.footerText.text = this.title
        binding.headerText.text = this.note
        binding.bodyText.text = this.message
    }

    /**
     * If there is neither a direct callback nor a target fragment that implements
     * BroadcastSettingsView, no action is reported but the dialog still closes; errorType is null
     * when the arguments lack it.
     */
    private fun onConfirmClicked(view: View?) {
        (callback ?: targetFragment as? BroadcastSettingsView)?.onErrorAction(errorType)
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        resizeDialog()
    }

    private fun resizeDialog() {
        val window = dialog?.window ?: return
        val display = window.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getRealMetrics(outMetrics)
        // Uses 90% of the display's full pixel width, including system bar areas: a
        // 1080-pixel-wide screen gives a 972-pixel dialog, with the height fitted to the content.
        val width = (outMetrics.widthPixels * 0.9).toInt()
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BroadcastReportDialogBinding.inflate(inflater, container, false)
        // Must follow the inflate, because binding is lateinit and reading it earlier throws.
        bindTexts()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
