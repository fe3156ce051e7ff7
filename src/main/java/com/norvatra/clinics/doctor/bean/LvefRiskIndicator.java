package com.norvatra.clinics.doctor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * SerializedName maps the capitalised strings "High" and "Low" to these constants.
 */
public enum LvefRiskIndicator {

    @SerializedName("High")
    HIGH,

    @SerializedName("Low")
    LOW
}
