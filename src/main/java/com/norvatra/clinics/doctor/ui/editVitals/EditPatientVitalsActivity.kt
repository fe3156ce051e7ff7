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
import callbacks.CardiacHistorySelectionListener
import app.ecg3.ReloginActivity
import app.resources.ViewIds
import app.support.ProgressDialogs
import app.support.ScreenHelper
import app.support.ViewModelFactories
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
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.utils.Utils
import doctor.viewmodel.ReportViewModel

class EditPatientVitalsActivity : ReloginActivity(), CardiacHistorySelectionListener,
    TextWatcher {
    
    private val viewModel: ReportViewModel by viewModels {
        ViewModelFactories.createFactory(BelraVexApplication.instance)
    }

    private var progressDialog: AlertDialog? = null
    private var pelsaBexData: DefaultPelsaBexData = DefaultPelsaBexData()
    private var bloodPressure = ""
    private var primaryAdapter: EcgAdapter? = null
    private var secondaryAdapter: EchoAdapter? = null
    private var tertiaryAdapter: VitalsAdapter? = null

    /**
     * Both fields need at least two characters; for example "120" and "80" store "120/80" and
     * return true. Both empty is also accepted and leaves bloodPressure unchanged. Any other mix
     * returns false.
     */
    private fun validateAndStoreBloodPressure(): Boolean {
        return if (findViewById<EditText>(ViewIds.systolicInput)?.text.toString().length >= 2
            && findViewById<EditText>(ViewIds.diastolicInput)?.text.toString().length >= 2
        ) {
            bloodPressure =
                findViewById<EditText>(ViewIds.systolicInput)?.text.toString() + "/" + findViewById<EditText>(ViewIds.diastolicInput)?.text.toString()
            true
        } else findViewById<EditText>(ViewIds.systolicInput)?.text.toString().length <= 0
                && findViewById<EditText>(ViewIds.diastolicInput)?.text.toString().length <= 0
    }

    /**
     * Each entry's cardiacOperation is swapped for the matching default entry's value. A negative
     * position means no match, and that entry is left as is. The list is changed in place and
     * returned.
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

    private fun openPelsaBexEditor() {
        val intent = Intent(this, PelsaBexBaseActivity::class.java)
        // Request code 122 marks a new entry; onActivityResult adds the returned item.
        startActivityForResult(intent, 122)
    }

    private fun setUpListeners() {
        findViewById<EditText>(ViewIds.systolicInput).addTextChangedListener(this)
        findViewById<EditText>(ViewIds.diastolicInput).addTextChangedListener(this)
        findViewById<TextView>(ViewIds.saveButton).setOnClickListener { onSaveClicked(it) }
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { onCloseClicked(it) }
        findViewById<LinearLayout>(ViewIds.addPelsaBexButton).setOnClickListener { onAddHistoryClicked(it) }
    }

    private fun onSaveClicked(view: View) {
        if(validateAndStoreBloodPressure()) {
            val vitals = buildVitals()
            // Adapter items are copied into new lists, or passed as null if that list has not been
            // bound yet.
            val finalVitals = viewModel.prepareVitals(
                vitals, 
                primaryAdapter?.getItems()?.let { ArrayList(it) }, 
                secondaryAdapter?.getItems()?.let { ArrayList(it) }, 
                tertiaryAdapter?.getItems()?.let { ArrayList(it) }
            )
            viewModel.saveVitals(finalVitals)
        } else Utils.showSnackbarDefault(
            findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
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
        viewModel.complaints.observe(this) { bindEcgList(it) }
        viewModel.medications.observe(this) { bindEchoList(it) }
        viewModel.lifeStyles.observe(this) { bindVitalsList(it) }
        viewModel.unknownComplaints.observe(this) { bindFirstField(it) }
        viewModel.unknownMedications.observe(this) { bindSecondField(it) }
        viewModel.networkState.observe(this) { handleNetworkState(it) }
        viewModel.pelsaBex.observe(this) { bindHistoryList(it) }
    }

    private fun bindFirstField(value: String?) {
        findViewById<EditText>(ViewIds.otherComplaintsInput).setText(value)
    }

    private fun bindSecondField(value: String?) {
        findViewById<EditText>(ViewIds.otherMedicationsInput).setText(value)
    }

    private fun handleNetworkState(state: NetworkState) {
        when (state.status) {
            NetworkState.Status.SUCCESS -> {
                progressDialog?.dismiss()
                viewModel.persistReports()
                // RESULT_OK tells the caller the vitals were saved, after the reports have been
                // persisted.
                setResult(RESULT_OK, Intent())
                finish()
            }
            NetworkState.Status.LOADING -> {
                // A new dialog is created on every LOADING state.
                progressDialog = ProgressDialogs.createProgressDialog(this, getString(R.string.text_saving))
                progressDialog?.show()
            }
            NetworkState.Status.FAILED -> {
                progressDialog?.dismiss()
                Utils.showSnackbarDefault(
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    state.msg,
                    ContextCompat.getColor(this, R.color.colorAbnormal)
                )
            }
            NetworkState.Status.UNAUTHORIZED -> showReloginDialog()
            else -> {}
        }
    }

    private fun bindHistoryList(historyList: ArrayList<PelsaBexData>?) {
        if (historyList != null)
            findViewById<RecyclerView>(ViewIds.pelsaBexRecycler).adapter =
                PelsaBexAdapter(linkCardiacOperations(historyList), this)
    }

    private fun bindEcgList(ecgList: ArrayList<Ecg>) {
        primaryAdapter = EcgAdapter(ecgList)
        findViewById<RecyclerView>(ViewIds.complaintsRecycler).adapter =
            primaryAdapter
    }

    private fun bindEchoList(echoList: ArrayList<Echo>) {
        secondaryAdapter = EchoAdapter(echoList)
        findViewById<RecyclerView>(ViewIds.medicationsRecycler).adapter =
            secondaryAdapter
    }

    private fun bindVitalsList(lifeStyleList: ArrayList<Vitals>) {
        tertiaryAdapter = VitalsAdapter(lifeStyleList)
        findViewById<RecyclerView>(ViewIds.lifeStylesRecycler).adapter =
            tertiaryAdapter
    }

    /**
     * Fields are filled only for non-null vitals, but the view model is always given a value, with
     * all-empty Vitals standing in for null.
     */
    private fun populateVitals(vitals: Vitals?) {
        if (vitals != null) {
            val bp = vitals.bp
            if (bp != null && bp.contains("/")) {
                // Only the first two parts are used, so "120/80" fills systolic 120 and diastolic
                // 80.
                val finalBp = bp.split("/")
                findViewById<EditText>(ViewIds.systolicInput).setText(finalBp[0])
                findViewById<EditText>(ViewIds.diastolicInput).setText(finalBp[1])
            }
            findViewById<EditText>(ViewIds.rrInput).setText(vitals.rr)
            findViewById<EditText>(ViewIds.oxygenInput).setText(vitals.oxygen)
            findViewById<EditText>(ViewIds.pulseInput).setText(vitals.pulse)
            // Any "-" in weight and height is removed before display.
            findViewById<EditText>(ViewIds.weightInput).setText(vitals.weight?.replace("-", ""))
            findViewById<EditText>(ViewIds.heightInput).setText(vitals.height?.replace("-", ""))
        }

        viewModel.populateFromVitals(vitals ?: Vitals("", "", "", "", "", "", "", "", ""))
    }

    /**
     * Arguments are positional: pulse, bp, rr, oxygen, weight, other medications, other
     * complaints, null, height. The two free-text fields are not trimmed.
     */
    fun buildVitals(): Vitals = Vitals(
        findViewById<EditText>(ViewIds.pulseInput).text.toString().trim(),
        bloodPressure.trim(),
        findViewById<EditText>(ViewIds.rrInput).text.toString().trim(),
        findViewById<EditText>(ViewIds.oxygenInput).text.toString().trim(),
        findViewById<EditText>(ViewIds.weightInput).text.toString().trim(),
        findViewById<EditText>(ViewIds.otherMedicationsInput).text.toString(),
        findViewById<EditText>(ViewIds.otherComplaintsInput).text.toString(),
        null,
        findViewById<EditText>(ViewIds.heightInput).text.toString().trim()
    )

    /**
     * Both blood pressure fields share this watcher. A third character moves focus to diastolic.
     * Clearing a field moves focus to systolic with the cursor at its end.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().length == 3) findViewById<EditText>(ViewIds.diastolicInput).requestFocus()
        else if (s != null && s.length == 0) {
            findViewById<EditText>(ViewIds.systolicInput).requestFocus()
            findViewById<EditText>(ViewIds.systolicInput).also { it.setSelection(it.getText().length) }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Passing "year" and "ch" makes the history screen open on its add screen.
     */
    override fun onPelsaBexSelected(pelsaBexData: PelsaBexData?) {
        val intent = Intent(this, PelsaBexBaseActivity::class.java)
        intent.putExtra("year", pelsaBexData?.year)
        intent.putExtra("ch", pelsaBexData?.cardiacOperation)
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 122 && resultCode == RESULT_OK && data != null) {
            val ch = data.getParcelableExtra<PelsaBexData>("pelsaBex")
            if (ch != null) {
                // The new entry is added to the list held by the LiveData in place, so no new
                // value is emitted to observers.
                val history = viewModel.pelsaBex.value as ArrayList<PelsaBexData>?
                history?.add(ch)
            }
        } else if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            val ch = data.getParcelableExtra<PelsaBexData>("pelsaBex")
            val historyList = viewModel.pelsaBex.value as ArrayList<PelsaBexData>?
            if (historyList != null) {
                // Only the first entry matching both operation and year is removed, so one
                // duplicate stays.
                historyList.filter { it.cardiacOperation == ch?.cardiacOperation && it.year == ch?.year }.apply {
                    if (this.isNotEmpty()) (viewModel.pelsaBex.value as ArrayList<PelsaBexData>?)?.remove(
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
        findViewById<RecyclerView>(ViewIds.pelsaBexRecycler).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ViewIds.pelsaBexRecycler).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.complaintsRecycler).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ViewIds.complaintsRecycler).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(ViewIds.complaintsRecycler).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.medicationsRecycler).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ViewIds.medicationsRecycler).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(ViewIds.medicationsRecycler).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.lifeStylesRecycler).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ViewIds.lifeStylesRecycler).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(ViewIds.lifeStylesRecycler).isNestedScrollingEnabled = false
        
        // Pass the data to ViewModel
        viewModel.setEcg(
            intent?.let {
                // API 33 added the class-typed getParcelableExtra; older versions use the untyped
                // form.
                if (Build.VERSION.SDK_INT >= 33) it.getParcelableExtra("Ecg", Ecg::class.java)
                else it.getParcelableExtra<Ecg>("Ecg")
            }
        )
        viewModel.setEcho(
            intent?.let {
                if (Build.VERSION.SDK_INT >= 33) it.getParcelableExtra("Echo", Echo::class.java)
                else it.getParcelableExtra<Echo>("Echo")
            }
        )
        
        // Populate the views from existing data
        populateVitals(viewModel.ecg?.vitals)
        // This runs after the ECG call, so echo vitals that are present overwrite the fields set
        // from the ECG.
        populateVitals(viewModel.echo?.vitals)
        
        // Observe ViewModel
        observeViewModel()
        
        // Set up listeners
        setUpListeners()
    }
    
    override fun onResume() {
        super.onResume()
        // Reloads the history on every resume, including each return from the history screen.
        viewModel.refreshPelsaBex()
    }
}
