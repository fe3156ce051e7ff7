/*
 * Serializable holder for an array of medication strings. The getter returns the stored array
 * itself, so callers share it and can change it.
 */
package com.norvatra.clinics.doctor.bean;

import java.io.Serializable;

public class Medication implements Serializable {

    private String[] medication;

    public String[] getMedication() {
        String[] medication = this.medication;
        return medication == null ? null : medication;
    }

    public void setMedication( String[] medication ) {
        this.medication = medication;
    }
}
