/*
 * Serializable holder for one complaint string, the single-value counterpart of Complaint's array.
 * The getter returns the stored value, or null when it is unset.
 */
package com.norvatra.clinics.doctor.bean;

import java.io.Serializable;

public class ComplaintInEditComplaint implements Serializable {

    private String complaint;

    public String getComplaint() {
        String complaint = this.complaint;
        return complaint == null ? null : complaint;
    }

    public void setComplaint( String complaint ) {
        this.complaint = complaint;
    }
}
