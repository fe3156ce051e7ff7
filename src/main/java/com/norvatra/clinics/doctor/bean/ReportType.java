package com.norvatra.clinics.doctor.bean;

import kotlin.NoWhenBranchMatchedException;

public enum ReportType {
    ECG_INTERPRETATION,
    AI_RISK_ASSESSMENT;

    /**
     * Each constant needs its own case here. A constant with no case reaches default and throws
     * NoWhenBranchMatchedException.
     */
    public final String getPrintEventName() {
        switch (this) {
            case ECG_INTERPRETATION:
                return "print_ecg_interpretation_clicked";
            case AI_RISK_ASSESSMENT:
                return "print_ai_risk_assessment_report_clicked";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
