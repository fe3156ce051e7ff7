/*
 * Activity whose single button starts ECGUploadService through an explicit Intent with no extras,
 * and each tap issues a new startService call. getViewById memoises findViewById results by id in
 * viewCache. A lookup that returns null is not stored, so it is retried on later calls.
 */
package com.norvatra.clinics.doctor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ViewIds;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.service.ECGUploadService;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TempActivity extends AppCompatActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.temp_activity);
        ((Button) getViewById(ViewIds.startUploadButton)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ECGUploadService.class);
            startService(intent);
        });
    }

    public View getViewById(int i) {
        View view = viewCache.get(i);
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById != null) {
                viewCache.put(i, findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }
}
