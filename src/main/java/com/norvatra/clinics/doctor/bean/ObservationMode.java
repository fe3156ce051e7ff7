/*
 * Names two modes, ADVANCED and MANUAL, with no fields or methods.
 */
package com.norvatra.clinics.doctor.bean;

public enum ObservationMode {
    ADVANCED,
    MANUAL
}
