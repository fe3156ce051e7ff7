package com.norvatra.clinics.doctor.bean;

import json.JsonPayload;

/**
 * Echo report metadata; the payload fields are held as JsonPayload, not typed models.
 */
public final class EchoMetaData {

    private JsonPayload finalImpression;
    private JsonPayload measurements;
    private ObservationMode observationMode;
    /**
     * Separate from version; the two can differ and either may be null.
     */
    private Double observationVersion;
    private JsonPayload observations;
    private String summary;
    /**
     * Boxed Double, so a missing version is null and unboxing it throws.
     */
    private Double version;

    public final JsonPayload getFinalImpression() {
        return this.finalImpression;
    }

    public final JsonPayload getMeasurements() {
        return this.measurements;
    }

    public final ObservationMode getObservationMode() {
        return this.observationMode;
    }

    public final Double getObservationVersion() {
        return this.observationVersion;
    }

    public final JsonPayload getObservations() {
        return this.observations;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final Double getVersion() {
        return this.version;
    }

    public final void setFinalImpression( JsonPayload finalImpression ) {
        this.finalImpression = finalImpression;
    }

    public final void setMeasurements( JsonPayload measurements ) {
        this.measurements = measurements;
    }

    public final void setObservationMode( ObservationMode observationMode ) {
        this.observationMode = observationMode;
    }

    public final void setObservationVersion( Double observationVersion ) {
        this.observationVersion = observationVersion;
    }

    public final void setObservations( JsonPayload observations ) {
        this.observations = observations;
    }

    public final void setSummary( String summary ) {
        this.summary = summary;
    }

    public final void setVersion( Double version ) {
        this.version = version;
    }
}
