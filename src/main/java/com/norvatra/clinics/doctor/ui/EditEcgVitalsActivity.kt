/*
 * Edits the pulse, respiratory rate, blood pressure and oxygen values of the ECG held in
 * EcgEchoHolder and posts them to the server. loadVitals fills the four inputs. Each text change,
 * including those made by loadVitals, runs updateSubmitState, which copies the trimmed texts into
 * fields and enables submit once any of them is non-empty. submitVitals writes those fields into
 * the in-memory vitals, sends them as JSON together with the existing complaint and medication,
 * and shows a progress layout. On success the edited Ecg goes back into EcgEchoHolder and the
 * activity finishes with RESULT_OK. On failure a fixed "Upload failed" snackbar appears.
 */
package com.norvatra.clinics.doctor.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Vitals
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import app.prefs.SessionPrefs
import org.json.JSONObject
import app.support.EcgEchoHolder
import app.support.ScreenHelper
import app.resources.ViewIds

class EditEcgVitalsActivity : AppCompatActivity(),
    TextWatcher, CallBack {

    /**
     * These hold the last trimmed input texts, set by updateSubmitState. They stay "" when the
     * inputs were never filled.
     */
    private var bpText = ""
    private var pulseText = ""
    private var rrText = ""
    private var oxygenText = ""
    private var ecg: Ecg? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        updateSubmitState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.apply(this)
        setContentView(R.layout.activity_edit_ecg_vitals)
        setupListeners()
        loadVitals()
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * A missing view returns null through the non-local return and is not stored, so it is looked
     * up again on later calls.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    private fun setupListeners() {
        (getCachedView(ViewIds.pulseInput) as EditText).addTextChangedListener(this)
        (getCachedView(ViewIds.rrInput) as EditText).addTextChangedListener(this)
        (getCachedView(ViewIds.bpInput) as EditText).addTextChangedListener(this)
        (getCachedView(ViewIds.oxygenInput) as EditText).addTextChangedListener(this)
        (getCachedView(ViewIds.submitButton) as TextView).setOnClickListener { onSubmitClicked(this, it) }
        (getCachedView(ViewIds.vitalsCloseButton) as ImageView).setOnClickListener { onCloseClicked(this, it) }
    }

    private fun onSubmitClicked(activity: EditEcgVitalsActivity, it: View): Unit = run {
        activity.submitVitals()
    }

    private fun onCloseClicked(activity: EditEcgVitalsActivity, it: View): Unit = run {
        activity.finish()
    }

    /**
     * With no Ecg, nothing is loaded and the submit request would use a null id. An Ecg without
     * vitals gets an empty Vitals with nine blank fields, so submitVitals has an object to write
     * into. setText fires the text watcher, which copies the loaded values into the fields.
     */
    private fun loadVitals() {
        ecg = EcgEchoHolder.getInstance().ecg
        if (ecg == null || ecg?.vitals == null) {
            ecg?.vitals = Vitals("", "", "", "", "", "", "", "", "")
            return
        }
        (getCachedView(ViewIds.pulseInput) as EditText?)?.setText(ecg?.vitals?.pulse)
        (getCachedView(ViewIds.bpInput) as EditText?)?.setText(ecg?.vitals?.bp)
        (getCachedView(ViewIds.rrInput) as EditText?)?.setText(ecg?.vitals?.rr)
        (getCachedView(ViewIds.oxygenInput) as EditText?)?.setText(ecg?.vitals?.oxygen)
    }

    private fun updateSubmitState() {
        pulseText = (getCachedView(ViewIds.pulseInput) as EditText).text.toString()
            .trim()
        rrText = (getCachedView(ViewIds.rrInput) as EditText).text.toString()
            .trim()
        bpText = (getCachedView(ViewIds.bpInput) as EditText).text.toString()
            .trim()
        oxygenText = (getCachedView(ViewIds.oxygenInput) as EditText).text.toString()
            .trim()
        // Submit stays disabled, at 0.2 alpha, only while all four trimmed inputs are empty. For
        // example, a pulse of "72" alone enables it.
        if (pulseText.isEmpty() && rrText.isEmpty() && bpText.isEmpty() && oxygenText.isEmpty()) {
            (getCachedView(ViewIds.submitButton) as TextView).alpha = 0.2f
            (getCachedView(ViewIds.submitButton) as TextView).isEnabled = false
        } else {
            (getCachedView(ViewIds.submitButton) as TextView).alpha = 1f
            (getCachedView(ViewIds.submitButton) as TextView).isEnabled = true
        }
    }

    /**
     * The in-memory vitals are changed before the request, so they hold the new values even if the
     * request fails. Complaint, medication and the patient name are sent unchanged with the new
     * readings. Request id 560016 is posted with no response class.
     */
    private fun submitVitals() {
        ecg?.vitals?.bp = bpText
        ecg?.vitals?.pulse = pulseText
        ecg?.vitals?.rr = rrText
        ecg?.vitals?.oxygen = oxygenText
        val jsonObject = JSONObject()
        jsonObject.put("bp", bpText)
        jsonObject.put("oxygen", oxygenText)
        jsonObject.put("pulse", pulseText)
        jsonObject.put("rr", rrText)
        jsonObject.put("complaint", ecg?.vitals?.complaint)
        jsonObject.put("medication", ecg?.vitals?.medication)
        val params = RequestParams()
        params.add("vitals", jsonObject.toString())
        params.add("patientName", ecg?.patientName)
        (getCachedView(ViewIds.vitalsProgressLayout) as LinearLayout).visibility = View.VISIBLE
        NetworkClient.postMethod<Any>(
            this, this, "ecg/" + ecg?.ecgid + "/vitals", 560016,
            SessionPrefs.getUser(), null, params
        )
    }

    /**
     * The edited Ecg is put back into EcgEchoHolder before RESULT_OK is returned, so the calling
     * screen can read it from there.
     */
    override fun <T> successResponse(response: T, responseId: Int, archiveType: Int) {
        (getCachedView(ViewIds.vitalsProgressLayout) as LinearLayout).visibility = View.GONE
        val intent = Intent()
        EcgEchoHolder.getInstance().ecg = ecg
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Hides the progress layout and leaves the inputs as they are, so the user can try submitting
     * again.
     */
    override fun failureResponse(jsonResponse: String, responseId: Int, archiveType: Int) {
        (getCachedView(ViewIds.vitalsProgressLayout) as LinearLayout).visibility = View.GONE
        Utils.showSnackbarDefault(
            getCachedView(ViewIds.vitalsRootLayout) as CoordinatorLayout,
            "Upload failed", ContextCompat.getColor(this, R.color.colorAbnormal)
        )
    }
}
