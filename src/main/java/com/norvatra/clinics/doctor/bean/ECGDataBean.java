/*
 * Holds ECG data as an org.json JSONArray, which is stored and returned by reference.
 */
package com.norvatra.clinics.doctor.bean;

import org.json.JSONArray;

public final class ECGDataBean {

    private JSONArray ECG;

    public final JSONArray getECG() {
        return this.ECG;
    }

    public final void setECG( JSONArray array ) {
        this.ECG = array;
    }
}
