/*
 * Wraps a list of DeviceData. The list given to the constructor or setter is stored as is, so
 * later changes by the caller show through.
 */
package com.norvatra.clinics.doctor.bean;

import java.util.ArrayList;

public final class DeviceListData {

    private ArrayList<DeviceData> deviceList;

    public DeviceListData(ArrayList<DeviceData> deviceList) {
        this.deviceList = deviceList;
    }

    public final ArrayList<DeviceData> getDeviceList() {
        return this.deviceList;
    }

    public final void setDeviceList( ArrayList<DeviceData> deviceList ) {
        this.deviceList = deviceList;
    }
}
