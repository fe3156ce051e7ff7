/*
 * Immutable pair of a header and an options string. Both are final, set once by the constructor,
 * and have no setters.
 */
package com.norvatra.clinics.doctor.bean;

public final class ObservationData {

    private final String header;
    private final String options;

    public ObservationData( String header, String options ) {
        this.header = header;
        this.options = options;
    }

    public final String getHeader() {
        return this.header;
    }

    public final String getOptions() {
        return this.options;
    }
}
