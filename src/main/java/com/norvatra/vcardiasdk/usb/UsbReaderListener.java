/*
 * Callbacks for USB reader events: capture completion and progress, filter data updates,
 * permission and device-availability changes, and packet corruption or errors.
 */
package com.norvatra.vcardiasdk.usb;

public interface UsbReaderListener {

    void onEcgCaptureComplete();
    void updateEcgCapturingProgress(int progress);
    void updateBLResetData();
    void updateMTFilterData();
    void onUsbPermissionChange(Boolean isPermissionGranted);
    void onDeviceStateCheck(Boolean isDeviceAvailable);
    void updatePacketData(Boolean isPacketCorrupted);
    void onPacketError(String errorMessage);

}
