// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning): ML Kit's native
// detector cannot run on the JVM, so frames are decoded with zxing (com.google.zxing:core).
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner(new BarcodeScannerOptions.Builder().build());
    }
}
