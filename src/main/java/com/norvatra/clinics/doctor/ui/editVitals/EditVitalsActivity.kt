/*
 * Lets the user edit an ECG or echo case's patient name, vitals, complaint list and medication
 * list, then submits them through ReportViewModel. onCreate picks the case from EcgEchoHolder by
 * the "caseType" extra, fills the fields, seeds the view model and observes its LiveData to bind
 * the lists and two text fields. Save validates blood pressure, which also stores the joined value
 * in bloodPressure, then builds a Vitals and submits. The networkState observer then shows
 * progress, finishes with RESULT_OK, shows a snackbar or asks for relogin. The activity is also
 * the TextWatcher for both blood pressure fields and moves focus between them.
 */
package com.norvatra.clinics.doctor.ui.editVitals

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.Vitals
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.utils.Utils

import app.ecg3.ReloginActivity
import app.clinic.ui.EcgAdapter
import app.clinic.ui.EchoAdapter
import app.support.EcgEchoHolder
import app.support.ProgressDialogs
import app.support.ScreenHelper
import app.clinic.EcgVitalsRepository

import doctor.viewmodel.ReportViewModel
import doctor.viewmodel.ReportViewModelFactory
import com.norvatra.clinics.doctor.bean.ComplaintInEditComplaint
import com.norvatra.clinics.doctor.bean.MedicationInEditMedication

class EditVitalsActivity : ReloginActivity(), TextWatcher {

    /**
     * Both adapters stay null until their LiveData first emits; onSaveClicked then passes null for
     * that list.
     */
    private var echoAdapter: EchoAdapter? = null
    private var ecgAdapter: EcgAdapter? = null
    /**
     * Written only by isBloodPressureValid and read only by buildVitals, so the fields' text
     * reaches a save only through validation.
     */
    private var bloodPressure: String = ""

    /**
     * Holds the dialog created on LOADING so that the SUCCESS, FAILED and UNAUTHORIZED branches
     * can dismiss it.
     */
    private var progressDialog: AlertDialog? = null

    // Views already looked up, keyed by their id.
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val viewModel: ReportViewModel by viewModels {
        ReportViewModelFactory(EcgVitalsRepository(BelraVexApplication.instance), BelraVexApplication.instance)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.configure(this)
        setContentView(R.layout.activity_edit_vitals_details)
        val caseType = intent.getStringExtra("caseType")
        // This only hides the container; the fields are still filled below and still read on save.
        if (intent.getBooleanExtra("hideVitals", false))
            (findCachedViewById(R.id.vitalsLl) as LinearLayout).visibility = View.GONE

        // The match is exact and case-sensitive, so any other value, including a missing extra,
        // takes the echo branch.
        val vitals = if (caseType == "Ecg") {
            val ecg = EcgEchoHolder.getInstance().ecg
            (findCachedViewById(R.id.patientName) as EditText).setText(ecg?.patientName)
            ecg?.vitals
        } else {
            val echo = EcgEchoHolder.getInstance().echo
            (findCachedViewById(R.id.patientName) as EditText).setText(echo?.patientName)
            echo?.vitals
        }
        bindVitals(vitals)

        (findCachedViewById(R.id.closeBtn) as ImageView).setOnClickListener(this::closeScreen)
        viewModel.selectReport(caseType)

        // Each emission replaces the adapter, and save reads items from whichever adapter is
        // current.
        viewModel.getComplaints().observe(this) { bindEcgList(it) }
        viewModel.getMedications().observe(this) { bindEchoList(it) }
        // The complaint and medication text fields filled here are later read by buildVitals as
        // patientName and patientId.
        viewModel.unknownComplaints.observe(this) { bindNameField(it) }
        viewModel.unknownMedications.observe(this) { bindIdField(it) }

        (findCachedViewById(R.id.systoleBP) as EditText).addTextChangedListener(this)
        (findCachedViewById(R.id.diastoleBP) as EditText).addTextChangedListener(this)
        (findCachedViewById(R.id.save) as TextView).setOnClickListener(this::onSaveClicked)
        viewModel.networkState.observe(this) { onSaveStateChanged(it) }
    }

    /**
     * Non-null results are cached, but an id with no view is looked up again on every call because
     * nothing is stored for it.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Each call builds a new adapter and layout manager for the same RecyclerView, replacing the
     * previous ones.
     */
    private fun bindEcgList(complaints: ArrayList<ComplaintInEditComplaint>) {
        ecgAdapter = EcgAdapter(complaints)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        (findCachedViewById(R.id.complaints_recycler_view) as RecyclerView).setLayoutManager(mLayoutManager)
        (findCachedViewById(R.id.complaints_recycler_view) as RecyclerView).setItemAnimator(DefaultItemAnimator())
        (findCachedViewById(R.id.complaints_recycler_view) as RecyclerView).setAdapter(ecgAdapter)
    }

    private fun bindEchoList(medications: ArrayList<MedicationInEditMedication>) {
        echoAdapter = EchoAdapter(medications)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        (findCachedViewById(R.id.medication_recycler_view) as RecyclerView).setLayoutManager(mLayoutManager)
        (findCachedViewById(R.id.medication_recycler_view) as RecyclerView).setItemAnimator(DefaultItemAnimator())
        (findCachedViewById(R.id.medication_recycler_view) as RecyclerView).setAdapter(echoAdapter)
    }

    private fun bindNameField(name: String) {
        (findCachedViewById(R.id.complaint) as EditText).setText(name)
    }

    private fun bindIdField(id: String) {
        (findCachedViewById(R.id.medication) as EditText).setText(id)
    }

    /**
     * On invalid input only the snackbar is shown and nothing is submitted; the adapter items are
     * copied into new ArrayLists before being passed on.
     */
    private fun onSaveClicked(view: View) {
        if (!isBloodPressureValid()) {
            Utils.showSnackbarDefault(
                findCachedViewById(R.id.coordinator_layout_login) as CoordinatorLayout?,
                getString(R.string.text_enter_proper_bp_data),
                ContextCompat.getColor(this, R.color.colorAbnormal)
            )
            return
        }
        viewModel.submitVitals(
            buildVitals(),
            (findCachedViewById(R.id.patientName) as EditText).text.toString(),
            ecgAdapter?.getItems()?.let { ArrayList(it) },
            echoAdapter?.getItems()?.let { ArrayList(it) }
        )
    }

    private fun onSaveStateChanged(state: NetworkState) {
        when (state.status) {
            NetworkState.Status.LOADING -> {
                progressDialog = ProgressDialogs.createProgressDialog(this, getString(R.string.text_saving))
                progressDialog?.show()
            }
            NetworkState.Status.SUCCESS -> {
                progressDialog?.dismiss()
                // Runs before the result is set and the screen closes.
                viewModel.run()
                // RESULT_OK with an empty Intent tells the caller that the save went through.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
            NetworkState.Status.FAILED -> {
                progressDialog?.dismiss()
                Utils.showSnackbarDefault(
                    findCachedViewById(R.id.coordinator_layout_login) as CoordinatorLayout?,
                    state.msg,
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
            }
            // The dialog is dismissed first so it does not stay over the relogin prompt.
            NetworkState.Status.UNAUTHORIZED -> {
                progressDialog?.dismiss()
                showReloginDialog()
            }
            else -> Unit
        }
    }

    private fun bindVitals(vitals: Vitals?) {
        vitals?.let {
            //blood pressure
            val bloodPressureText = vitals.bp
            // "120/80" splits into "120" and "80"; "120/" gives "120" and an empty diastolic.
            // Without a slash both fields keep their layout text.
            if (bloodPressureText != null && bloodPressureText.contains("/")) {
                val bp = bloodPressureText.split("/")
                (findCachedViewById(R.id.systoleBP) as EditText).setText(bp[0])
                (findCachedViewById(R.id.diastoleBP) as EditText).setText(bp[1])
            }
            (findCachedViewById(R.id.RR) as EditText).setText(vitals.rr)
            (findCachedViewById(R.id.O2) as EditText).setText(vitals.oxygen)
            (findCachedViewById(R.id.pulse) as EditText).setText(vitals.pulse)
        }
        // A null vitals is replaced by a Vitals of nine empty strings, so the view model is always
        // seeded with a non-null object.
        viewModel.populateFromVitals(vitals ?: Vitals("", "", "", "", "", "", "", "", ""))
    }

    /**
     * Blood pressure comes from the stored field rather than the EditTexts. The complaint field
     * goes into the patientName slot and the medication field into the patientId slot, and those
     * two are not trimmed.
     */
    fun buildVitals(): Vitals {
        val bloodPressure = this.bloodPressure.trim()
        val respRate = (findCachedViewById(R.id.RR) as EditText).text.toString().trim()
        val oxygen = (findCachedViewById(R.id.O2) as EditText).text.toString().trim()
        val pulse = (findCachedViewById(R.id.pulse) as EditText).text.toString().trim()
        val patientName = (findCachedViewById(R.id.complaint) as EditText).text.toString()
        val patientId = (findCachedViewById(R.id.medication) as EditText).text.toString()
        return Vitals(pulse, bloodPressure, respRate, oxygen, null, patientId, patientName, null, null)
    }

    /**
     * This sets bloodPressure as a side effect, so it must run before buildVitals. Both fields
     * need at least two characters, e.g. "120" and "80" give "120/80". If both are empty it
     * returns true and clears bloodPressure. One filled field, or a single digit, fails.
     */
    private fun isBloodPressureValid(): Boolean {
        val systolic = findCachedViewById(R.id.systoleBP) as EditText?
        val diastolic = findCachedViewById(R.id.diastoleBP) as EditText?
        if (systolic?.text.toString().length >= 2 && diastolic?.text.toString().length >= 2) {
            // The raw text is joined as typed; buildVitals later trims only the ends of the whole
            // string.
            bloodPressure = "${systolic?.text}/${diastolic?.text}"
            return true
        }
        // With "120" and an empty diastolic this is false and bloodPressure keeps whatever value
        // it already had.
        val bothEmpty = systolic?.text.toString().isEmpty() && diastolic?.text.toString().isEmpty()
        if (bothEmpty) bloodPressure = ""
        return bothEmpty
    }

    /**
     * finish() without setResult leaves the caller with the default canceled result.
     */
    private fun closeScreen(view: View) {
        finish()
    }

    /**
     * The TextWatcher interface requires this; no action is needed before a change.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Both blood pressure fields share this watcher, so s can be either one. Typing a third digit,
     * as in "120", moves focus to diastolic, which is a no-op when typing there. Emptying either
     * field returns focus to systolic with the cursor at its end.
     */
    override fun afterTextChanged(s: Editable?) {
        when {
            s.toString().length == 3 -> {
                (findCachedViewById(R.id.diastoleBP) as EditText).requestFocus()
            }
            s?.length == 0 -> {
                (findCachedViewById(R.id.systoleBP) as EditText).requestFocus()
                (findCachedViewById(R.id.systoleBP) as EditText).setSelection(
                    (findCachedViewById(R.id.systoleBP) as EditText).text.length
                )

            }
        }
    }

}
