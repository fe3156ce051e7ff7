/*
 * Pairs an upload progress value with a position. The constructor takes progress first and
 * position second, the reverse of the field order. Both are boxed Integers that may be null.
 */
package com.norvatra.clinics.doctor.bean;

public final class EchoUploadProgressData {

    private Integer position;
    private Integer progress;

    public EchoUploadProgressData( Integer progress, Integer position ) {
        this.progress = progress;
        this.position = position;
    }

    public final Integer getPosition() {
        return this.position;
    }

    public final Integer getProgress() {
        return this.progress;
    }

    public final void setPosition( Integer position ) {
        this.position = position;
    }

    public final void setProgress( Integer progress ) {
        this.progress = progress;
    }
}
