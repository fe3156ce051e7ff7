package com.norvatra.clinics.doctor.bean;

import annotations.JsonKey;

/**
 * JsonKey maps the capitalised strings "High" and "Low" to these constants.
 */
public enum LvefRiskIndicator {

    @JsonKey("High")
    HIGH,

    @JsonKey("Low")
    LOW
}
