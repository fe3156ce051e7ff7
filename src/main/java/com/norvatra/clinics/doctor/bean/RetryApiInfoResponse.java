/*
 * Holds six nullable strings for a failed API call: ECG id, errored status, reason, custom error
 * code, additional info and last try time. No constructor sets them, so each stays null until a
 * setter or a reflective mapper fills it. Every value is kept as raw text with no parsing or
 * checks.
 */
package com.norvatra.clinics.doctor.bean;

public final class RetryApiInfoResponse {
    private String apiAdditionalInfo;
    /**
     * Stored as a String, not a time type, so its format is whatever the producer wrote, and
     * nothing here parses or compares it.
     */
    private String apiLastTryTime;
    /**
     * The underscore is part of the field name and is carried into getCustom_error_code and
     * setCustom_error_code.
     */
    private String custom_error_code;
    /**
     * Spelled ecgId here but ecgid in RetryApiResponse; a mapper keyed on field names treats these
     * as different keys.
     */
    private String ecgId;
    private String erroredStatus;
    private String reason;

    public final String getApiAdditionalInfo() {
        return this.apiAdditionalInfo;
    }

    public final String getApiLastTryTime() {
        return this.apiLastTryTime;
    }

    public final String getCustom_error_code() {
        return this.custom_error_code;
    }

    public final String getEcgId() {
        return this.ecgId;
    }

    public final String getErroredStatus() {
        return this.erroredStatus;
    }

    public final String getReason() {
        return this.reason;
    }

    public final void setApiAdditionalInfo(String apiAdditionalInfo) {
        this.apiAdditionalInfo = apiAdditionalInfo;
    }

    public final void setApiLastTryTime(String apiLastTryTime) {
        this.apiLastTryTime = apiLastTryTime;
    }

    public final void setCustom_error_code(String custom_error_code) {
        this.custom_error_code = custom_error_code;
    }

    public final void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public final void setErroredStatus(String erroredStatus) {
        this.erroredStatus = erroredStatus;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }
}
