/*
 * Serializable holder for an array of complaint strings. The getter returns the stored array
 * itself, so callers share it and can change it.
 */
package com.norvatra.clinics.doctor.bean;

import java.io.Serializable;

public class Complaint implements Serializable {

    private String[] complaint;

    public String[] getComplaint() {
        String[] complaint = this.complaint;
        return complaint == null ? null : complaint;
    }

    public void setComplaint( String[] complaint ) {
        this.complaint = complaint;
    }
}
