/*
 * Holds the media type labels "Image" and "Video" as string constants. The singleton INSTANCE
 * carries no state.
 */
package com.norvatra.clinics.doctor.bean;

public final class MediaConstants {

    public static final MediaConstants INSTANCE = new MediaConstants();

    public static final String IMAGE = "Image";
    public static final String VIDEO = "Video";

    private MediaConstants() {
    }
}
