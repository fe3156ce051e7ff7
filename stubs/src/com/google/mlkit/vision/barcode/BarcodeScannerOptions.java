// Stand-in for ML Kit's BarcodeScannerOptions (see BarcodeScanning.java).
package com.google.mlkit.vision.barcode;

import com.google.mlkit.vision.barcode.common.Barcode;

public class BarcodeScannerOptions {
    final int formats;
    final ZoomSuggestionOptions zoomSuggestionOptions;

    BarcodeScannerOptions(int formats, ZoomSuggestionOptions zoom) {
        this.formats = formats;
        this.zoomSuggestionOptions = zoom;
    }

    public static class Builder {
        private int formats = Barcode.FORMAT_ALL_FORMATS;
        private ZoomSuggestionOptions zoom;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int all = format;
            for (int f : moreFormats) all |= f;
            formats = all;
            return this;
        }

        /**
         * BarcodeScanner never reads these options, so ML Kit's zoom suggestions do not happen.
         */
        public Builder setZoomSuggestionOptions(ZoomSuggestionOptions options) {
            zoom = options;
            return this;
        }

        public BarcodeScannerOptions build() { return new BarcodeScannerOptions(formats, zoom); }
    }
}
