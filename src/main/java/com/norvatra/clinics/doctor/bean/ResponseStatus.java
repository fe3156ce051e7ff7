/*
 * Two outcome values, SUCCESS and FAILURE, with no fields or methods.
 */
package com.norvatra.clinics.doctor.bean;

public enum ResponseStatus {
    SUCCESS,
    FAILURE
}
