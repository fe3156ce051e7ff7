/*
 * Keeps habit strings in a public array and reports whether one exact, case-sensitive string is
 * among them.
 */
package com.norvatra.clinics.doctor.bean;

public class PatientHabits {
    public String[] patientHabits;

    public boolean checkIfPatientHabitFound(String habit) {
        int index = 0;
        // An empty array gives false; an unset array or a null entry throws NullPointerException
        // before any match.
        while (index < this.patientHabits.length) {
            if (this.patientHabits[index].equals(habit)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    public void setPatientHabits(String[] patientHabits) {
        this.patientHabits = patientHabits;
    }
}
