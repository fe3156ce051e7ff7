/*
 * Holds two nullable strings, a presigned URL and an upload id, each with a getter and setter and
 * no validation.
 */
package com.norvatra.clinics.doctor.bean;

public final class StartUploadData {
    private String presignedUrl;
    private String uploadId;

    public final String getPresignedUrl() {
        return this.presignedUrl;
    }

    public final String getUploadId() {
        return this.uploadId;
    }

    public final void setPresignedUrl(String presignedUrl) {
        this.presignedUrl = presignedUrl;
    }

    public final void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
