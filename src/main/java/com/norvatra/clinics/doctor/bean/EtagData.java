/*
 * Mutable holder pairing an ETag string with an optional part number; both can be replaced after
 * construction.
 */
package com.norvatra.clinics.doctor.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EtagData {
    private String ETag;
    private Integer PartNumber;

    public EtagData(String str, Integer num, int defaultsMask, DefaultConstructorMarker marker) {
        // When bit value 2 of defaultsMask is set, num is ignored and PartNumber becomes null; the
        // marker is unused.
        this(str, (defaultsMask & 2) != 0 ? null : num);
    }

    public EtagData(String eTag, Integer partNumber) {
        this.ETag = eTag;
        this.PartNumber = partNumber;
    }

    public final String getETag() {
        return this.ETag;
    }

    public final Integer getPartNumber() {
        return this.PartNumber;
    }

    public final void setETag(String str) {
        this.ETag = str;
    }

    public final void setPartNumber(Integer num) {
        this.PartNumber = num;
    }
}
