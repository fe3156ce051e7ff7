/*
 * Loads medicine names from a string-array resource into medications, and checks a string against
 * a built-in list of three medication names.
 */
package com.norvatra.clinics.doctor.bean;

import android.content.Context;

import com.norvatra.clinics.doctor.R;

public class DefaultMedications {
    public static final String[] defaultMedications = {"Aspirin", "Clopidogrel", "Heparin"};
    public String[] medications;

    public DefaultMedications(Context context) {
        this.medications = context.getResources().getStringArray(R.array.default_medicine_array);
    }

    /**
     * Case-sensitive exact match against the static defaultMedications, not the loaded array.
     */
    public boolean checkIfMedicationFound(String medication) {
        for (int i = 0; i < this.medications.length; i++) {
            if (defaultMedications[i].equals(medication)) {
                return true;
            }
        }
        return false;
    }
}
