/*
 * Callback that LiveEcgCapturer invokes once its capture buffer is full.
 */
package com.norvatra.vcardiasdk.usb;

public interface LiveEcgCaptureListener {
    void onCaptureComplete();
}
