/*
 * Describes one cached ECG record: the ECG payload as text, ecgId alongside localEcgId, a numeric
 * entryId and an upload status string. All fields are mutable and unchecked. entryId is a boxed
 * Long, so it is null when unset, and unboxing it then throws.
 */
package com.norvatra.clinics.doctor.bean;

public final class CachedEcg {

    private String ecg;
    private String ecgId;
    private Long entryId;
    private String localEcgId;
    /**
     * Free text, with no fixed set of values enforced here.
     */
    private String uploadingStatus;

    public final String getEcg() {
        return this.ecg;
    }

    public final String getEcgId() {
        return this.ecgId;
    }

    public final Long getEntryId() {
        return this.entryId;
    }

    public final String getLocalEcgId() {
        return this.localEcgId;
    }

    public final String getUploadingStatus() {
        return this.uploadingStatus;
    }

    public final void setEcg( String ecg ) {
        this.ecg = ecg;
    }

    public final void setEcgId( String ecgId ) {
        this.ecgId = ecgId;
    }

    public final void setEntryId( Long entryId ) {
        this.entryId = entryId;
    }

    public final void setLocalEcgId( String localEcgId ) {
        this.localEcgId = localEcgId;
    }

    public final void setUploadingStatus( String uploadingStatus ) {
        this.uploadingStatus = uploadingStatus;
    }
}
