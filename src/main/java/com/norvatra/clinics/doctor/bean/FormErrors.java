/*
 * Lists patient form validation errors, each with the user-facing message returned by
 * getErrorMessage. The two ALLOWED_CHARACTER messages differ only in whether a space is allowed.
 */
package com.norvatra.clinics.doctor.bean;

public enum FormErrors {

    MISSING_PATIENT_ID("Patient Id is Required"),
    ALLOWED_CHARACTER_PATIENT_ID("Allowed special characters are _-,?.@/+*"),
    ALLOWED_CHARACTER_PATIENT_NAME("Allowed special characters are space _-,?.@/+*"),
    MISSING_PATIENT_AGE("Patient age is Required"),
    INVALID_PATIENT_AGE("Please enter valid patient age");

    private final String errorMessage;

    FormErrors(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
