/*
 * Lets the user edit the vitals, complaints, medications and patient name of the ECG held in
 * EcgEchoHolder and save them to the server. onCreate reads the ECG from the holder, and
 * populateVitals fills the vitals fields and decodes the complaint and medication JSON-array
 * strings. The two setup methods turn those into RecyclerView lists and put any entry missing from
 * the default lists into the matching free-text field. On save, collectVitals reads the views back
 * into vitals and the result is posted to "ecg/<id>/vitals". The success callback then writes the
 * edited ECG back into the holder and finishes with RESULT_OK.
 */
package com.norvatra.clinics.doctor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import app.prefs.SessionPrefs;
import app.support.EcgEchoHolder;
import app.support.ScreenHelper;

import app.clinic.ui.EcgAdapter;
import app.clinic.ui.EchoAdapter;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEcgDetailsActivity extends AppCompatActivity implements View.OnClickListener, CallBack {


    private EditText pulseInput;
    private EditText bpInput;
    private EditText rrInput;
    private EditText oxygenInput;
    private EditText patientNameInput;
    private EditText complaintInput;
    private EditText medicationInput;
    private UserBean user;
    private TextView saveButton;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView complaintsRecyclerView;
    private RecyclerView medicationRecyclerView;
    private EcgAdapter complaintAdapter;
    private EchoAdapter medicationAdapter;
    private List<ComplaintInEditComplaint> complaints = new ArrayList<>();
    private List<MedicationInEditMedication> medications = new ArrayList<>();
    private DefaultComplaints defaultComplaints;
    private DefaultMedications defaultMedications;
    /**
     * Decoded complaint array from the saved vitals; it stays null when the ECG has no vitals, so
     * no complaint items are added.
     */
    private Complaint complaint;
    private Medication medication;
    private ComplaintInEditComplaint complaintItem;
    private MedicationInEditMedication medicationItem;
    private ArrayList<String> complaintList = new ArrayList<>();
    private ArrayList<String> medicationList = new ArrayList<>();
    /**
     * Last JSON-array strings built by collectVitals, for example "[\"Fever\"]", which are also
     * stored on vitals.
     */
    private String complaintJson, medicationJson;
    private ProgressDialog progressDialog;
    private Ecg ecg;
    /**
     * Set to this activity in onCreate; onClick uses it for the ProgressDialog, which needs an
     * activity context rather than the application one.
     */
    private Context context;
    private Vitals vitals;
    private LinearLayout vitalsLayout;
    /**
     * Read from the "hideVitals" intent extra before populateVitals runs. When true it hides the
     * vitals block, but the fields are still filled and still saved.
     */
    private boolean hideVitals = false;

    // Reading json and populating the vitals views

    private void populateVitals() {
        // Hiding only changes visibility, and the values below are still loaded into the hidden
        // fields.
        if (hideVitals)
            vitalsLayout.setVisibility(View.GONE);
        if (ecg != null && ecg.getVitals() != null) {
            vitals = ecg.getVitals();
            pulseInput.setText(vitals.getPulse());
            bpInput.setText(vitals.getBp());
            rrInput.setText(vitals.getRr());
            oxygenInput.setText(vitals.getOxygen());
            complaint = new Complaint();
            medication = new Medication();
            String complaint_value = vitals.getComplaint();
            if (complaint_value != null && !complaint_value.isEmpty()) {
                try {
                    // The stored complaint is a JSON array held in a string, so "[\"Chest
                    // pain\",\"Fatigue\"]" gives strs {"Chest pain", "Fatigue"}.
                    JSONArray arr = new JSONArray(complaint_value);
                    String[] strs = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        strs[i] = arr.getString(i);
                    }
                    complaint.setComplaint(strs);

                } catch (JSONException e) {
                    // On malformed JSON only a log entry is written and setComplaint is never
                    // called, so no parsed entries reach the list.
                    Log.d("Error", "" + e.getLocalizedMessage());
                }

            }

            String medication_value = vitals.getMedication();
            if (medication_value != null && !medication_value.isEmpty()) {
                try {
                    // Same decoding as for complaints, applied to the medication string.
                    JSONArray arr = new JSONArray(medication_value);
                    String[] strs = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        strs[i] = arr.getString(i);
                    }
                    medication.setMedication(strs);

                } catch (JSONException e) {
                    Log.d("Error", "" + e.getLocalizedMessage());
                }

            }
        } else {
            // With no saved vitals, the screen starts from a Vitals of nine empty strings so
            // collectVitals has an object to write into. complaint and medication stay null, which
            // leaves both lists empty.
            vitals = new Vitals("","","", "","","","","","");
        }

    }

    /**
     * Must run after setContentView, since every findViewById here looks up views in
     * activity_edit_vitals_details. The user read here is passed along with the save request.
     */
    private void initViews() {
        user = SessionPrefs.INSTANCE.getUser();

        defaultComplaints = new DefaultComplaints(this);
        defaultMedications = new DefaultMedications(this);
        pulseInput = findViewById(R.id.pulse);
        bpInput = findViewById(R.id.systoleBP);
        rrInput = findViewById(R.id.RR);
        oxygenInput = findViewById(R.id.O2);
        patientNameInput = findViewById(R.id.patientName);


        complaintInput = findViewById(R.id.complaint);
        medicationInput = findViewById(R.id.medication);
        complaintsRecyclerView = findViewById(R.id.complaints_recycler_view);
        medicationRecyclerView = findViewById(R.id.medication_recycler_view);
        vitalsLayout = findViewById(R.id.vitalsLl);

        saveButton = findViewById(R.id.save);
        toolbar = findViewById(R.id.toolbar);
        coordinatorLayout = findViewById(R.id.coordinator_layout_login);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The setSupportActionBar call just above makes the action bar available here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Adds every decoded complaint as a list item. Each entry for which checkIfComplaintFound
     * returns false is also copied into the free-text field, so with several such entries the last
     * one wins. For example, ["Fever", "Cough for 3 days"] with only "Fever" a default shows
     * "Cough for 3 days".
     */
    private void populateComplaints() {
        if (complaint != null && complaint.getComplaint() != null)
            for (int i = 0; i < complaint.getComplaint().length; i++) {
                complaintItem = new ComplaintInEditComplaint();
                complaintItem.setComplaint(complaint.getComplaint()[i]);
                complaints.add(complaintItem);
                if (!defaultComplaints.checkIfComplaintFound(complaint.getComplaint()[i]))
                    complaintInput.setText(complaint.getComplaint()[i]);
            }

    }

    /**
     * Same as populateComplaints, but uses checkIfMedicationFound and medicationInput.
     */
    private void populateMedications() {
        if (medication != null && medication.getMedication() != null) {

            for (int i = 0; i < medication.getMedication().length; i++) {
                medicationItem = new MedicationInEditMedication();
                medicationItem.setMedication(medication.getMedication()[i]);
                medications.add(medicationItem);
                if (!defaultMedications.checkIfMedicationFound(medication.getMedication()[i]))
                    medicationInput.setText(medication.getMedication()[i]);

            }
        }

    }

    private void setupComplaintsList() {

        // The complaints list must be filled before the adapter is built on it.
        populateComplaints();
        complaintAdapter = new EcgAdapter(complaints);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        complaintsRecyclerView.setLayoutManager(mLayoutManager);
        complaintsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        complaintsRecyclerView.setAdapter(complaintAdapter);


    }

    private void setupMedicationsList() {


        populateMedications();
        medicationAdapter = new EchoAdapter(medications);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        medicationRecyclerView.setLayoutManager(mLayoutManager);
        medicationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        medicationRecyclerView.setAdapter(medicationAdapter);


    }

    /**
     * Copies the four vitals fields into vitals. It then builds each list from the adapter's
     * getItems() plus the free-text field when that is non-empty, and stores it as a JSON-array
     * string through toJsonArray. It requires vitals and both adapters to exist, and onCreate only
     * sets these up when an ECG is present.
     */
    private void collectVitals() {
        vitals.setPulse(pulseInput.getText().toString());
        vitals.setBp(bpInput.getText().toString());
        vitals.setRr(rrInput.getText().toString());
        vitals.setOxygen(oxygenInput.getText().toString());
        complaintList = new ArrayList(complaintAdapter.getItems());
        if (complaintInput.getText().toString() != null && !complaintInput.getText().toString().isEmpty())
            complaintList.add(complaintInput.getText().toString());

        complaintJson = toJsonArray(complaintList);
        vitals.setComplaint(complaintJson);
        medicationList = new ArrayList(medicationAdapter.getItems());
        if (medicationInput.getText().toString() != null && !medicationInput.getText().toString().isEmpty())
            medicationList.add(medicationInput.getText().toString());

        medicationJson = toJsonArray(medicationList);
        vitals.setMedication(medicationJson);
    }

    /**
     * Each entry is escaped with JSONObject.quote and followed by "," or, after the last one, by
     * "]". For example, ["Fever", "Cough"] gives "[\"Fever\",\"Cough\"]". An empty list skips the
     * loop and leaves just "[".
     */
    public String toJsonArray(List<String> list) {
        int len = list.size();
        String[] listData = new String[len];
        int temp = 0;
        String listJson = "[";
        for (String s : list) {
            listData[temp] = s;
            listJson = listJson.concat(JSONObject.quote(s)).concat((temp < len - 1) ? "," : "]");
            temp++;
        }
        // An empty list still needs its closing bracket
        if (len == 0) {
            listJson = listJson.concat("]");
        }
        return listJson;
    }

    /**
     * progressDialog is created in onClick before the request is sent, so it exists here. The user
     * stays on the screen with the edits intact and can retry.
     */
    @Override
    public void failureResponse(String responseString, int requestCode, int action) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Utils.showSnackbarDefault(coordinatorLayout, "Upload failed", ContextCompat.getColor(this, R.color.colorAbnormal));

    }

    @Override
    public void onClick(View v) {


        // Only the save button is handled, and onCreate attaches this listener only when an ECG
        // was loaded.
        if (v == saveButton) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.text_updating));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            Utils.hideKeyboard(EditEcgDetailsActivity.this, v);

            try {
                // collectVitals must run first so that vitals holds the current view values.
                collectVitals();
                JSONObject vitalsObject = new JSONObject();
                vitalsObject.put("bp", vitals.getBp());
                vitalsObject.put("oxygen", vitals.getOxygen());
                vitalsObject.put("pulse", vitals.getPulse());
                vitalsObject.put("rr", vitals.getRr());
                // complaint and medication go in as strings holding JSON arrays, not as nested
                // arrays, for example "complaint": "[\"Fever\"]".
                vitalsObject.put("complaint", vitals.getComplaint());
                vitalsObject.put("medication", vitals.getMedication());
                RequestParams params = new RequestParams();
                // The whole vitals object is sent as one serialized form parameter.
                params.add("vitals", vitalsObject.toString());
                String patient = patientNameInput.getText().toString().trim();
                params.add("patientName", patient);
                // The local ECG is updated before the server answers, but it is written back to
                // EcgEchoHolder only in successResponse.
                ecg.setVitals(vitals);
                ecg.setPatientName(patient);

                // Request code 560016 reaches the callbacks as requestCode, and neither callback
                // checks it.
                NetworkClient.postMethod(this, this, "ecg/" + ecg.getEcgid() + "/vitals"
                        , 560016, user, null, params);
            } catch (JSONException e) {
                Log.d("Error", "" + e.getLocalizedMessage());
            }
        }

    }

    /**
     * hideVitals must be read before populateVitals runs. populateVitals must also run before the
     * list setup, because it decodes the complaint and medication arrays that the setup reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenHelper.INSTANCE.applyTheme(EditEcgDetailsActivity.this);
        setContentView(R.layout.activity_edit_vitals_details);
        context = this;
        initViews();
        ecg = EcgEchoHolder.Companion.getInstance().getEcg();
        hideVitals = getIntent().getBooleanExtra("hideVitals", false);
        // Without an ECG the screen stays empty and save gets no listener, so nothing can be
        // submitted.
        if (ecg == null) {
            return;
        } else {
            populateVitals();
            setupComplaintsList();
            setupMedicationsList();
            patientNameInput.setText(ecg.getPatientName());

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            saveButton.setOnClickListener(this);
        }
    }

    @Override
    public <T> void successResponse(T responseString, int requestCode, int action) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent data = new Intent();
        EcgEchoHolder.Companion.getInstance().setEcg(ecg);
        setResult(RESULT_OK, data);
        finish();

    }
}
