/*
 * Immutable triple of header, key and value strings. All three are final, set once by the
 * constructor in that argument order, and have no setters.
 */
package com.norvatra.clinics.doctor.bean;

public final class MeasurementData {

    private final String header;
    private final String key;
    private final String value;

    public MeasurementData( String header, String key, String value ) {
        this.header = header;
        this.key = key;
        this.value = value;
    }

    public final String getHeader() {
        return this.header;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }
}
