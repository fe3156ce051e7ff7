/*
 * Holds two string fields, type and versionNo, behind plain getters and setters that do no checks.
 * Both fields stay null until they are set.
 */
package com.norvatra.clinics.doctor.bean;

public final class AppUpdateData {

    private String type;
    private String versionNo;

    public final String getType() {
        return this.type;
    }

    public final String getVersionNo() {
        return this.versionNo;
    }

    public final void setType( String type ) {
        this.type = type;
    }

    public final void setVersionNo( String versionNo ) {
        this.versionNo = versionNo;
    }
}
