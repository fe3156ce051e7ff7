/*
 * Carries an ECG id and a response string, both nullable, set and read only through the accessors
 * with no checks.
 */
package com.norvatra.clinics.doctor.bean;

public final class Response {
    private String ecgId;
    private String response;

    public final String getEcgId() {
        return this.ecgId;
    }

    public final String getResponse() {
        return this.response;
    }

    public final void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public final void setResponse(String response) {
        this.response = response;
    }
}
