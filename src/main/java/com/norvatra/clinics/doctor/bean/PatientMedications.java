/*
 * Stores medication strings in a public array and answers whether a given string equals any entry,
 * scanning from index zero.
 */
package com.norvatra.clinics.doctor.bean;

public class PatientMedications {
    public String[] patientMedications;

    public boolean checkIfPatientMedicationFound(String medication) {
        int index = 0;
        // A null argument never matches because equals(null) is false, but a null array or null
        // entry throws NullPointerException.
        while (index < this.patientMedications.length) {
            if (this.patientMedications[index].equals(medication)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    public void setPatientMedications(String[] patientMedications) {
        this.patientMedications = patientMedications;
    }
}
