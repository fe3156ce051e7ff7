/*
 * Shows a dialog with two report buttons for one ECG, one for the interpretation and one for the
 * AI risk assessment. newInstance puts the ECG id and both URLs into the arguments bundle, and
 * onCreate reads them back into fields. onViewCreated then disables any button whose URL is null
 * or empty and wires both buttons' clicks. A click logs an event when the host is
 * EcgDetailActivity, removes the dialog, and opens ViewReportActivity. If the URL is missing, it
 * shows a snackbar instead.
 */
package app.ecg3

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.ReportType
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.activities.ViewReportActivity
import com.norvatra.clinics.doctor.utils.Utils

class EcgReportDialogFragment : DialogFragment() {

    private var ecgId: String? = null
    private var interpretationReportUrl: String? = null
    private var aiReportUrl: String? = null

    /**
     * Dims the button to 60% opacity and disables it. A disabled button delivers no clicks, even
     * though onViewCreated still sets a listener on it.
     */
    private fun disableButton(button: Button) {
        button.alpha = 0.6f
        button.isEnabled = false
    }

    /**
     * Both click handlers share this path. Only the URL and the print event name differ between
     * them.
     */
    private fun openReport(reportUrl: String?, printEventName: String?) {
        val fm = activity?.supportFragmentManager
        // The dialog is removed before either branch runs, so it closes whether or not a report
        // can be opened.
        fm?.beginTransaction()?.remove(this)?.commit()

        // Null and empty URLs are treated alike. The snackbar is anchored to report_image_button
        // looked up in this dialog's view.
        if (reportUrl.isNullOrEmpty()) {
            Utils.showSnackbarDefault(
                view?.findViewById<ImageButton>(ViewIds.report_image_button),
                getString(R.string.warning_ecg_report_not_available),
                R.color.dark_blue
            )
        } else {
            // The URL, the ECG id and the print event name travel to the report screen as extras
            // under fixed string keys.
            val intent = Intent(context, ViewReportActivity::class.java)
            intent.putExtra("KEY_ECG_REPORT", reportUrl)
            intent.putExtra("KEY_ECGID", ecgId)
            intent.putExtra("KEY_PRINT_EVENT", printEventName)
            startActivity(intent)
        }
    }

    private fun onInterpretationClicked(view: View) {
        // Only an EcgDetailActivity host gets the analytics event. Any other host opens the report
        // without logging.
        if (activity is EcgDetailActivity) {
            (activity as EcgDetailActivity).logEvent(getString(R.string.view_ecg_interpretation_event))
        }
        openReport(interpretationReportUrl, ReportType.ECG_INTERPRETATION.printEventName)
    }

    private fun onAiRiskClicked(view: View) {
        if (activity is EcgDetailActivity) {
            (activity as EcgDetailActivity).logEvent(getString(R.string.view_ai_risk_assessment_event))
        }
        openReport(aiReportUrl, ReportType.AI_RISK_ASSESSMENT.printEventName)
    }

    private fun makeBackgroundTransparent() {
        // Replaces the default dialog window background, so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Creates a dialog for the given ECG and its report URLs.
     */
    fun newInstance(
        ecgId: String?,
        interpretationReportUrl: String?,
        aiReportUrl: String?
    ): EcgReportDialogFragment {
        // Builds and returns a separate fragment rather than configuring the instance this is
        // called on.
        val fragment = EcgReportDialogFragment()
        val args = Bundle()
        // These keys must match the ones read in onCreate. If they differ, the fields stay null
        // and the buttons end up disabled.
        args.putString("ecgId", ecgId)
        args.putString("ECG_INTERPRETATION_REPORT_URL", interpretationReportUrl)
        args.putString("ECG_AI_REPORT_URL", aiReportUrl)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, all three fields stay null, so onViewCreated disables both buttons.
        ecgId = arguments?.getString("ecgId")
        interpretationReportUrl = arguments?.getString("ECG_INTERPRETATION_REPORT_URL")
        aiReportUrl = arguments?.getString("ECG_AI_REPORT_URL")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_preview_report, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each time the dialog resumes, it sets the application-wide isActive flag to false.
        BelraVexApplication.isActive = false
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after the dialog's window exists.
        makeBackgroundTransparent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Example: an interpretation URL of "" with a non-empty AI URL leaves only the AI risk
        // button enabled.
        if (interpretationReportUrl.isNullOrEmpty())
            disableButton(requireView().findViewById(ViewIds.button_ecg_interpretation))
        if (aiReportUrl.isNullOrEmpty())
            disableButton(requireView().findViewById(ViewIds.button_ai_risk_assessment))

        requireView().findViewById<Button>(ViewIds.button_ecg_interpretation).setOnClickListener {
            onInterpretationClicked(it)
        }
        requireView().findViewById<Button>(ViewIds.button_ai_risk_assessment).setOnClickListener {
            onAiRiskClicked(it)
        }
    }

    companion object
}
