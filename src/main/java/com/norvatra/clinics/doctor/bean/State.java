package com.norvatra.clinics.doctor.bean;

/**
 * Three values in declared order, REQUEST, REQUESTING and REQUESTED; the enum itself enforces no
 * transitions between them.
 */
public enum State {
    REQUEST,
    REQUESTING,
    REQUESTED
}
