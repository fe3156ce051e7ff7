/*
 * Serializable holder for one medication string, the single-value counterpart of Medication. The
 * getter returns the stored value, or null when it is unset.
 */
package com.norvatra.clinics.doctor.bean;

import java.io.Serializable;

public class MedicationInEditMedication implements Serializable {

    private String medication;

    public String getMedication() {
        String medication = this.medication;
        return medication == null ? null : medication;
    }

    public void setMedication( String medication ) {
        this.medication = medication;
    }
}
