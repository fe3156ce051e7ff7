/*
 * Lets the user edit the pulse, blood pressure, respiration rate and oxygen readings of the ECG
 * held in EcgCache and post them to the server. onCreate binds the listeners first and then fills
 * the inputs from the cached ECG. Every text change re-reads all four inputs into the string
 * fields and enables or disables the submit button. Submitting writes those strings into the ECG's
 * Vitals object, posts them as JSON along with the existing complaint and medication, and shows
 * the progress layout. On success the ECG goes back into EcgCache and the activity finishes with
 * RESULT_OK; on failure the progress layout is hidden and an "Upload failed" text is passed to
 * Utils.D.
 */
package com.norvatra.clinics.doctor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.resources.ViewIds;

import com.loopj.android.http.RequestParams;
import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.Ecg;
import com.norvatra.clinics.doctor.bean.Vitals;
import com.norvatra.clinics.doctor.network.CallBack;
import com.norvatra.clinics.doctor.network.NetworkClient;
import com.norvatra.clinics.doctor.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import managers.EcgCache;
import managers.AppInitializer;

import storage.PreferenceStore;

public final class EditEcgVitalsActivity extends AppCompatActivity implements TextWatcher, CallBack {
    /**
     * Trimmed input text, overwritten on every edit by updateSubmitState and read by submitVitals;
     * these stay empty until the first text change.
     */
    private String pulse = "";
    private String bp = "";
    private String rr = "";
    private String oxygen = "";
    /**
     * Taken from EcgCache in populateVitals; when it is null, submitVitals skips every Vitals
     * write.
     */
    private Ecg currentEcg;

    /**
     * Copies the cached ECG's four readings into the inputs. Because onCreate has already bound
     * the watchers, each setText fires afterTextChanged, so the string fields and the submit
     * button end up matching the loaded values.
     */
    private final void populateVitals() {
        currentEcg = EcgCache.Companion.getInstance().getEcg();
        if (currentEcg != null && currentEcg.getVitals() != null) {
            EditText pulseInput = (EditText) getViewById(ViewIds.pulseInput);
            if (pulseInput != null) {
                pulseInput.setText(currentEcg.getVitals().getPulse());
            }
            EditText bpInput = (EditText) getViewById(ViewIds.bpInput);
            if (bpInput != null) {
                bpInput.setText(currentEcg.getVitals().getBp());
            }
            EditText rrInput = (EditText) getViewById(ViewIds.rrInput);
            if (rrInput != null) {
                rrInput.setText(currentEcg.getVitals().getRr());
            }
            EditText oxygenInput = (EditText) getViewById(ViewIds.oxygenInput);
            if (oxygenInput != null) {
                oxygenInput.setText(currentEcg.getVitals().getOxygen());
            }
        } else {
            // Reached when the ECG is missing or has no vitals; only an existing ECG gets a Vitals
            // of nine empty strings, so the setters and getters in submitVitals have an object to
            // work on.
            Ecg ecg = currentEcg;
            if (ecg != null) {
                ecg.setVitals(new Vitals("", "", "", "", "", "", "", "", ""));
            }
        }
    }

    /**
     * Sends whatever updateSubmitState last read, not the live input text. The readings are
     * written into currentEcg's Vitals before the request starts, so that object holds the new
     * values even if the post fails.
     */
    private final void submitVitals() {
        try {
            Ecg ecg = currentEcg;
            Vitals vitals = ecg != null ? ecg.getVitals() : null;
            if (vitals != null) {
                vitals.setBp(this.bp);
            }
            Ecg ecg2 = currentEcg;
            Vitals vitals2 = ecg2 != null ? ecg2.getVitals() : null;
            if (vitals2 != null) {
                vitals2.setPulse(this.pulse);
            }
            Ecg ecg3 = currentEcg;
            Vitals vitals3 = ecg3 != null ? ecg3.getVitals() : null;
            if (vitals3 != null) {
                vitals3.setRr(this.rr);
            }
            Ecg ecg4 = currentEcg;
            Vitals vitals4 = ecg4 != null ? ecg4.getVitals() : null;
            if (vitals4 != null) {
                vitals4.setOxygen(this.oxygen);
            }
            // With Android's org.json, putting a null value removes the key, so complaint and
            // medication are left out of the JSON when there are no vitals or those values are
            // null.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("bp", this.bp);
            jSONObject.put("oxygen", this.oxygen);
            jSONObject.put("pulse", this.pulse);
            jSONObject.put("rr", this.rr);
            Ecg ecg5 = currentEcg;
            Vitals vitals5 = ecg5 != null ? ecg5.getVitals() : null;
            jSONObject.put("complaint", vitals5 != null ? vitals5.getComplaint() : null);
            Ecg ecg6 = currentEcg;
            Vitals vitals6 = ecg6 != null ? ecg6.getVitals() : null;
            jSONObject.put("medication", vitals6 != null ? vitals6.getMedication() : null);
            RequestParams requestParams = new RequestParams();
            requestParams.add("vitals", jSONObject.toString());
            Ecg ecg7 = currentEcg;
            requestParams.add("patientName", ecg7 != null ? ecg7.getPatientName() : null);
            ((LinearLayout) getViewById(ViewIds.progressLayout)).setVisibility(View.VISIBLE);
            // Builds the endpoint path from the ECG id: an id of 42 gives "ecg/42/vitals".
            StringBuilder sb = new StringBuilder();
            sb.append("ecg/");
            Ecg ecg8 = currentEcg;
            sb.append(ecg8 != null ? ecg8.getEcgid() : null);
            sb.append("/vitals");
            // This activity is passed in both leading arguments; as the CallBack, its
            // successResponse and failureResponse are where the progress layout is hidden again.
            NetworkClient.postMethod(this, this, sb.toString(), 560016, PreferenceStore.INSTANCE.getToken(), null, requestParams);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private final void updateSubmitState() {
        // Each input is trimmed, so "  72 " is stored as "72", and an input holding only spaces
        // counts as empty. All four inputs are re-read on every change, whichever one fired it.
        this.pulse = StringsKt.trim(((EditText) getViewById(ViewIds.pulseInput)).getText().toString()).toString();
        this.rr = StringsKt.trim(((EditText) getViewById(ViewIds.rrInput)).getText().toString()).toString();
        this.bp = StringsKt.trim(((EditText) getViewById(ViewIds.bpInput)).getText().toString()).toString();
        this.oxygen = StringsKt.trim(((EditText) getViewById(ViewIds.oxygenInput)).getText().toString()).toString();
        // The submit button is only disabled while every vital is empty
        if (this.pulse.length() == 0 && this.rr.length() == 0 && this.bp.length() == 0 && this.oxygen.length() == 0) {
            ((TextView) getViewById(ViewIds.submitButton)).setAlpha(0.2f);
            ((TextView) getViewById(ViewIds.submitButton)).setEnabled(false);
        } else {
            ((TextView) getViewById(ViewIds.submitButton)).setAlpha(1.0f);
            ((TextView) getViewById(ViewIds.submitButton)).setEnabled(true);
        }
    }

    /**
     * Registers the activity itself as the watcher on all four inputs. The close icon finishes the
     * activity without setting a result.
     */
    private final void bindListeners() {
        ((EditText) getViewById(ViewIds.pulseInput)).addTextChangedListener(this);
        ((EditText) getViewById(ViewIds.rrInput)).addTextChangedListener(this);
        ((EditText) getViewById(ViewIds.bpInput)).addTextChangedListener(this);
        ((EditText) getViewById(ViewIds.oxygenInput)).addTextChangedListener(this);
        ((TextView) getViewById(ViewIds.submitButton)).setOnClickListener(view -> submitVitals());
        ((ImageView) getViewById(ViewIds.closeButton)).setOnClickListener(view -> finish());
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void failureResponse(String str, int i, int i2) {
        ((LinearLayout) getViewById(ViewIds.progressLayout)).setVisibility(View.GONE);
        Utils.D((CoordinatorLayout) getViewById(ViewIds.rootLayout), "Upload failed", ContextCompat.getColor(this, R.color.colorAbnormal));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppInitializer.INSTANCE.initialize(this);
        setContentView(R.layout.activity_edit_ecg_vitals);
        bindListeners();
        populateVitals();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public <T> void successResponse(T t, int i, int i2) {
        ((LinearLayout) getViewById(ViewIds.progressLayout)).setVisibility(View.GONE);
        Intent intent = new Intent();
        // Stores the ECG, with the vitals written in submitVitals, back into EcgCache before
        // finishing with RESULT_OK, which is -1. The result Intent carries no extras.
        EcgCache.Companion.getInstance().setEcg(currentEcg);
        setResult(-1, intent);
        finish();
    }

    /**
     * Memoises findViewById results by id. Ids whose lookup returns null are not stored, so they
     * are searched again on each call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public View getViewById(int i) {
        View view = viewCache.get(i);
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById != null) {
                Map<Integer, View> viewCache = this.viewCache;
                viewCache.put(i, findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
