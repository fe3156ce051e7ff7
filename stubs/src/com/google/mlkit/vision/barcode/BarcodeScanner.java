// Stand-in for ML Kit's BarcodeScanner (see BarcodeScanning.java): decodes the luminance of an
// InputImage with zxing and answers through a Play services Task, as ML Kit does.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {
    private static final Object[][] FORMATS = {
            {Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128}, {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39},
            {Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93}, {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR},
            {Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX}, {Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13},
            {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8}, {Barcode.FORMAT_ITF, BarcodeFormat.ITF},
            {Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE}, {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A},
            {Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E}, {Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417},
            {Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC}};

    private final MultiFormatReader reader = new MultiFormatReader();

    BarcodeScanner(BarcodeScannerOptions options) {
        EnumSet<BarcodeFormat> wanted = EnumSet.noneOf(BarcodeFormat.class);
        for (Object[] f : FORMATS) {
            if (options.formats == Barcode.FORMAT_ALL_FORMATS || (options.formats & (Integer) f[0]) != 0) {
                wanted.add((BarcodeFormat) f[1]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** The codes found in the frame (none when nothing decodes), as a completed Task. */
    public Task<List<Barcode>> process(InputImage image) {
        // The rotation stored in the InputImage is never applied here, unlike ML Kit. Decoding
        // also runs on the calling thread, so the returned Task is already complete.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getLuminance(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            Result result;
            synchronized (reader) {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            }
            // At most one code per frame is reported, while ML Kit returns every code it finds.
            List<Barcode> found = new ArrayList<>();
            found.add(new Barcode(result.getText(), mlKitFormat(result.getBarcodeFormat())));
            return Tasks.forResult(found);
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.emptyList());
        } finally {
            synchronized (reader) {
                reader.reset();
            }
        }
    }

    private static int mlKitFormat(BarcodeFormat format) {
        for (Object[] f : FORMATS) if (f[1] == format) return (Integer) f[0];
        return Barcode.FORMAT_UNKNOWN;
    }

    /**
     * This releases nothing.
     */
    @Override
    public void close() {
    }
}
