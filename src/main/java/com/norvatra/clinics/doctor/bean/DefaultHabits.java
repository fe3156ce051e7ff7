/*
 * Loads habit names from a string-array resource into habits, and checks a string against a
 * built-in list of four habit names.
 */
package com.norvatra.clinics.doctor.bean;

import android.content.Context;

import com.norvatra.clinics.doctor.R;

public class DefaultHabits {
    public static final String[] defaultHabits = {"Smoking", "Drinking", "Diabetic", "Hypertensive"};
    public String[] habits;

    public DefaultHabits(Context context) {
        this.habits = context.getResources().getStringArray(R.array.default_habits_array);
    }

    /**
     * Case-sensitive exact match against the static defaultHabits, not against the loaded resource
     * array.
     */
    public boolean checkIfHabitFound(String habit) {
        for (int i = 0; i < this.habits.length; i++) {
            if (defaultHabits[i].equals(habit)) {
                return true;
            }
        }
        return false;
    }
}
