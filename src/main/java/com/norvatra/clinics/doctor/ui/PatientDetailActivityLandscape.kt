/*
 * Landscape screen for one ECG case received as the "Ecg" parcelable extra: it fills patient
 * fields, a truncated copyable case id, the referred-by field and vitals. The edit button switches
 * between unlocking the referred-by input and sending it in a PUT request. The CallBack methods
 * receive the result, and on success the edited case is stored in EcgEchoHolder. The session user
 * is read from SessionPrefs at construction and again in onResume, and is passed to the request.
 * Rotating to portrait finishes with RESULT_OK.
 */
package com.norvatra.clinics.doctor.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ecg3.ReloginActivity
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.DateUtil
import app.support.DeviceUtils
import app.support.EcgEchoHolder
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import echo.vitals.VitalsAdapter
import java.util.Locale

class PatientDetailActivityLandscape : ReloginActivity(), CallBack {
    private var user =
        SessionPrefs.getUser()
    private var ecg: Ecg? = null

    /**
     * Copies the full ecgid, not the truncated text; the confirmation snackbar appears only on API
     * level 32 and below.
     */
    private fun copyCaseId() {
        Utils.copyToClipboard(ecg?.ecgid, this)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Utils.showSnackbarDefault(
                findViewById<RelativeLayout>(ViewIds.rootLayout),
                getString(R.string.copied_case_id),
                ContextCompat.getColor(
                    this@PatientDetailActivityLandscape,
                    R.color.colorDarkGrey
                )
            )
        }
    }

    /**
     * Restores the button label to text_edit, which the click handler in onCreate reads to choose
     * enableEditMode on the next tap, and locks the referred-by input.
     */
    private fun disableEditMode() {
        val enableSign = findViewById<TextView>(ViewIds.editButton)
        enableSign.isEnabled = true
        enableSign.alpha = 1.0f
        enableSign.text = resources.getText(R.string.text_edit)
        findViewById<EditText>(ViewIds.referredByInput).run {
            isFocusable = false
            isFocusableInTouchMode = false
            clearFocus()
        }
    }

    /**
     * Unlocks the input with the cursor at its end and shows the keyboard; the label changes to
     * update, so the next tap calls updateReferredBy.
     */
    private fun enableEditMode() {
        val enableSign = findViewById<TextView>(ViewIds.editButton)
        enableSign.isEnabled = true
        enableSign.alpha = 1.0f
        findViewById<EditText>(ViewIds.referredByInput).run {
            setSelection(text.length)
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        Utils.showKeyboard(this)
        enableSign.text = resources.getText(R.string.update)
    }

    /**
     * Shows the last eight characters after "...": "ABCDEFGHIJKL" gives "...EFGHIJKL", and a
     * shorter id such as "A12" gives "...A12". A null or blank id gives "-".
     */
    private fun formatCaseId() = ecg?.ecgid?.run {
        if (isBlank())
            return@run "-"
        "..." + takeLast(8)
    } ?: "-"

    private fun bindEcgDetails(ecg: Ecg?) {
        // A null or empty sex becomes "-" before formatGender, and the result is uppercased with
        // the default locale further down.
        var sex = ecg?.sex
        if (!sex.isNullOrEmpty()) {
            sex = ecg?.sex!!
        } else {
            sex = "-"
        }

        sex = DeviceUtils.formatGender(this, sex)
        val patientInfo = findViewById<View>(ViewIds.patientInfoLayout)
        // Email and contact are set only when non-empty; otherwise the layout keeps its own text.
        if (!ecg?.patientEmail.isNullOrEmpty()) {
            patientInfo.findViewById<TextView>(ViewIds.patientEmailText)?.text =
                ecg?.patientEmail
        }
        if (!ecg?.patientContact.isNullOrEmpty()) {
            patientInfo?.findViewById<TextView>(ViewIds.patientContactText)?.text =
                ecg?.patientContact
        }
        patientInfo?.findViewById<TextView>(ViewIds.patientIdText)?.text =
            if (ecg?.patientid.isNullOrEmpty())
                "--"
            else
                ecg?.patientid
        patientInfo?.findViewById<TextView>(ViewIds.patientNameText)?.text = ecg?.patientName
        ecg?.centername?.let { patientInfo?.findViewById<TextView>(ViewIds.centerNameText)?.text = it }
        patientInfo?.findViewById<TextView>(ViewIds.patientGenderText)?.text =
            sex.uppercase(Locale.getDefault())
        patientInfo?.findViewById<TextView>(ViewIds.patientAgeText)?.text =
            DateUtil.formatAge(ecg?.age, ecg?.ageMonths, ecg?.ageDays, 0)
        patientInfo?.findViewById<LinearLayout>(ViewIds.patientExtraLayout)?.visibility = View.GONE
        patientInfo?.findViewById<TextView>(ViewIds.patientExtraText)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.extraLabelText)?.visibility = View.GONE
        patientInfo?.findViewById<LinearLayout>(ViewIds.patientExtraRow)?.visibility = View.GONE

        // A null referredBy leaves the input untouched, and an empty one shows "--".
        ecg?.referredBy?.let {
            findViewById<EditText>(ViewIds.referredByInput)?.setText(if (it.isNotEmpty()) it else "--")
        }

        // Inside run, findViewById searches within caseID_layout. The truncated id is shown first,
        // and tapping the layout replaces it with the full id captured here.
        if (ecg?.ecgid.isNullOrBlank().not()) {
            findViewById<View>(ViewIds.caseID_layout)?.run {
                val ecgId = ecg?.ecgid
                findViewById<TextView>(ViewIds.caseIdText).text = formatCaseId()
                setOnClickListener {
                    findViewById<TextView>(ViewIds.caseIdText).text = ecgId
                }
                findViewById<ImageView>(ViewIds.copyCaseIdIcon)?.setOnClickListener {
                    copyCaseId()
                }
            }
        }
        bindVitals()
    }

    /**
     * Turns a bracketed, quoted list into dash lines: ["a","b"] becomes "- a\n- b" by dropping
     * quotes and brackets and turning each comma into a new "- " line. Braces are then removed,
     * and empty input shows "-".
     */
    private fun TextView.bindVitalText(input: String) {
        if (input.isEmpty()) {
            this.text = "-"
        } else {
            val content = "- " + input
                .replace("\"", "")
                .replace("[", "")
                .replace(",", "\n- ")
                .replace("]", "")
            this.text = if (content.contains("{") || content.contains("}")) {
                content
                    .replace("{", "")
                    .replace("}", "")
            } else content
        }
    }

    /**
     * Shows the updating label and disables and dims the button, so it cannot be tapped again
     * until successResponse or failureResponse calls disableEditMode. The PUT carries the input
     * text as referredBy with event code 560028.
     */
    private fun updateReferredBy() {
        val enableSign = findViewById<TextView>(ViewIds.editButton)
        enableSign.text = resources.getText(R.string.text_updating)
        enableSign.isEnabled = false
        enableSign.alpha = 0.2f
        val params = RequestParams()
        params.add("referredBy", findViewById<EditText>(ViewIds.referredByInput).text.toString())
        NetworkClient.putMethod(
            this, this, "ecg/"
                    + ecg?.ecgid.toString() + "/referredby",
            560028, user, ResponseModel::class.java, params
        )
    }

    /**
     * Lays out the vitals list horizontally with VitalsAdapter over ecg.vitals and pendingUpload.
     * It then fills complaint, medication and habits, where a missing value becomes "" and so
     * shows "-".
     */
    private fun bindVitals() {
        findViewById<RecyclerView>(ViewIds.vitalsList)?.apply {
            visibility = View.VISIBLE
            val mLayoutManager =
                LinearLayoutManager(
                    this@PatientDetailActivityLandscape,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            layoutManager = mLayoutManager
            adapter = VitalsAdapter(
                null,
                this@PatientDetailActivityLandscape,
                ecg?.vitals,
                ecg?.pendingUpload
            )
        }
        findViewById<View>(ViewIds.vitalsDetailsLayout)?.run {
            findViewById<TextView>(ViewIds.complaintText)?.bindVitalText(ecg?.vitals?.complaint ?: "")
            findViewById<TextView>(ViewIds.medicationText)?.bindVitalText(ecg?.vitals?.medication ?: "")
            findViewById<TextView>(ViewIds.habitsText)?.bindVitalText(ecg?.vitals?.habits ?: "")
        }
    }

    /**
     * Shows jsonResponse in the abnormal colour and relocks the input. The typed text stays in the
     * field, while ecg.referredBy keeps its old value.
     */
    override fun failureResponse(jsonResponse: String, event: Int, statusCode: Int) {
        disableEditMode()
        Utils.showSnackbarDefault(
            findViewById<RelativeLayout>(ViewIds.rootLayout), jsonResponse,
            ContextCompat.getColor(
                this@PatientDetailActivityLandscape,
                R.color.colorAbnormal
            )
        )
    }

    /**
     * Only a switch to portrait ends this screen, with RESULT_OK; other orientations are ignored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_detail_landscape)
        ecg = intent.getParcelableExtra("Ecg")
        // The label decides the action: text_edit enters edit mode, and any other label sends the
        // update.
        findViewById<TextView>(ViewIds.editButton).setOnClickListener {
            if (findViewById<TextView>(ViewIds.editButton).text == resources.getText(
                    R.string.text_edit
                )
            ) {
                enableEditMode()
            } else {
                updateReferredBy()
            }
        }
        findViewById<ImageButton>(ViewIds.backButton)
            .setOnClickListener {
                setResult(RESULT_OK)
                finish()
            }
        bindEcgDetails(ecg)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the user so later requests use the current session. Crashlytics keys get
        // centerId and doctorId only when user and centerId are non-null.
        user = SessionPrefs.getUser()
        user?.run {
            centerId?.run {
                Utils.setCrashlyticsUserKeys(
                    this, user?.doctorId
                )
            }
        }
    }

    override fun <T : Any?> successResponse(poResponse: T?, event: Int, statusCode: Int) {
        val model = poResponse as ResponseModel
        Utils.showSnackbarDefault(
            findViewById<RelativeLayout>(ViewIds.rootLayout), model.message,
            ContextCompat.getColor(
                this@PatientDetailActivityLandscape,
                R.color.colorNormal
            )
        )
        // Copies the sent text into the case and passes it to EcgEchoHolder.getInstance(); with a
        // null ecg, the holder's ecg is set to null.
        with(ecg) {
            this?.referredBy = findViewById<EditText>(ViewIds.referredByInput).text.toString()
            EcgEchoHolder.getInstance().ecg = this
        }
        disableEditMode()
    }
}
