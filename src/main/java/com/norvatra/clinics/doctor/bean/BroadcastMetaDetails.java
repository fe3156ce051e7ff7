/*
 * Carries five string fields: acquired time, who diagnosed, diagnosis, patient id and status.
 * Because every field is a String, including acquiredTime, any date parsing or reading of the
 * status happens outside this class. All fields start null, and the setters accept null without
 * checks.
 */
package com.norvatra.clinics.doctor.bean;

public final class BroadcastMetaDetails {

    /**
     * Kept as raw text, and no format is enforced here.
     */
    private String acquiredTime;
    private String diagnosedBy;
    private String diagnosis;
    private String patientId;
    private String status;

    public final String getAcquiredTime() {
        return this.acquiredTime;
    }

    public final String getDiagnosedBy() {
        return this.diagnosedBy;
    }

    public final String getDiagnosis() {
        return this.diagnosis;
    }

    public final String getPatientId() {
        return this.patientId;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setAcquiredTime( String acquiredTime ) {
        this.acquiredTime = acquiredTime;
    }

    public final void setDiagnosedBy( String diagnosedBy ) {
        this.diagnosedBy = diagnosedBy;
    }

    public final void setDiagnosis( String diagnosis ) {
        this.diagnosis = diagnosis;
    }

    public final void setPatientId( String patientId ) {
        this.patientId = patientId;
    }

    public final void setStatus( String status ) {
        this.status = status;
    }
}
