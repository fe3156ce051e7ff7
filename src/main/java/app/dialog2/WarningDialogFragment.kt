package app.dialog2

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.databinding.BroadcastReportDialogBinding
import app.resources.ViewIds

/**
 * Title, question and message are held in plain fields set by newInstance, not in the arguments
 * Bundle. Null texts become empty strings.
 */
class WarningDialogFragment : DialogFragment(){

    private var errorType: BroadcastErrorType? = null
    private var callback: BroadcastSettingsView? = null
    private var title: String = ""
    private var note: String = ""
    private var message: String = ""
    private lateinit var binding: BroadcastReportDialogBinding

    companion object {
        fun newInstance(
            title: String?, message: String?,
            question: String?, callback: BroadcastSettingsView, errorType: BroadcastErrorType
        ): WarningDialogFragment {
            val fragment = WarningDialogFragment()
            fragment.title = title ?: ""
            fragment.message = message ?: ""
            fragment.note = question ?: ""
            fragment.callback = callback
            fragment.errorType = errorType
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.tv_close).setOnClickListener { this.onCloseClicked(it) }
        requireView().findViewById<TextView>(ViewIds.tv_confirm).setOnClickListener { onConfirmClicked(it) }
    }

    private fun bindTexts() {
        // The title goes to footerText and the question to headerText.
        binding.footerText.text = this.title
        binding.headerText.text = this.note
        binding.bodyText.text = this.message
    }

    private fun onConfirmClicked(view: View?) {
        // With no callback, confirming only closes the dialog.
        callback?.onErrorAction(errorType)
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the width follows the current display, for example after
        // rotation.
        resizeDialog()
    }

    private fun resizeDialog() {
        // The fragment has no dialog window when it is shown embedded, so there is nothing to
        // resize.
        val window = dialog?.window ?: return
        val display = window.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getRealMetrics(outMetrics)
        // The dialog takes 90% of the full display width, for example 972 px on a 1080 px display.
        // The height wraps the content.
        val width = (outMetrics.widthPixels * 0.9).toInt()
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BroadcastReportDialogBinding.inflate(inflater, container, false)
        // Must run after inflate, because bindTexts writes into binding.
        bindTexts()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
