/*
 * Wraps a single billingToken string, read and replaced through its getter and setter without
 * checks.
 */
package com.norvatra.clinics.doctor.bean;

public final class ClinicChangeResponse {

    private String billingToken;

    public final String getBillingToken() {
        return this.billingToken;
    }

    public final void setBillingToken( String billingToken ) {
        this.billingToken = billingToken;
    }
}
