/*
 * Assessment states with display text. Several states share one label, which toString returns.
 */
package com.norvatra.clinics.doctor.bean

enum class LvefAssessmentStatus(var value: String) {
    COMPLETED("Completed"),

    IN_PROGRESS("Processing"),
    SHEET_ID_GENERATED("Processing"),

    FAILED("Failed"),
    ERRORED("Failed");
    override fun toString(): String {
        return value
    }
}
