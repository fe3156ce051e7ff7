/*
 * Pairs a device id with a centre id. The constructor takes deviceId first and centerId second, so
 * both string arguments must be passed in that order.
 */
package com.norvatra.clinics.doctor.bean;

public final class DeviceData {

    private String centerId;
    private String deviceId;

    public DeviceData(String deviceId, String centerId) {
        this.deviceId = deviceId;
        this.centerId = centerId;
    }

    public final String getCenterId() {
        return this.centerId;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setCenterId( String centerId ) {
        this.centerId = centerId;
    }

    public final void setDeviceId( String deviceId ) {
        this.deviceId = deviceId;
    }
}
