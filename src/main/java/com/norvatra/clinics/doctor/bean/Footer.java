/*
 * Stateless singleton marker. The private constructor makes INSTANCE its only instance.
 */
package com.norvatra.clinics.doctor.bean;

public final class Footer {

    public static final Footer INSTANCE = new Footer();

    private Footer() {
    }
}
