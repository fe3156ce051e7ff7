/*
 * Builds a share dialog for one ECG record. newInstance packs the image URL, the two report URLs,
 * the record id, the report type and the AI flag into the fragment arguments, and onCreate reads
 * them back, rewriting PDF report URLs. onViewCreated dims or hides buttons that have no URL and
 * wires each button to its click handler. The image URL is passed straight to the host activity.
 * Each report click goes through downloadAndShareReport, which fetches the bytes, writes them
 * under the app's EcgReport folder and then passes that file path to the activity. Sharing only
 * happens when the host is an EcgDetailActivity.
 */
package app.ecg3

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.resources.ViewIds
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.ReportUrlType
import com.norvatra.clinics.doctor.bean.ShareEcgData
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Dialog offering to share the ECG trace image, the signed report and the AI risk assessment report.
 */
class EcgShareReportDialog : DialogFragment() {
    /**
     * Becomes the prefix of the downloaded report's file name.
     */
    private var ecgId: String = ""
    private var signedReportUrl: String? = null
    private var aiReportUrl: String? = null
    private var waveImageUrl: String? = null
    /**
     * Absolute path of the last report file written or reused; for reports, this path is what
     * shareViaActivity receives.
     */
    private var localReportPath: String = ""
    /**
     * Set in onCreate from the string stored by newInstance. It decides whether report URLs are
     * rewritten and supplies the file extension.
     */
    private lateinit var reportUrlType: ReportUrlType
    private var aiReportEnabled: Boolean = false

    companion object {
        private const val ECG_WAVE_IMAGE = "ecgWaveImage"
        private const val ECG_SIGNED_REPORT = "ecgSignedReport"
        private const val ECG_ID = "ecgId"
        private const val ECG_REPORT_TYPE = "reportUrlType"
        private const val ECG_AI_REPORT_URL = "ECG_AI_REPORT_URL"
        private const val IS_ECG_AI_REPORT_ENABLED = "IS_ECG_AI_REPORT_ENABLED"
    }

    /**
     * It sits on an instance rather than the companion, but it builds and returns a new dialog and
     * leaves the caller's instance untouched. The report type is stored through toString, and
     * onCreate turns it back with valueOf, so that string must match a constant name.
     */
    fun newInstance(
        waveImageUrl: String?,
        signedReportUrl: String?,
        ecgId: String?,
        reportResType: ReportUrlType,
        aiReportUrl: String?,
        isAiEnabled: Boolean
    ): EcgShareReportDialog {
        val fragment = EcgShareReportDialog()
        val args = Bundle()
        args.putString(ECG_WAVE_IMAGE, waveImageUrl)
        args.putString(ECG_SIGNED_REPORT, signedReportUrl)
        args.putString(ECG_ID, ecgId)
        args.putString(ECG_REPORT_TYPE, reportResType.toString())
        args.putString(ECG_AI_REPORT_URL, aiReportUrl)
        args.putBoolean(IS_ECG_AI_REPORT_ENABLED, isAiEnabled)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the arguments or the id are missing, so the dialog has to be created through
        // newInstance with a non-null id.
        ecgId = arguments?.getString(ECG_ID)!!
        waveImageUrl = arguments?.getString(ECG_WAVE_IMAGE)
        val reportType = arguments?.getString(ECG_REPORT_TYPE)
        reportUrlType = ReportUrlType.valueOf(reportType!!)
        signedReportUrl = arguments?.getString(ECG_SIGNED_REPORT)
        aiReportUrl = arguments?.getString(ECG_AI_REPORT_URL)
        // Only PDF-type reports are rewritten, and only when a URL is present. For example,
        // "…?resType=x&a=1" becomes "…?resType=" followed by ReportUrlType.PDF.type, and "&a=1" is
        // dropped.
        if (reportUrlType == ReportUrlType.PDF && !signedReportUrl.isNullOrEmpty())
            signedReportUrl = normalizeReportUrl(signedReportUrl!!)
        if (reportUrlType == ReportUrlType.PDF && !aiReportUrl.isNullOrEmpty())
            aiReportUrl = normalizeReportUrl(aiReportUrl!!)
        // A missing flag, or missing arguments, reads as false.
        aiReportEnabled = arguments?.getBoolean(IS_ECG_AI_REPORT_ENABLED) == true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Because container is passed as the root, inflate attaches the layout to it and returns
        // it whenever container is non-null.
        val view = inflater.inflate(R.layout.dialog_share_report, container)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // This is the folder downloadAndShareReport writes into. It is deleted here as
        // well as before each download.
        val reportDirectory = File(activity?.filesDir, "EcgReport")
        if (reportDirectory.exists() && reportDirectory.isDirectory) {
            reportDirectory.deleteRecursively()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the application-wide isLoggedIn flag each time the dialog resumes.
        // SessionAwareActivity.onSessionChecked reads that flag when deciding whether to open
        // PatientDetailsActivity.
        BelraVexApplication.isLoggedIn = false
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and clears the window background, so only the inflated layout draws.
        makeDialogTransparent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A button without a URL stays visible but is dimmed to 0.6 alpha and disabled, so the
        // listener set below cannot fire.
        if (waveImageUrl.isNullOrEmpty())
            disableButton(requireView().findViewById(ViewIds.button_share_ecg_wave))
        if (signedReportUrl.isNullOrEmpty())
            disableButton(requireView().findViewById(ViewIds.button_share_signed_report))
        if (aiReportUrl.isNullOrEmpty())
            disableButton(requireView().findViewById(ViewIds.button_ai_risk_assessment))
        // When the AI feature is off, the AI button and its label are removed from the layout
        // entirely, whatever the AI URL holds.
        if (aiReportEnabled.not()) {
            requireView().findViewById<Button>(ViewIds.button_ai_risk_assessment).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.text_ai_risk_assessment).visibility = View.GONE
        }

        requireView().findViewById<Button>(ViewIds.button_share_ecg_wave).setOnClickListener {
            onShareEcgClick(it)
        }
        requireView().findViewById<Button>(ViewIds.button_share_signed_report).setOnClickListener {
            onSignedReportClick(it)
        }
        requireView().findViewById<Button>(ViewIds.button_ai_risk_assessment).setOnClickListener {
            onAiReportClick(it)
        }
    }

    private fun disableButton(view: Button) {
        view.alpha = 0.6F
        view.isEnabled = false
    }

    /**
     * Downloads the report into the "EcgReport" folder and hands it to the activity for sharing;
     * on failure an already existing file is shared instead.
     */
    private fun downloadAndShareReport(
        url: String,
        message: CharSequence
    ) {
        // This overlay is hidden only inside the network callbacks, and only while the dialog is
        // still visible.
        showLoadingOverlay()
        // An existing folder is deleted first. mkdir returns true only when it creates the
        // folder; otherwise file stays null.
        val reportDirectory = File(activity?.filesDir, "EcgReport")
        if (reportDirectory.exists() && reportDirectory.isDirectory) {
            reportDirectory.deleteRecursively()
        }
        var file: File? = null
        // With ecgId "42", the name is "42_report" followed by the report type's extension.
        val fileName = "${ecgId}_report${reportUrlType.getExtensionType()}"
        if (reportDirectory.mkdir()) {
            file = File(reportDirectory, fileName)
        }
        NetworkClient.getMethod(
            context,
            object : CallBack {
                override fun <T : Any> successResponse(`object`: T?, code: Int, from: Int) {
                    // Responses that arrive after the dialog is hidden or closed are ignored, so
                    // requireView is only called while a view is attached.
                    if (isVisible) {
                        hideLoadingOverlay()
                        // The data of this ShareEcgData is written as the report file's whole
                        // content.
                        val shareEcgData: ShareEcgData = `object` as ShareEcgData
                        try {
                            if (file != null && !file!!.exists()) {
                                file!!.createNewFile()
                            } else if (file?.delete() == true) {
                                file = File(reportDirectory, fileName)
                            }
                            // use closes the stream even if write throws. Any exception in this
                            // block is only logged, and nothing is shared.
                            FileOutputStream(file).use { outStream ->
                                outStream.write(shareEcgData.data)
                            }
                            // Re-enables the signed report button, which onSignedReportClick
                            // disabled to block repeat taps. This also runs after an AI report
                            // download.
                            requireView().findViewById<Button>(ViewIds.button_share_signed_report).isEnabled = true
                            localReportPath = file!!.absolutePath
                            shareViaActivity(localReportPath, message)
                        } catch (e: Exception) {
                            Log.d("Error", "" + e.localizedMessage)
                        }
                    }
                }

                override fun failureResponse(jsonResponse: String, code: Int, from: Int) {
                    if (isVisible) {
                        hideLoadingOverlay()
                        // On failure, a file already at that path is still shared. Otherwise the
                        // signed report button stays disabled and is dimmed to 0.5.
                        if (file?.exists() == true) {
                            requireView().findViewById<Button>(ViewIds.button_share_signed_report).isEnabled = true
                            localReportPath = file!!.absolutePath
                            shareViaActivity(localReportPath, message)
                        } else {
                            requireView().findViewById<Button>(ViewIds.button_share_signed_report).isEnabled = false
                            requireView().findViewById<Button>(ViewIds.button_share_signed_report).alpha = 0.5F
                        }
                    }
                }
            }, url, SessionPrefs.getUser(), String::class.java
        )
    }

    private fun hideLoadingOverlay() {
        requireView().findViewById<ConstraintLayout>(ViewIds.layout_loading).visibility = View.INVISIBLE
    }

    private fun onShareEcgClick(view: View) {
        if (activity is EcgDetailActivity) {
            (activity as EcgDetailActivity).logEvent(getString(R.string.share_ecg_image_event))
        }
        // The image is shared by its URL as is, with no download.
        waveImageUrl?.let {
            shareViaActivity(it, getString(R.string.share_ecg_trace))
        }
    }

    private fun onSignedReportClick(view: View) {
        if (activity is EcgDetailActivity) {
            (activity as EcgDetailActivity).logEvent(getString(R.string.share_ecg_signed_report_event))
        }
        // Disabled before the request so a second tap cannot start another download; the callbacks
        // decide whether it is enabled again.
        requireView().findViewById<Button>(ViewIds.button_share_signed_report).isEnabled = false
        if (signedReportUrl != null) {
            downloadAndShareReport(signedReportUrl!!, getString(R.string.Share_ecg_interpretation_report))
        }
    }

    private fun onAiReportClick(view: View) {
        if (activity is EcgDetailActivity) {
            (activity as EcgDetailActivity).logEvent(getString(R.string.share_ai_risk_assessment_report_event))
        }
        // Unlike the signed report button, the AI button is not disabled while its download runs.
        if (aiReportUrl != null) {
            downloadAndShareReport(aiReportUrl!!, getString(R.string.share_ai_risk_assessment_report))
        }
    }

    private fun normalizeReportUrl(url: String): String {
        // When "resType=" is absent, the third argument makes replaceAfter return the URL
        // unchanged.
        return url.replaceAfter(
            "resType=",
            ReportUrlType.PDF.type,
            url
        )
    }

    private fun makeDialogTransparent() {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun shareViaActivity(url: String?, message: CharSequence) {
        // When any other activity hosts the dialog, nothing is shared.
        if (activity is EcgDetailActivity) {
            (activity as EcgDetailActivity).shareReport(url, message)
        }
    }

    private fun showLoadingOverlay() {
        requireView().findViewById<ConstraintLayout>(ViewIds.layout_loading).visibility = View.VISIBLE
    }
}
