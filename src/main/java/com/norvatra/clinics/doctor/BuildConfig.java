package com.norvatra.clinics.doctor;

/**
 * The build constants a Gradle build generates; they match the manifest.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norvatra.clinics.doctor";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 560009;
    public static final String VERSION_NAME = "5.6.0";
}
