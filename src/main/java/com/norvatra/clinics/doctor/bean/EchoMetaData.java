/*
 * Holds three untyped JSON payloads, an ObservationMode, two version numbers and a text summary,
 * all unchecked and null until set. Callers must test each JsonElement's kind (object, array,
 * primitive or JSON null) before reading it, because nothing here validates its shape.
 */
package com.norvatra.clinics.doctor.bean;

import com.google.gson.JsonElement;

/**
 * Echo report metadata; the payload fields are held as JsonElement, not typed models.
 */
public final class EchoMetaData {

    private JsonElement finalImpression;
    private JsonElement measurements;
    private ObservationMode observationMode;
    /**
     * Boxed Double kept apart from version, and the class does not relate the two.
     */
    private Double observationVersion;
    private JsonElement observations;
    /**
     * Plain text, unlike the JsonElement payloads.
     */
    private String summary;
    /**
     * Boxed, so it is null when never set, and unboxing it then throws NullPointerException.
     */
    private Double version;

    public final JsonElement getFinalImpression() {
        return this.finalImpression;
    }

    public final JsonElement getMeasurements() {
        return this.measurements;
    }

    public final ObservationMode getObservationMode() {
        return this.observationMode;
    }

    public final Double getObservationVersion() {
        return this.observationVersion;
    }

    public final JsonElement getObservations() {
        return this.observations;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final Double getVersion() {
        return this.version;
    }

    public final void setFinalImpression( JsonElement finalImpression ) {
        this.finalImpression = finalImpression;
    }

    public final void setMeasurements( JsonElement measurements ) {
        this.measurements = measurements;
    }

    public final void setObservationMode( ObservationMode observationMode ) {
        this.observationMode = observationMode;
    }

    public final void setObservationVersion( Double observationVersion ) {
        this.observationVersion = observationVersion;
    }

    public final void setObservations( JsonElement observations ) {
        this.observations = observations;
    }

    public final void setSummary( String summary ) {
        this.summary = summary;
    }

    public final void setVersion( Double version ) {
        this.version = version;
    }
}
