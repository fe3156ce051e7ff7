/*
 * Shows one ECG's patient details in landscape and lets the user edit and save the "referred by"
 * field. onCreate takes the Ecg from the intent and fills the views through bindEcg and
 * bindVitals. The edit button's label doubles as its state: while it reads text_edit a click makes
 * the field editable, and otherwise a click sends a PUT. The server's reply comes back through
 * successResponse or failureResponse, and both restore the read-only state. Only a success copies
 * the new text into the Ecg and saves it to EcgCache.
 */
package com.norvatra.clinics.doctor.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import app.resources.ViewIds
import adapters.VitalsAdapter
import helpers.AgeFormatter
import helpers.EcgCache
import helpers.GenderFormatter
import prefs.PreferenceStore
import java.util.Locale
import java.util.LinkedHashMap

class PatientDetailActivityLandscape : AppCompatActivity(), CallBack {
    private var ecg: Ecg? = null
    /**
     * Read when the activity is constructed and again on every onResume, and passed as the user
     * for the referral PUT.
     */
    private var currentUser: UserBean? = PreferenceStore.getUserBean()

    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Memoizes findViewById, so it only works once setContentView has run in onCreate, and a
     * missing id is looked up again on every call.
     */
    fun getCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    private fun finishWithResult(v: View) {
        // Always reports RESULT_OK, whether or not the referral was edited.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun bindEcg(ecg: Ecg?) {
        // A null or empty sex becomes "-" before formatting, and the label is shown in upper case.
        val gender = if (ecg?.sex.isNullOrEmpty()) "-" else ecg?.sex!!
        val genderLabel = GenderFormatter.format(this@PatientDetailActivityLandscape, gender)
        val patientInfoContainer = this@PatientDetailActivityLandscape.getCachedView(ViewIds.patientInfoContainer)
        // Email and contact are written only when they are non-empty, so otherwise the layout's
        // own text stays.
        if (ecg?.patientEmail?.isNotEmpty() == true) {
            patientInfoContainer!!.findViewById<TextView>(ViewIds.patientEmail)?.text = ecg.patientEmail
        }

        if (ecg?.patientContact?.isNotEmpty() == true) {
            patientInfoContainer?.findViewById<TextView>(ViewIds.patientContact)?.text = ecg.patientContact
        }

        // A blank patient id is shown as "--".
        patientInfoContainer?.findViewById<TextView>(ViewIds.patientId)?.text = if (ecg?.patientid.isNullOrEmpty()) "--" else ecg?.patientid
        patientInfoContainer?.findViewById<TextView>(ViewIds.patientName)?.text = ecg?.patientName
        ecg?.centername?.let { patientInfoContainer?.findViewById<TextView>(ViewIds.centerName)?.text = it }
        patientInfoContainer?.findViewById<TextView>(ViewIds.genderText)?.text = genderLabel.uppercase(Locale.getDefault())
        patientInfoContainer?.findViewById<TextView>(ViewIds.ageText)?.text = AgeFormatter.format(ecg?.age, ecg?.ageMonths, ecg?.ageDays, 0)
        patientInfoContainer?.findViewById<LinearLayout>(ViewIds.hiddenLayout)?.visibility = View.GONE
        patientInfoContainer?.findViewById<TextView>(ViewIds.hiddenText)?.visibility = View.GONE
        this@PatientDetailActivityLandscape.getCachedView(ViewIds.hiddenTitle)?.visibility = View.GONE
        patientInfoContainer?.findViewById<LinearLayout>(ViewIds.hiddenContainer)?.visibility = View.GONE
        val referredBy = ecg?.referredBy
        // A null referredBy leaves the field as the layout set it, while an empty one is shown as
        // "--".
        if (referredBy != null) {
            val referredByInputText = this@PatientDetailActivityLandscape.getCachedView(ViewIds.referredByInput) as EditText?
            if (referredBy.isNotEmpty()) {
                referredByInputText?.setText(referredBy)
            } else {
                referredByInputText?.setText("--")
            }
        }
        this.bindVitals()
    }

    private fun setSectionText(view: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            view.text = "-"
        } else {
            // Turns a list-like string into bullet lines, so ["Chest pain","Fever"] becomes "-
            // Chest pain", a line break, then "- Fever". Every comma starts a new bullet, even one
            // inside an item.
            var formattedText = "- " + text.replace("\"", "").replace("[", "").replace(",", "\n- ").replace("]", "")
            // Braces are removed afterwards, so {a,b} ends up as "- a" and "- b" on two lines.
            if (formattedText.contains("{") || formattedText.contains("}")) {
                formattedText = formattedText.replace("{", "").replace("}", "")
            }
            view.text = formattedText
        }
    }

    private fun submitReferral() {
        // The edit button is disabled and dimmed while the request runs, and exitEditMode restores
        // it when either response arrives.
        val patientInfoContainer = this@PatientDetailActivityLandscape.getCachedView(ViewIds.editButton) as TextView
        patientInfoContainer.text = resources.getText(R.string.text_updating)
        patientInfoContainer.isEnabled = false
        patientInfoContainer.alpha = 0.2f
        val params = RequestParams()
        params.add("referredBy", (this@PatientDetailActivityLandscape.getCachedView(ViewIds.referredByInput) as EditText).text.toString())
        // The ECG id goes into the request path, and the body is only the current text of the
        // referredBy input.
        NetworkClient.putMethod(this@PatientDetailActivityLandscape, this@PatientDetailActivityLandscape, "ecg/" + ecg?.ecgid + "/referredby", 560028, currentUser, ResponseModel::class.java, params)
    }


    private fun bindVitals() {
        val recyclerView = this@PatientDetailActivityLandscape.getCachedView(ViewIds.vitalsList) as RecyclerView?
        recyclerView?.visibility = View.VISIBLE
        // Vitals scroll horizontally, and both vitals and pendingUpload come from the Ecg passed
        // in the intent.
        recyclerView?.layoutManager = LinearLayoutManager(this@PatientDetailActivityLandscape, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = VitalsAdapter(null, this@PatientDetailActivityLandscape, ecg?.vitals, ecg?.pendingUpload)

        val vitalsSection = this@PatientDetailActivityLandscape.getCachedView(ViewIds.vitalsSection)

        val complaintTextView = vitalsSection?.findViewById<TextView>(ViewIds.complaintText)
        // Each section is filled only when its TextView exists in the vitals section.
        if (complaintTextView != null) {
            setSectionText(complaintTextView, ecg?.vitals?.complaint)
        }

        val medicationTextView = vitalsSection?.findViewById<TextView>(ViewIds.medicationText)
        if (medicationTextView != null) {
            setSectionText(medicationTextView, ecg?.vitals?.medication)
        }

        val habitsTextView = vitalsSection?.findViewById<TextView>(ViewIds.habitsText)
        if (habitsTextView != null) {
            setSectionText(habitsTextView, ecg?.vitals?.habits)
        }
    }

    private fun exitEditMode() {
        val editTextView = this@PatientDetailActivityLandscape.getCachedView(ViewIds.editButton) as TextView
        editTextView.isEnabled = true
        editTextView.alpha = 1.0f
        // Restoring the text_edit label means the next click enters edit mode again instead of
        // submitting.
        editTextView.text = resources.getText(R.string.text_edit)
        val editText = this@PatientDetailActivityLandscape.getCachedView(ViewIds.referredByInput) as EditText
        // Turning off focus makes the field read-only between edits.
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
        editText.clearFocus()
    }

    private fun enterEditMode() {
        val editTextView = this@PatientDetailActivityLandscape.getCachedView(ViewIds.editButton) as TextView
        editTextView.isEnabled = true
        editTextView.alpha = 1.0f
        val editText = this@PatientDetailActivityLandscape.getCachedView(ViewIds.referredByInput) as EditText
        // Puts the cursor at the end of the current text before the field takes focus.
        editText.setSelection(editText.text.length)
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        Utils.showKeyboard(this)
        // Changing the label away from text_edit makes the next click on the button submit the
        // referral.
        editTextView.text = resources.getText(R.string.update)
    }

    private fun onEditButtonClick(view: View) {
        val editTextView = this@PatientDetailActivityLandscape.getCachedView(ViewIds.editButton) as TextView
        // Compares the label with the string resource, so the label set by enterEditMode and
        // exitEditMode decides which branch runs.
        if (editTextView.text == resources.getText(R.string.text_edit)) enterEditMode() else submitReferral()
    }

    override fun <T> successResponse(obj: T, requestId: Int, status: Int) {
        val responseModel = obj as ResponseModel
        Utils.showSnackbar(
            this@PatientDetailActivityLandscape.getCachedView(ViewIds.snackbarContainer) as RelativeLayout?,
            responseModel.message,
            ContextCompat.getColor(this@PatientDetailActivityLandscape, R.color.colorNormal)
        )
        // The local Ecg takes the edited text only after the server accepts it, and the cached
        // copy is then replaced through EcgCache.
        ecg?.referredBy = (this@PatientDetailActivityLandscape.getCachedView(ViewIds.referredByInput) as EditText).text.toString()
        EcgCache.getInstance().save(ecg)
        exitEditMode()
    }

    override fun failureResponse(jsonResponse: String, requestId: Int, statusCode: Int) {
        // On failure the local Ecg is left unchanged, but the edited text stays in the field, and
        // the raw response text is shown in the abnormal colour.
        this.exitEditMode()
        Utils.showSnackbar(
            this@PatientDetailActivityLandscape.getCachedView(ViewIds.snackbarContainer) as RelativeLayout?,
            jsonResponse,
            ContextCompat.getColor(this@PatientDetailActivityLandscape, R.color.colorAbnormal)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_detail_landscape)
        // Reads the Ecg parcelable from the "Ecg" extra, and the views below must be bound after
        // setContentView.
        ecg = intent.getParcelableExtra("Ecg")
        (this@PatientDetailActivityLandscape.getCachedView(ViewIds.editButton) as TextView).setOnClickListener(View.OnClickListener { view: View? ->
            this@PatientDetailActivityLandscape.onEditButtonClick(
                view!!
            )
        })
        val backButton = this@PatientDetailActivityLandscape.getCachedView(ViewIds.backButton) as ImageButton
        backButton.setOnClickListener { view: View -> this@PatientDetailActivityLandscape.finishWithResult(view) }
        this.bindEcg(this.ecg)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored user on each resume and saves the center info with the center id
        // converted by toInt() and the doctor id.
        currentUser = PreferenceStore.getUserBean()
        val userBean = currentUser
        if (userBean != null) {
            userBean.centerId?.let { Utils.saveCenterInfo(it.toInt(), currentUser?.doctorId) }
        }
    }
}
