/*
 * Provides fixed display strings through a single instance. They cover ECG and echo category
 * labels, gender options, severity levels and pending states. The fields are static and assigned
 * once in the static block. Callers read them through instance getters on INSTANCE, and each of
 * the fourteen strings has exactly one getter.
 */
package com.norvatra.clinics.doctor.network;

public final class SoldaTecConstants {
    /**
     * Assigned in the static block, so it exists as soon as the class is initialized; with a
     * private constructor, it is the only instance created by ordinary code.
     */
    public static final SoldaTecConstants INSTANCE;
    private static final String text_diagnosed_ecgs;
    private static final String pending_diagnosing_txt;
    private static final String skipped_ecgs;
    private static final String textMale;
    private static final String textFemale;
    private static final String textOthers;
    private static final String text_error_ecgs;
    private static final String text_api_error_ecgs;
    private static final String text_abnormal;
    private static final String text_critical;
    private static final String text_normal;
    private static final String text_diagnosed_echo;
    private static final String skipped_echo;
    private static final String pending_submission;

    static {
        INSTANCE = new SoldaTecConstants();
        // Spelling and case differ between entries, for example "Skipped Ecgs" beside "Skipped
        // ECHOs", so any equals comparison against these must match them exactly.
        text_diagnosed_ecgs = "Diagnosed ECGs";
        pending_diagnosing_txt = "Pending diagnosis";
        skipped_ecgs = "Skipped Ecgs";
        textMale = "Male";
        textFemale = "Female";
        textOthers = "Others";
        text_error_ecgs = "Errored Ecgs";
        text_api_error_ecgs = "API Errored ECGs";
        // The three severity labels are all upper case, unlike the mixed-case category labels.
        text_abnormal = "ABNORMAL";
        text_critical = "CRITICAL";
        text_normal = "NORMAL";
        text_diagnosed_echo = "Diagnosed ECHOs";
        skipped_echo = "Skipped ECHOs";
        pending_submission = "Pending submission";
    }

    private SoldaTecConstants() {
    }

    /**
     * These are instance methods that read static fields, so they return the same values whichever
     * reference they are called on.
     */
    public final String getPending_diagnosing_txt() {
        return pending_diagnosing_txt;
    }

    public final String getPending_submission() {
        return pending_submission;
    }

    public final String getSkipped_ecgs() {
        return skipped_ecgs;
    }

    public final String getSkipped_echo() {
        return skipped_echo;
    }

    public final String getTextFemale() {
        return textFemale;
    }

    public final String getTextMale() {
        return textMale;
    }

    public final String getTextOthers() {
        return textOthers;
    }

    public final String getText_abnormal() {
        return text_abnormal;
    }

    public final String getText_api_error_ecgs() {
        return text_api_error_ecgs;
    }

    public final String getText_critical() {
        return text_critical;
    }

    public final String getText_diagnosed_ecgs() {
        return text_diagnosed_ecgs;
    }

    public final String getText_diagnosed_echo() {
        return text_diagnosed_echo;
    }

    public final String getText_error_ecgs() {
        return text_error_ecgs;
    }

    public final String getText_normal() {
        return text_normal;
    }
}
