/*
 * Lists the two billing plans. Each constant carries a display label, returned by getValue, and a
 * fixed event string, chosen by getProfileEvent.
 */
package com.norvatra.clinics.doctor.bean;

import kotlin.NoWhenBranchMatchedException;

public enum BillingPlanType {

    SELECTIVE_SUBMISSION("Selective Submission"),
    PREPAID("Prepaid");

    /**
     * Human-readable label fixed per constant at construction, for example "Selective Submission"
     * for SELECTIVE_SUBMISSION.
     */
    private final String value;

    BillingPlanType(String value) {
        this.value = value;
    }

    /**
     * Adding a constant without a case here makes this throw NoWhenBranchMatchedException at runtime.
     */
    public final String getProfileEvent() {
        String event;
        // Maps each constant to its own event string, so PREPAID yields
        // profile_prepaid_recharge_clicked.
        switch(this) {
            case SELECTIVE_SUBMISSION: {
                event = "profile_selective_submission_recharge_clicked";
                break;
            }
            case PREPAID: {
                event = "profile_prepaid_recharge_clicked";
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        return event;
    }

    public final String getValue() {
        return this.value;
    }
}
