/*
 * Loads the ECG held in EcgCache into editable fields and posts the edited data back to the
 * server. onCreate binds the views, reads the cached ECG, copies its Vitals into the inputs,
 * parses the stored complaint and medication JSON array strings into the two recycler lists, and
 * only then wires the save button. On save, collectVitals gathers the inputs, the items the
 * adapters report as selected and any free text into JSON array strings, the local ECG is updated
 * and the request is sent. The CallBack methods close the progress dialog and either show a
 * failure snackbar or write the ECG back to the cache and finish with RESULT_OK.
 */
package com.norvatra.clinics.doctor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.Complaint;
import com.norvatra.clinics.doctor.bean.ComplaintInEditComplaint;
import com.norvatra.clinics.doctor.bean.DefaultComplaints;
import com.norvatra.clinics.doctor.bean.DefaultMedications;
import com.norvatra.clinics.doctor.bean.Ecg;
import com.norvatra.clinics.doctor.bean.Medication;
import com.norvatra.clinics.doctor.bean.MedicationInEditMedication;
import com.norvatra.clinics.doctor.bean.UserBean;
import com.norvatra.clinics.doctor.bean.Vitals;
import com.norvatra.clinics.doctor.network.CallBack;
import com.norvatra.clinics.doctor.network.NetworkClient;
import com.norvatra.clinics.doctor.utils.Utils;

import adapters.ComplaintAdapter;
import adapters.MedicationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.AppInitializer;
import core.EcgCache;

import prefs.PreferenceStore;

/**
 * Activity to edit the vitals, complaints, medications and patient name of an ECG
 */
public class EditEcgDetailsActivity extends AppCompatActivity implements View.OnClickListener, CallBack {

    private EditText pulseInput;
    private EditText bpInput;
    private EditText rrInput;
    private EditText oxygenInput;

    private EditText patientNameInput;

    private EditText medicationInput;
    private EditText complaintInput;

    private LinearLayout vitalsLayout;


    private RecyclerView complaintRecycler;
    private RecyclerView medicationRecycler;
    private ComplaintAdapter complaintAdapter;
    private MedicationAdapter medicationAdapter;

    private TextView saveButton;
    /**
     * Either the ECG's own Vitals or a new empty one from populateFields; collectVitals writes the
     * current inputs into it before every save.
     */
    private Vitals vitals;
    private Context context;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;

    private Ecg ecg;
    private CoordinatorLayout coordinatorLayout;
    private UserBean user;
    /**
     * These two stay null unless the ECG carries vitals, in which case populateFields creates
     * them; while null, loadComplaints and loadMedications add nothing.
     */
    private Medication medication;
    private Complaint complaint;
    private ComplaintInEditComplaint selectedComplaint;
    private MedicationInEditMedication selectedMedication;

    /**
     * Filled once by loadComplaints and then handed to ComplaintAdapter, so entries must be added
     * before the adapter is built.
     */
    private List<ComplaintInEditComplaint> complaintList = new ArrayList<>();
    private List<MedicationInEditMedication> medicationList = new ArrayList<>();
    private String complaintJson;
    private String medicationJson;
    private ArrayList<String> complaintValues = new ArrayList<>();
    private ArrayList<String> medicationValues = new ArrayList<>();
    /**
     * Read from the intent in onCreate before populateFields uses it to hide the vitals block.
     */
    private boolean hideVitals = false;
    private DefaultComplaints defaultComplaints;
    private DefaultMedications defaultMedications;



    private void setupMedicationList() {
        // Loading has to come before the adapter is created, so the list already holds the stored
        // medications when the adapter receives it.
        loadMedications();
        medicationAdapter = new MedicationAdapter(medicationList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        medicationRecycler.setLayoutManager(mLayoutManager);
        medicationRecycler.setItemAnimator(new DefaultItemAnimator());
        medicationRecycler.setAdapter(medicationAdapter);
    }

    /**
     * Free text is appended after the selected items and only when it is non-empty, so an empty
     * box adds no blank entry. Example: selected "Fever" and typed "Cough" give the stored
     * complaint string ["Fever","Cough"].
     */
    private void collectVitals() {
        vitals.setPulse(pulseInput.getText().toString());
        vitals.setBp(bpInput.getText().toString());
        vitals.setRr(rrInput.getText().toString());
        vitals.setOxygen(oxygenInput.getText().toString());
        complaintValues = complaintAdapter.getSelectedItems();
        if (complaintInput.getText().toString() != null && !complaintInput.getText().toString().isEmpty()) {
            complaintValues.add(complaintInput.getText().toString());
        }
        complaintJson = toJsonArray(complaintValues);
        vitals.setComplaint(complaintJson);

        medicationValues = medicationAdapter.getSelectedItems();
        if (medicationInput.getText().toString() != null && !medicationInput.getText().toString().isEmpty()) {
            medicationValues.add(medicationInput.getText().toString());
        }
        medicationJson = toJsonArray(medicationValues);
        vitals.setMedication(medicationJson);
    }


    private void populateFields() {
        // Hiding depends on hideVitals, which onCreate sets before calling this method.
        if (hideVitals) vitalsLayout.setVisibility(View.GONE);
        // With no vitals on the ECG, all nine values start as empty strings, the inputs keep their
        // layout contents, and complaint and medication stay null.
        if (ecg == null || ecg.getVitals() == null) {
            vitals = new Vitals("", "", "", "", "", "", "", "", "");
        } else {
            vitals = ecg.getVitals();
            pulseInput.setText(vitals.getPulse());
            bpInput.setText(vitals.getBp());
            rrInput.setText(vitals.getRr());
            oxygenInput.setText(vitals.getOxygen());
            complaint = new Complaint();
            medication = new Medication();

            String complaintJson = vitals.getComplaint();
            if (complaintJson != null && !complaintJson.isEmpty()) {
                try {
                    // Example: the text ["Fever","Cough"] becomes {"Fever","Cough"}. Malformed
                    // JSON only prints a stack trace, so no array is set and the complaint list
                    // later stays empty.
                    JSONArray complaintJsonArray = new JSONArray(complaintJson);
                    String[] stringArray = new String[complaintJsonArray.length()];
                    for (int i = 0; i < complaintJsonArray.length(); i++) {
                        stringArray[i] = complaintJsonArray.getString(i);
                    }
                    complaint.setComplaint(stringArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String medicationJson = vitals.getMedication();
            // Parsed the same way as complaints; a parse failure leaves the medication list empty.
            if (medicationJson != null && !medicationJson.isEmpty()) {
                try {
                    JSONArray medicationJsonArray = new JSONArray(medicationJson);
                    String[] stringArray = new String[medicationJsonArray.length()];
                    for (int i = 0; i < medicationJsonArray.length(); i++) {
                        stringArray[i] = medicationJsonArray.getString(i);
                    }
                    medication.setMedication(stringArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Must run before populateFields, which writes into the inputs bound here.
     */
    private void initViews() {
        user = PreferenceStore.INSTANCE.getUser();
        defaultComplaints = new DefaultComplaints(this);
        defaultMedications = new DefaultMedications(this);

        pulseInput = findViewById(R.id.pulse);
        bpInput = findViewById(R.id.systoleBP);
        rrInput = findViewById(R.id.RR);
        oxygenInput = findViewById(R.id.O2);

        patientNameInput = findViewById(R.id.patientName);
        complaintInput = findViewById(R.id.complaint);
        medicationInput = findViewById(R.id.medication);

        complaintRecycler = findViewById(R.id.complaints_recycler_view);
        medicationRecycler = findViewById(R.id.medication_recycler_view);

        vitalsLayout = findViewById(R.id.vitalsLl);

        saveButton = findViewById(R.id.save);
        toolbar = findViewById(R.id.toolbar);
        coordinatorLayout = findViewById(R.id.coordinator_layout_login);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Each stored complaint becomes one list entry. A complaint that DefaultComplaints does not
     * recognise is also put in the free-text box; with several such complaints, each setText
     * overwrites the last, so only the final one stays.
     */
    private void loadComplaints() {
        if (complaint != null && complaint.getComplaint() != null) {
            for (int i = 0; i < this.complaint.getComplaint().length; i++) {
                selectedComplaint = new ComplaintInEditComplaint();
                selectedComplaint.setComplaint(this.complaint.getComplaint()[i]);
                complaintList.add(selectedComplaint);
                boolean checkIfComplaint = this.defaultComplaints.checkIfComplaintFound(this.complaint.getComplaint()[i]);
                if(!checkIfComplaint){
                    this.complaintInput.setText(this.complaint.getComplaint()[i]);
                }
            }
        }
    }

    /**
     * Same rule as loadComplaints: every entry goes into the list, and the last medication not
     * found among the defaults ends up in the free-text box.
     */
    private void loadMedications() {
        if (medication != null && medication.getMedication() != null) {
            for (int i = 0; i < medication.getMedication().length; i++) {
                selectedMedication = new MedicationInEditMedication();
                selectedMedication.setMedication(medication.getMedication()[i]);
                medicationList.add(selectedMedication);
                boolean checkIfMedication = this.defaultMedications.checkIfMedicationFound(this.medication.getMedication()[i]);
                if(!checkIfMedication){
                    this.medicationInput.setText(this.medication.getMedication()[i]);
                }
            }
        }
    }

    private void setupComplaintList() {
        // Loading comes first so ComplaintAdapter starts with the stored complaints.
        loadComplaints();
        complaintAdapter = new ComplaintAdapter(complaintList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        complaintRecycler.setLayoutManager(mLayoutManager);
        complaintRecycler.setItemAnimator(new DefaultItemAnimator());
        complaintRecycler.setAdapter(complaintAdapter);
    }

    @Override
    public void failureResponse(String data, int requestCode, int status) {
        // progressDialog is created in onClick, so this callback expects a save to have started;
        // the response data, code and status are not used.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Utils.showSnackbar(coordinatorLayout, "Upload failed", ContextCompat.getColor(this, R.color.colorAbnormal));
    }

    @Override
    public void onClick(View v) {
        // A new progress dialog is made on every press, and one of the two CallBack methods
        // dismisses it.
        if (v == saveButton) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.text_updating));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            Utils.hideKeyboard(this, v);
            try {
                collectVitals();
                // complaint and medication are already strings holding array text, so they are put
                // in as JSON strings, not nested arrays, for example "complaint":"[\"Fever\"]".
                JSONObject vitalJSON = new JSONObject();
                vitalJSON.put("bp", vitals.getBp());
                vitalJSON.put("oxygen", vitals.getOxygen());
                vitalJSON.put("pulse", vitals.getPulse());
                vitalJSON.put("rr", vitals.getRr());
                vitalJSON.put("complaint", vitals.getComplaint());
                vitalJSON.put("medication", vitals.getMedication());

                RequestParams params = new RequestParams();
                params.add("vitals", vitalJSON.toString());
                String patientName = patientNameInput.getText().toString().trim();
                params.add("patientName", patientName);
                // The local ECG is changed before the request; successResponse then stores this
                // same object back in EcgCache.
                ecg.setVitals(vitals);
                ecg.setPatientName(patientName);
                // The path comes from the ECG id, for example id 42 gives "ecg/42/vitals"; 560016
                // is passed as the request code, and results arrive in this activity's
                // successResponse or failureResponse.
                NetworkClient.postMethod(this, this, "ecg/" + ecg.getEcgid() + "/vitals", 560016, user, null, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialisation and setContentView come before initViews, which needs the inflated layout
        // to find its views.
        AppInitializer.INSTANCE.init(this);
        setContentView(R.layout.activity_edit_vitals_details);
        context = this;
        initViews();

        ecg = EcgCache.Companion.getInstance().getEcg();
        hideVitals = getIntent().getBooleanExtra("hideVitals", false);
        // Without a cached ECG the screen stays empty and the save listener is never attached, so
        // onClick cannot run against a null ECG.
        if (ecg == null) {
            return;
        }
        populateFields();
        setupComplaintList();
        setupMedicationList();

        patientNameInput.setText(ecg.getPatientName());

        // Keeps the soft keyboard from opening when the screen first appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        saveButton.setOnClickListener(this);
    }

    @Override
    public <T> void successResponse(T data, int requestCode, int status) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Intent returnIntent = new Intent();
        // Storing the edited ECG in the cache lets whatever reads EcgCache after this activity see
        // the new vitals and patient name; the result intent carries no extras.
        EcgCache.Companion.getInstance().setEcg(ecg);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Each value is quoted with JSONObject.quote and joined by commas, with the closing bracket
     * added after the last one. Example: ["a","b"] has size 2, so i=0 appends "a" and a comma, and
     * i=1 appends "b" and "]", giving ["a","b"].
     */
    public String toJsonArray(ArrayList<String> arrayList) {
        int size = arrayList.size();
        String[] joinArray = new String[size];
        arrayList.toArray(joinArray);

        int i = 0;
        String joined = "[";
        for (String tmp : joinArray) {
            // quote() escapes quotes and backslashes inside the value
            joined += JSONObject.quote(tmp);
            joined += (i < size - 1) ? "," : "]";
            i++;
        }
        // For an empty list the loop never runs, so the bracket is closed here and the result is
        // [].
        if (size == 0) {
            joined += "]";
        }
        System.out.println("joined is: " + joined);
        return joined;
    }
}
