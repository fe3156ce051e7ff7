/*
 * Edits a patient's vitals and related clinical history for the Ecg and/or Echo passed in the
 * launch intent, then saves them through ReportViewModel. onCreate hands both records to the view
 * model, fills the vital fields from them, subscribes to the view model's lists and text values,
 * and wires the buttons. Each list emission replaces the adapter that a later save reads from.
 * Saving checks the two blood pressure fields, builds a Vitals from the form and the current
 * adapter items, then waits for networkState to finish the screen or show the error. History
 * entries are added or removed through PelsaBexBaseActivity under request codes 122 and 123.
 */
package com.norvatra.clinics.doctor.ui.editVitals

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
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
import app.pelsabex.PelsaBexAdapter
import app.listener.PelsaBexSelectionListener
import app.ecg3.ReloginActivity
import app.support.ProgressDialogs
import app.support.ScreenHelper
import app.clinic.ui.EchoAdapter
import app.clinic.ui.EcgAdapter
import app.clinic.ui.VitalsAdapter
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.PelsaBexData
import com.norvatra.clinics.doctor.bean.DefaultPelsaBexData
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.Vitals
import com.norvatra.clinics.doctor.bean.ComplaintInEditComplaint
import com.norvatra.clinics.doctor.bean.LifeStyleEditData
import com.norvatra.clinics.doctor.bean.MedicationInEditMedication
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.utils.Utils
import app.clinic.EcgVitalsRepository
import doctor.viewmodel.ReportViewModel
import doctor.viewmodel.ReportViewModelFactory

/**
 * Acts as its own TextWatcher for both blood pressure fields and as the selection listener for
 * history rows.
 */
class EditPatientVitalsActivity : ReloginActivity(), PelsaBexSelectionListener,
    TextWatcher {
    
    /**
     * Built lazily on first access by a factory given the application instance; onCreate first
     * touches it when it sets ecg.
     */
    private val viewModel: ReportViewModel by viewModels {
        ReportViewModelFactory(EcgVitalsRepository(BelraVexApplication.instance), BelraVexApplication.instance)
    }

    /**
     * Replaced with a new dialog on each LOADING state and dismissed on SUCCESS, FAILED or
     * UNAUTHORIZED.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * A fresh default set used only as the lookup table in linkCardiacOperations.
     */
    private var pelsaBexData: DefaultPelsaBexData = DefaultPelsaBexData()
    /**
     * Written only by validateAndStoreBloodPressure and read by buildVitals, so a save must
     * validate before it builds.
     */
    private var bloodPressure = ""
    /**
     * Set by the bind methods on each emission; each stays null until its LiveData emits, and a
     * save made before then passes null for that list.
     */
    private var primaryAdapter: EcgAdapter? = null
    private var secondaryAdapter: EchoAdapter? = null
    private var tertiaryAdapter: VitalsAdapter? = null

    /**
     * Both fields need at least two characters; for example "120" and "80" store "120/80" and
     * return true. Both empty is also accepted and clears bloodPressure. Any other mix
     * returns false.
     */
    private fun validateAndStoreBloodPressure(): Boolean {
        return if (findViewById<EditText>(R.id.systoleEt)?.text.toString().length >= 2
            && findViewById<EditText>(R.id.diastoleEt)?.text.toString().length >= 2
        ) {
            bloodPressure =
                findViewById<EditText>(R.id.systoleEt)?.text.toString() + "/" + findViewById<EditText>(R.id.diastoleEt)?.text.toString()
            true
        } else (findViewById<EditText>(R.id.systoleEt)?.text.toString().length <= 0
                && findViewById<EditText>(R.id.diastoleEt)?.text.toString().length <= 0).also { if (it) bloodPressure = "" }
    }

    /**
     * Looks up each entry's cardiacOperation in the default set; when checkPosOfData returns zero
     * or more, the entry takes the operation stored at that index, and a negative result leaves it
     * unchanged. The given list is changed in place and the same object is returned.
     */
    private fun linkCardiacOperations(historyList: ArrayList<PelsaBexData>): ArrayList<PelsaBexData> {
        historyList.forEach { data ->
            val checkPosOfData = pelsaBexData.checkPosOfData(data.cardiacOperation)
            if (checkPosOfData >= 0)
                data.cardiacOperation =
                    pelsaBexData.historyData[checkPosOfData].cardiacOperation
        }
        return historyList
    }

    /**
     * Starts the history editor with no extras, so it opens at its list screen; the result comes
     * back under request code 122.
     */
    private fun openPelsaBexEditor() {
        val intent = Intent(this, PelsaBexBaseActivity::class.java)
        startActivityForResult(intent, 122)
    }

    private fun setUpListeners() {
        findViewById<EditText>(R.id.systoleEt).addTextChangedListener(this)
        findViewById<EditText>(R.id.diastoleEt).addTextChangedListener(this)
        findViewById<TextView>(R.id.save).setOnClickListener { onSaveClicked(it) }
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener { onCloseClicked(it) }
        findViewById<LinearLayout>(R.id.addPelsaBexButton).setOnClickListener { onAddHistoryClicked(it) }
    }

    private fun onSaveClicked(view: View) {
        // bloodPressure is refreshed by this check, and buildVitals reads it on the next line.
        if(validateAndStoreBloodPressure()) {
            val vitals = buildVitals()
            // Each adapter's items are copied into a new list, so the view model gets a snapshot;
            // an adapter that was never bound gives null.
            val finalVitals = viewModel.prepareVitals(
                vitals, 
                primaryAdapter?.getItems()?.let { ArrayList(it) }, 
                secondaryAdapter?.getItems()?.let { ArrayList(it) }, 
                tertiaryAdapter?.getItems()?.let { ArrayList(it) }
            )
            // No outcome is returned here; it arrives through the networkState observer in
            // handleNetworkState.
            viewModel.saveVitals(finalVitals)
        } else Utils.showSnackbarDefault(
            findViewById<CoordinatorLayout>(R.id.coordinator_layout_login),
            getString(R.string.text_enter_proper_bp_data),
            ContextCompat.getColor(this, R.color.colorAbnormal)
        )
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onAddHistoryClicked(view: View) {
        openPelsaBexEditor()
    }

    private fun observeViewModel() {
        // Complaints feed EcgAdapter, medications EchoAdapter and lifestyles VitalsAdapter; these
        // are the adapters onSaveClicked reads back from.
        viewModel.getComplaints().observe(this) { bindEcgList(it) }
        viewModel.getMedications().observe(this) { bindEchoList(it) }
        viewModel.getLifestyles().observe(this) { bindVitalsList(it) }
        viewModel.unknownComplaints.observe(this) { bindFirstField(it) }
        viewModel.unknownMedications.observe(this) { bindSecondField(it) }
        viewModel.networkState.observe(this) { handleNetworkState(it) }
        viewModel.getCardiacHistories().observe(this) { bindHistoryList(it) }
    }

    private fun bindFirstField(value: String?) {
        findViewById<EditText>(R.id.complaint).setText(value)
    }

    private fun bindSecondField(value: String?) {
        findViewById<EditText>(R.id.medication).setText(value)
    }

    private fun handleNetworkState(state: NetworkState) {
        when (state.status) {
            NetworkState.Status.SUCCESS -> {
                progressDialog?.dismiss()
                // After a save, the view model's run is called, and RESULT_OK is set before finish
                // so the caller sees success.
                viewModel.run()
                setResult(RESULT_OK, Intent())
                finish()
            }
            NetworkState.Status.LOADING -> {
                // A new dialog is made on each LOADING value; the field keeps only the latest one.
                progressDialog = ProgressDialogs.createProgressDialog(this, getString(R.string.text_saving))
                progressDialog?.show()
            }
            NetworkState.Status.FAILED -> {
                progressDialog?.dismiss()
                Utils.showSnackbarDefault(
                    findViewById<CoordinatorLayout>(R.id.coordinator_layout_login),
                    state.msg,
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
            }
            NetworkState.Status.UNAUTHORIZED -> {
                progressDialog?.dismiss()
                // showReloginDialog is inherited from ReloginActivity.
                showReloginDialog()
            }
            else -> {}
        }
    }

    private fun bindHistoryList(historyList: ArrayList<PelsaBexData>?) {
        // A null list leaves the current adapter in place.
        if (historyList != null)
            findViewById<RecyclerView>(R.id.cardiac_history_recycler_view).adapter =
                PelsaBexAdapter(linkCardiacOperations(historyList), this)
    }

    private fun bindEcgList(ecgList: ArrayList<ComplaintInEditComplaint>) {
        // Replacing the field as well as the view's adapter keeps a save in step with the latest
        // emission.
        primaryAdapter = EcgAdapter(ecgList)
        findViewById<RecyclerView>(R.id.complaints_recycler_view).adapter =
            primaryAdapter
    }

    private fun bindEchoList(echoList: ArrayList<MedicationInEditMedication>) {
        secondaryAdapter = EchoAdapter(echoList)
        findViewById<RecyclerView>(R.id.medication_recycler_view).adapter =
            secondaryAdapter
    }

    private fun bindVitalsList(lifeStyleList: ArrayList<LifeStyleEditData>) {
        tertiaryAdapter = VitalsAdapter(lifeStyleList)
        findViewById<RecyclerView>(R.id.habits_recycler_view).adapter =
            tertiaryAdapter
    }

    private fun populateVitals(vitals: Vitals?) {
        if (vitals != null) {
            val bp = vitals.bp
            // Splits on "/", so "120/80" fills 120 and 80; only the first two parts are shown.
            if (bp != null && bp.contains("/")) {
                val finalBp = bp.split("/")
                findViewById<EditText>(R.id.systoleEt).setText(finalBp[0])
                findViewById<EditText>(R.id.diastoleEt).setText(finalBp[1])
            }
            findViewById<EditText>(R.id.rrEt).setText(vitals.rr)
            findViewById<EditText>(R.id.o2Et).setText(vitals.oxygen)
            findViewById<EditText>(R.id.pulseEt).setText(vitals.pulse)
            // Every "-" is removed, so a stored "-" shows as an empty field.
            findViewById<EditText>(R.id.weightEt).setText(vitals.weight?.replace("-", ""))
            findViewById<EditText>(R.id.heightEt).setText(vitals.height?.replace("-", ""))
        }

        // The view model always gets a Vitals; a null record becomes one with nine empty strings.
        viewModel.populateFromVitals(vitals ?: Vitals("", "", "", "", "", "", "", "", ""))
    }

    /**
     * Reads the form in the order pulse, bloodPressure, rrEt, o2Et, weight, medication, complaint,
     * null, height; the numeric fields are trimmed, while the medication and complaint text are
     * sent as typed.
     */
    fun buildVitals(): Vitals = Vitals(
        findViewById<EditText>(R.id.pulseEt).text.toString().trim(),
        bloodPressure.trim(),
        findViewById<EditText>(R.id.rrEt).text.toString().trim(),
        findViewById<EditText>(R.id.o2Et).text.toString().trim(),
        findViewById<EditText>(R.id.weightEt).text.toString().trim(),
        findViewById<EditText>(R.id.medication).text.toString(),
        findViewById<EditText>(R.id.complaint).text.toString(),
        null,
        findViewById<EditText>(R.id.heightEt).text.toString().trim()
    )

    override fun afterTextChanged(s: Editable?) {
        // Shared by both blood pressure fields: reaching three characters in either moves focus to
        // diastole, as when 120 is typed into systole; emptying either moves focus back to systole
        // with the cursor at its end.
        if (s.toString().length == 3) findViewById<EditText>(R.id.diastoleEt).requestFocus()
        else if (s != null && s.length == 0) {
            findViewById<EditText>(R.id.systoleEt).requestFocus()
            findViewById<EditText>(R.id.systoleEt).also { it.setSelection(it.getText().length) }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Opens the editor for a chosen row with its year and operation as extras, so it starts at the
     * add screen; the result comes back under request code 123.
     */
    override fun onHistorySelected(pelsaBexData: PelsaBexData?) {
        val intent = Intent(this, PelsaBexBaseActivity::class.java)
        intent.putExtra("year", pelsaBexData?.year)
        intent.putExtra("ch", pelsaBexData?.cardiacOperation)
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is acted on only when RESULT_OK comes with data; a cancel leaves the list
        // alone.
        if (requestCode == 122 && resultCode == RESULT_OK && data != null) {
            val ch = data.getParcelableExtra<PelsaBexData>("pelsaBex")
            if (ch != null) {
                // The new entry is added to the list held by the LiveData in place, so no new
                // value is emitted to observers. A case without a history list gets a new one.
                val history = viewModel.getCardiacHistories().value as ArrayList<PelsaBexData>?
                    ?: ArrayList<PelsaBexData>().also { viewModel.ecg?.pelsaBex = it; viewModel.echo?.pelsaBex = it }
                history.add(ch)
            }
        } else if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            val ch = data.getParcelableExtra<PelsaBexData>("pelsaBex")
            val historyList = viewModel.getCardiacHistories().value as ArrayList<PelsaBexData>?
            if (historyList != null) {
                // An entry matches when both its operation and its year equal the returned one's;
                // only the first match is removed, and the list is changed in place without a new
                // emission.
                historyList.filter { it.cardiacOperation == ch?.cardiacOperation && it.year == ch?.year }.apply {
                    if (this.isNotEmpty()) (viewModel.getCardiacHistories().value as ArrayList<PelsaBexData>?)?.remove(
                        this[0]
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.applyTheme(this)
        setContentView(R.layout.activity_edit_echo_vitals)
        
        // Initialize RecyclerViews
        findViewById<RecyclerView>(R.id.cardiac_history_recycler_view).layoutManager = LinearLayoutManager(applicationContext)
        // Nested scrolling is turned off on each list.
        findViewById<RecyclerView>(R.id.cardiac_history_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.complaints_recycler_view).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.complaints_recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.complaints_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.medication_recycler_view).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.medication_recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.medication_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.habits_recycler_view).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.habits_recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.habits_recycler_view).isNestedScrollingEnabled = false
        
        // Pass the data to ViewModel
        viewModel.ecg = (
            intent?.let {
                // From API 33 the typed getParcelableExtra overload is used; older versions fall
                // back to the untyped call.
                if (Build.VERSION.SDK_INT >= 33) it.getParcelableExtra("Ecg", Ecg::class.java)
                else it.getParcelableExtra<Ecg>("Ecg")
            }
        )
        viewModel.echo = (
            intent?.let {
                if (Build.VERSION.SDK_INT >= 33) it.getParcelableExtra("Echo", Echo::class.java)
                else it.getParcelableExtra<Echo>("Echo")
            }
        )
        
        // Populate the views from existing data
        populateVitals(viewModel.ecg?.vitals)
        // This runs after the ecg pass, so any field that echo vitals set overwrites the ecg
        // value. populateFromVitals receives the echo record last, or empty Vitals when echo has
        // none. Text watchers are attached only afterwards, so these setText calls do not move
        // focus.
        populateVitals(viewModel.echo?.vitals)
        
        // Observe ViewModel
        observeViewModel()
        
        // Set up listeners
        setUpListeners()
    }
    
    override fun onResume() {
        super.onResume()
        // On return from the editor, Android delivers onActivityResult before onResume, so this
        // refresh runs after the history list was changed there.
        viewModel.refreshPelsaBex()
    }
}
