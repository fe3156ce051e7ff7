/*
 * Holds an org.json JSONArray in its ECG field, the same shape as ECGDataBean.
 */
package com.norvatra.clinics.doctor.bean;

import org.json.JSONArray;

public final class LeadBean {

    private JSONArray ECG;

    public final JSONArray getECG() {
        return this.ECG;
    }

    public final void setECG( JSONArray array ) {
        this.ECG = array;
    }
}
