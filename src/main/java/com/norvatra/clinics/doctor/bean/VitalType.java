package com.norvatra.clinics.doctor.bean;

/**
 * Lists five values, BP, PULSE, O2, RR and ADD, with no fields or methods.
 */
public enum VitalType {
    BP,
    PULSE,
    O2,
    RR,
    ADD
}
