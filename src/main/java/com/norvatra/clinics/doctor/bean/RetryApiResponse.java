/*
 * Groups patient identifiers, a patient name and an ECG id with a nested Vitals object; every
 * field is null until set.
 */
package com.norvatra.clinics.doctor.bean;

public final class RetryApiResponse {
    private String customerPatientId;
    /**
     * The lower-case spelling ecgid and patientid differs from ecgId in Response and
     * RetryApiInfoResponse, and it must stay exact wherever names are matched.
     */
    private String ecgid;
    private String patientName;
    private String patientid;
    /**
     * Held by reference, so getVitals returns the very object passed to setVitals, and changes to
     * it show through this bean.
     */
    private Vitals vitals;

    public final String getCustomerPatientId() {
        return this.customerPatientId;
    }

    public final String getEcgid() {
        return this.ecgid;
    }

    public final String getPatientName() {
        return this.patientName;
    }

    public final String getPatientid() {
        return this.patientid;
    }

    public final Vitals getVitals() {
        return this.vitals;
    }

    public final void setCustomerPatientId(String customerPatientId) {
        this.customerPatientId = customerPatientId;
    }

    public final void setEcgid(String ecgid) {
        this.ecgid = ecgid;
    }

    public final void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public final void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public final void setVitals(Vitals vitals) {
        this.vitals = vitals;
    }
}
