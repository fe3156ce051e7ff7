/*
 * Binds one ECG or echo record to a list row, choosing the status label, color, icon and
 * sub-status to show from the record's fields. bind first cancels any countdown left from the
 * row's previous record and hides every optional view. It then splits on whether the record has a
 * server id: records without one show upload progress or a retry link, and records with one run a
 * priority chain of status checks. The holder implements RiskReportListener so that a
 * CountdownTextTimer started during bind can push text back through onTimerTextUpdate, which may
 * later hand the row to the adapter callback for a status transition. Label strings are read once
 * in init, and countDownTimer is the only field that bind changes.
 */
package ui.center

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.support.AnalyticsTracker
import app.support.DateUtil
import app.support.DeviceUtils
import app.clinic.ui.EcgListAdapter
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.widget.CountdownTextTimer
import java.util.Locale
import listeners.EcgItemListener
import listeners.RiskReportListener

/**
 * The constructor context is used only in init to resolve strings; bind takes its own context for
 * colors, gender formatting and analytics.
 */
class EcgViewHolder(
    itemView: View,
    context: Context,
    ecgAdapterCallBack: EcgListAdapter.EcgActionListener
) :
    RecyclerView.ViewHolder(itemView), RiskReportListener {

    /**
     * Adapter-level listener for upload retries, request-action taps and status transitions;
     * unlike mListener in bind, it is fixed for the holder's life.
     */
    private var callback: EcgListAdapter.EcgActionListener
    /**
     * Set only by startCountdown; stays null until this holder first shows an auto-submission
     * countdown.
     */
    private var countDownTimer: CountdownTextTimer? = null
    /**
     * Labels resolved once so bind does no resource lookups per row; autoSubmissionText and
     * caseDigitizationText are also compared with ecg.caseSubmissionType, so that field must hold
     * the same localized text.
     */
    private val criticalText: String
    private val abnormalText: String
    private val skippedText: String
    private val erroredText: String
    private val apiErroredText: String
    private val acquisitionFailedText: String
    private val diagnosedText: String
    private val pendingSubmissionText: String
    private val pendingDiagnosingText: String
    private val normalText: String
    private val submittingText: String
    private val uploadingFailedText: String
    private val pacemakerText: String
    private val autoSubmissionText: String
    private val caseDigitizationText: String
    private val digitizedText: String

    /**
     * position is captured at bind time and is what the retry, request-action and countdown
     * callbacks report, while row taps read absoluteAdapterPosition at click time; showCenter
     * gates the center name line.
     */
    fun bind(
        ecg: Ecg,
        position: Int,
        context: Context,
        mListener: EcgItemListener?,
        showCenter: Boolean
    ) {
        // A recycled holder may still own a running countdown from its previous record; cancelling
        // it first keeps stale time text off this record.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }

        // Echo records (ecgType exactly "ECHO", case-sensitive) open through onEchoOpened; all
        // others go to onEcgOpened with a flag that is true when the record has no ecgid yet.
        itemView.setOnClickListener {
            if ((ecg.ecgType != null && ecg.ecgType!!.isNotEmpty()) && ecg.ecgType.equals("ECHO", false))
                mListener?.onEchoOpened(ecg, absoluteAdapterPosition)
            else mListener?.onEcgOpened(ecg, absoluteAdapterPosition, ecg.ecgid == null || ecg.ecgid!!.isEmpty())
        }
        itemView.findViewById<TextView>(ViewIds.actionText).setOnClickListener {
            mListener?.onEcgClicked(ecg, absoluteAdapterPosition)
        }

        // Only the first character of sex is passed on, so "Female" becomes "F"; a null or empty
        // sex passes "-".
        val gender = DeviceUtils.formatGender(
            context,
            (if (ecg.sex == null || ecg.sex!!.isEmpty()) "-" else ecg.sex!![0].toString()),

            )
        // Age falls back to "-" only when ecg.age is null; months and days are passed as they are,
        // even when null.
        val age =
            if (ecg.age != null) DateUtil.formatAge(
                ecg.age,
                ecg.ageMonths,
                ecg.ageDays,
                1
            ) else "-"
        // Written as GENDER/AGE, with the gender upper-cased in the default locale.
        itemView.findViewById<TextView>(ViewIds.genderAgeText).setText(
            "${
                gender.uppercase(
                    Locale.getDefault()
                )
            }/${age}"
        )
        itemView.findViewById<TextView>(ViewIds.acquiredOnText).text =
            DateUtil.formatTimestamp(ecg.acquiredon)
        // The raw status is only a starting value; for every record with an ecgid the chain below
        // replaces it with a localized label.
        itemView.findViewById<TextView>(ViewIds.statusText).text = ecg.status
        // Diagnosis shows only for non-echo records whose text is not blank; each literal
        // backslash-n pair becomes a comma, so "A\nB" is shown as "A, B".
        if (ecg.diagnosis != null && ecg.diagnosis!!.trim() != "" && !ecg.ecgType.equals("ECHO", false)
        ) {
            itemView.findViewById<TextView>(ViewIds.diagnosisText).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.diagnosisText).text =
                ecg.diagnosis?.replace("\\n", ", ")
        } else {
            itemView.findViewById<TextView>(ViewIds.diagnosisText).visibility = View.GONE
        }

        // Holders are reused, so every optional view is hidden before the branches turn on only
        // what this record needs; without this, spinners or retry links from an earlier record
        // would stay visible.
        itemView.findViewById<TextView>(ViewIds.retryUploadText).visibility = View.GONE
        itemView.findViewById<ProgressBar>(ViewIds.uploadProgress).visibility = View.GONE
        itemView.findViewById<ImageView>(ViewIds.indicatorImage).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.uploadingText).visibility = View.GONE
        itemView.findViewById<ConstraintLayout>(ViewIds.pendingUploadLayout).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.mediaInfoText).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.subStatusText).visibility = View.GONE

        // An ECG without an id has not reached the server yet: show its upload state
        if (ecg.ecgid.isNullOrEmpty()) {
            // A local record has no server status, center or request action yet, so those views
            // are hidden and the local layout is shown.
            itemView.findViewById<ConstraintLayout>(ViewIds.localEcgLayout).visibility = View.VISIBLE
            itemView.findViewById<Button>(ViewIds.actionButton).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.echoTypeText).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.statusText).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.subStatusText).visibility = View.GONE
            itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(ViewIds.requestActionLayout).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.centerNameText).visibility = View.GONE
            itemView.findViewById<View>(ViewIds.centerNameDivider).visibility = View.GONE
            // UPLOADING shows a spinner and label, NOT_UPLOADED shows the retry link, and any
            // other value, null included, shows neither.
            if (ecg.isEcgUploaded.equals("UPLOADING")) {
                itemView.findViewById<ProgressBar>(ViewIds.uploadProgress).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.uploadingText).visibility = View.VISIBLE
            } else if (ecg.isEcgUploaded.equals("NOT_UPLOADED")) {
                itemView.findViewById<TextView>(ViewIds.retryUploadText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.statusText).text =
                    uploadingFailedText
                // Retry logs an analytics event and hands the bind-time position to
                // callback.onUploadRequested.
                itemView.findViewById<TextView>(ViewIds.retryUploadText).setOnClickListener {
                    AnalyticsTracker.getInstance().logEvent(
                        context.getString(R.string.ecg_upload_retry_event)
                    )
                    callback.onUploadRequested(position)
                }
            }
            // Local rows always use white status text, whatever the upload state.
            itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
            // Patient id is always written; the name line hides when the name is null or empty.
            itemView.findViewById<TextView>(ViewIds.patientIdText).text =
                ecg.patientid
            if (ecg.patientName.isNullOrEmpty()) {
                itemView.findViewById<TextView>(ViewIds.patientNameText).visibility =
                    View.GONE
            } else {
                itemView.findViewById<TextView>(ViewIds.patientNameText).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.patientNameText).text =
                    ecg.patientName
            }
        } else {
            // Server records start from a fixed base: status visible, request-action layout hidden
            // with its text disabled, pending icon off; the chain below then picks one status.
            itemView.findViewById<ConstraintLayout>(ViewIds.localEcgLayout).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.statusText).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.subStatusText).visibility = View.GONE
            itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.patientIdText).text =
                ecg.patientid
            itemView.findViewById<ConstraintLayout>(ViewIds.requestActionLayout).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.requestActionText).isEnabled = false
            itemView.findViewById<ImageView>(ViewIds.requestActionIcon).visibility = View.GONE
            if (ecg.patientName.isNullOrEmpty()) {
                itemView.findViewById<TextView>(ViewIds.patientNameText).visibility =
                    View.GONE
            } else {
                itemView.findViewById<TextView>(ViewIds.patientNameText).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.patientNameText).text =
                    ecg.patientName
            }
            // Checks run in priority order and only the first match applies: skipped, critical,
            // errored, pending submission, digitized, then a label from status. A record with skip
            // = 1 and iscritical = 1 therefore shows the skipped label in black.
            if (ecg.skip != null && ecg.skip == 1) {
                itemView.findViewById<TextView>(ViewIds.statusText).text =
                    skippedText
                itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_new
                    )
                )
            } else if (ecg.iscritical != null && ecg.iscritical == 1) {
                itemView.findViewById<TextView>(ViewIds.statusText).text =
                    criticalText
                itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAbnormal
                    )
                )
            } else if (ecg.haserror != null && ecg.haserror == 1) {
                // An error also reveals the sub-status line with the acquisition-failed text in
                // the abnormal color.
                itemView.findViewById<TextView>(ViewIds.statusText).text =
                    erroredText
                itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorDarkGrey
                    )
                )
                itemView.findViewById<TextView>(ViewIds.subStatusText).text =
                    acquisitionFailedText
                itemView.findViewById<TextView>(ViewIds.subStatusText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.subStatusText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAbnormal
                    )
                )
            } else if (ecg.pendingUpload != null && ecg.pendingUpload == 1) {
                // Pending submission shows the pending icon and color; the API error line and
                // countdown below can add a sub-status.
                itemView.findViewById<TextView>(ViewIds.statusText).text =
                    pendingSubmissionText
                itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPendingSubmission
                    )
                )
                // erroredStatus must equal "FAILED" exactly to add the API error line; if the
                // countdown below also starts, it recolors this same line and any timer message
                // replaces its text.
                if (ecg.erroredStatus != null && ecg.erroredStatus.equals("FAILED")
                ) {
                    itemView.findViewById<TextView>(ViewIds.subStatusText).text =
                        apiErroredText
                    itemView.findViewById<TextView>(ViewIds.subStatusText).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.subStatusText).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAbnormal
                        )
                    )
                }
                // Copied to a local so the null check can smart-cast it for the calls below.
                val caseSubmissionTimeout = ecg.caseSubmissionTimeout
                // Auto-submitted cases show a countdown until the submission deadline
                if (caseSubmissionTimeout != null) {
                    // The countdown runs only for auto-submission records whose deadline is still
                    // ahead; millisFromNow is evaluated again for the timer, so the duration
                    // passed may be slightly smaller than the one checked.
                    if (!ecg.caseSubmissionType.isNullOrEmpty() && ecg.caseSubmissionType == autoSubmissionText &&
                        DateUtil.millisFromNow(caseSubmissionTimeout) > 0L
                    ) {
                        itemView.findViewById<TextView>(ViewIds.subStatusText).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.subStatusText).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorPendingSubmission
                            )
                        )
                        startCountdown(DateUtil.millisFromNow(caseSubmissionTimeout), position)
                    }
                }
            } else if (ecg.pendingUpload != null && ecg.pendingUpload == 0 && ecg.caseSubmissionType == caseDigitizationText && !ecg.isDiagnosed()) {
                itemView.findViewById<TextView>(ViewIds.statusText).text =
                    digitizedText
                itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBlueTransparent
                    )
                )
                itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility = View.VISIBLE
            } else {
                // No status means the record awaits diagnosis. Otherwise the prefix decides,
                // ignoring case: "ABNORMAL..." gives the abnormal label, "Pacemaker..." the
                // pacemaker label, and any other text the normal label.
                if (ecg.status == null) {
                    itemView.findViewById<TextView>(ViewIds.statusText).text =
                        pendingDiagnosingText
                    itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.black_new
                        )
                    )
                } else if (ecg.status!!.startsWith(
                        "abnormal",
                        true
                    ) || ecg.status!!.startsWith("pacemaker", true)
                ) {
                    itemView.findViewById<TextView>(ViewIds.statusText).text =
                        if (ecg.status!!.startsWith(
                                "abnormal",
                                true
                            )
                        ) abnormalText else pacemakerText
                    itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorDarkYellow
                        )
                    )
                } else {
                    itemView.findViewById<TextView>(ViewIds.statusText).text =
                        normalText
                    itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorNormal
                        )
                    )
                }
            }
            // The center line and its divider appear only when the caller asks for them and the
            // center name is non-empty.
            if (showCenter && ecg.centername != null && ecg.centername!!.isNotEmpty()) {
                itemView.findViewById<TextView>(ViewIds.centerNameText).visibility =
                    View.VISIBLE
                itemView.findViewById<View>(ViewIds.centerNameDivider).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.centerNameText).text =
                    ecg.centername
            } else {
                itemView.findViewById<TextView>(ViewIds.centerNameText).visibility =
                    View.GONE
                itemView.findViewById<View>(ViewIds.centerNameDivider).visibility = View.GONE
            }
            // Echo records adjust the status after the chain: a diagnosed echo switches to the
            // diagnosed label, then pendingUpload = 1 switches back to pending submission with the
            // pending-upload layout, so pending wins when both hold.
            if (ecg.ecgType.equals("ECHO", false)) {
                itemView.findViewById<TextView>(ViewIds.echoTypeText).visibility =
                    View.VISIBLE
                setMediaInfo(
                    itemView.findViewById(ViewIds.mediaInfoText),
                    ecg.imageCount,
                    ecg.videoCount
                )
                if (ecg.isDiagnosed()) {
                    itemView.findViewById<TextView>(ViewIds.statusText).text =
                        diagnosedText
                    itemView.findViewById<TextView>(ViewIds.statusText).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorBlue
                        )
                    )
                    itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility =
                        View.GONE
                }
                if (ecg.pendingUpload != null && ecg.pendingUpload == 1) {
                    itemView.findViewById<ConstraintLayout>(ViewIds.pendingUploadLayout).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.statusText).text =
                        pendingSubmissionText
                    itemView.findViewById<ImageView>(ViewIds.pendingIcon).visibility = View.VISIBLE
                }
            } else {
                // Non-echo rows hide the echo tag; the media line stays hidden from the reset
                // above.
                itemView.findViewById<TextView>(ViewIds.echoTypeText).visibility =
                    View.GONE
                itemView.findViewById<TextView>(ViewIds.statusText).visibility = View.VISIBLE
            }
            // The tap swaps the text and icon for a spinner, logs an analytics event and passes
            // the bind-time position to callback.onEcgClicked.
            itemView.findViewById<TextView>(ViewIds.requestActionText).setOnClickListener {
                itemView.findViewById<TextView>(ViewIds.requestActionText).visibility = View.GONE
                itemView.findViewById<ImageView>(ViewIds.requestActionIcon).visibility = View.GONE
                itemView.findViewById<ProgressBar>(ViewIds.requestProgress)
                    .setVisibility(View.VISIBLE)
                AnalyticsTracker.getInstance().logEvent(
                    context.getString(R.string.ecg_list_long_click_event)
                )
                callback.onEcgClicked(position)
            }
        }
    }

    /**
     * Builds the summary from positive counts only: 3 images and 0 videos gives "3 Images " with a
     * trailing space, 2 videos alone gives "2 Videos", and null or zero for both hides the view.
     */
    private fun setMediaInfo(mMediaInfo: TextView, imageCount: Int?, videoCount: Int?) {
        var text = ""
        if (imageCount != null && imageCount > 0) {
            text += "$imageCount Images "
        }
        if (videoCount != null && videoCount > 0) {
            text += "$videoCount Videos"
        }
        if (text.isEmpty()) {
            mMediaInfo.visibility = View.GONE
        } else {
            mMediaInfo.text = text
            mMediaInfo.visibility = View.VISIBLE
        }
    }

    /**
     * Passes this holder to the timer as its listener together with the row position, and keeps
     * the timer so the next bind can cancel it.
     */
    private fun startCountdown(time: Long, position: Int) {
        countDownTimer = CountdownTextTimer(this, time, 1000, position).apply { start() }
    }

    /**
     * Empty messages are ignored. The submitting message hides the sub-status and moves into the
     * main status; any other message is written to the sub-status line.
     */
    override fun onTimerTextUpdate(message: String, position: Int) {
        if (message.length > 0) {
            if (message == submittingText) {
                itemView.findViewById<TextView>(ViewIds.subStatusText).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.statusText).text = message
                val handler =
                    Handler(Looper.getMainLooper())
                // The transition callback runs 3000 ms later on the main thread, after the
                // submitting text has been shown.
                handler.postDelayed({ callback.onStatusTransition(position) }, 3000)
            } else {
                itemView.findViewById<TextView>(ViewIds.subStatusText).text = message
            }
        }
    }


    /**
     * Runs after the property declarations, so every label val is assigned here before bind can
     * read it.
     */
    init {
        criticalText = context.getString(R.string.text_critical)
        abnormalText = context.getString(R.string.text_abnormal)
        skippedText = context.getString(R.string.text_skipped)
        erroredText = context.getString(R.string.text_errored)
        apiErroredText = context.getString(R.string.text_api_errored)
        acquisitionFailedText = context.getString(R.string.text_acquisition_failed)
        diagnosedText = context.getString(R.string.text_diagnosed)
        pendingSubmissionText = context.getString(R.string.text_pending_submission)
        pendingDiagnosingText = context.getString(R.string.text_pending_diagnosing)
        normalText = context.getString(R.string.text_normal)
        submittingText = context.getString(R.string.text_submitting)
        uploadingFailedText = context.getString(R.string.text_uploading_failed)
        pacemakerText = context.getString(R.string.text_pacemaker)
        autoSubmissionText = context.getString(R.string.text_auto_submission)
        caseDigitizationText = context.getString(R.string.text_case_digitization)
        digitizedText = context.getString(R.string.text_digitized)
        callback = ecgAdapterCallBack
    }
}
