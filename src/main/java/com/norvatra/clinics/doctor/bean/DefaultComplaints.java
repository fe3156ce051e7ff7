/*
 * Loads the default complaint list from a string-array resource, sorts it, and answers whether a
 * given string is one of those defaults.
 */
package com.norvatra.clinics.doctor.bean;

import android.content.Context;

import com.norvatra.clinics.doctor.R;

import java.util.Arrays;

public class DefaultComplaints {
    public String[] complaints;
    public String[] defaultComplaints;

    public DefaultComplaints(Context context) {
        // Both fields point to the same array, so the in-place sort below reorders what both of
        // them return.
        String[] stringArray = context.getResources().getStringArray(R.array.default_complaints_array);
        this.complaints = stringArray;
        this.defaultComplaints = stringArray;
        Arrays.sort(stringArray);
    }

    /**
     * Exact, case-sensitive match. A null argument gives false.
     */
    public boolean checkIfComplaintFound(String complaint) {
        for (int i = 0; i < this.complaints.length; i++) {
            if (this.defaultComplaints[i].equals(complaint)) {
                return true;
            }
        }
        return false;
    }

    public String[] getComplaints() {
        return this.complaints;
    }
}
