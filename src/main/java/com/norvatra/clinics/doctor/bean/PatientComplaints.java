/*
 * Holds complaint strings in a public array and tests for one exact string with a case-sensitive
 * linear scan.
 */
package com.norvatra.clinics.doctor.bean;

public class PatientComplaints {
    public String[] patientComplaints;

    public boolean checkIfPatientComplaintFound(String complaint) {
        int index = 0;
        // Stops at the first equals match; an empty array returns false, while a null array or
        // null element throws NullPointerException.
        while (index < this.patientComplaints.length) {
            if (this.patientComplaints[index].equals(complaint)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    public void setPatientComplaints(String[] patientComplaints) {
        this.patientComplaints = patientComplaints;
    }
}
