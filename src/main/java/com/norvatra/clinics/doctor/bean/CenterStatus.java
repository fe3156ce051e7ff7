/*
 * Lists four centre states. Each constant's type string equals its own name, so getType and name()
 * return the same text.
 */
package com.norvatra.clinics.doctor.bean;

public enum CenterStatus {

    ACTIVE("ACTIVE"),
    DEACTIVATED("DEACTIVATED"),
    SUSPENDED("SUSPENDED"),
    UNREGISTERED("UNREGISTERED");

    private final String type;

    CenterStatus(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
