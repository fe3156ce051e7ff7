/*
 * Hosts the clinic registration flow in a navigation host and holds the phone number and token it
 * was started with. onCreate reads both values from the launching intent, and the getters hand
 * them to any code that holds this activity. onBackPressed looks up the navigation controller of
 * the host fragment. It lets the normal back behaviour run only when the current destination is
 * not one of four registration steps.
 */
package com.norvatra.clinics.doctor.activities.register;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentKt;

import base.BaseActivity2;

import com.norvatra.clinics.doctor.R;

import app.resources.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RegisterClinicActivity extends BaseActivity2 {
    private String phoneNumber;
    private String token;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    // Back is ignored on these registration steps
    @Override // androidx.fragment.app.FragmentActivity
    public void onBackPressed() {
        // findNavController throws if this fragment is not a navigation host, so the layout set in
        // onCreate has to supply one under ViewIds.nav_host_fragment.
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(ViewIds.nav_host_fragment);
        NavController findNavController = FragmentKt.findNavController(findFragmentById);
        // Each check reads the current destination again. A null destination never matches, so
        // back then falls through to super. For example, on addContactsIntroFragment the method
        // returns early and nothing happens, while on any other destination super.onBackPressed
        // runs as usual.
        NavDestination currentDestination = findNavController.getCurrentDestination();
        if (currentDestination != null && currentDestination.getId() == R.id.registerNewUser) {
            return;
        }
        currentDestination = findNavController.getCurrentDestination();
        if (currentDestination != null && currentDestination.getId() == R.id.registerNewUserFragment2) {
            return;
        }
        currentDestination = findNavController.getCurrentDestination();
        if (currentDestination != null && currentDestination.getId() == R.id.clinicVerificationFragment) {
            return;
        }
        currentDestination = findNavController.getCurrentDestination();
        if (currentDestination != null && currentDestination.getId() == R.id.addContactsIntroFragment) {
            return;
        }
        super.onBackPressed();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register_clinic);
        // getStringExtra returns null when the extra is absent, so both fields and their getters
        // may be null.
        this.phoneNumber = getIntent().getStringExtra("phoneNumber");
        this.token = getIntent().getStringExtra("token");
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getToken() {
        return this.token;
    }
}
