// Stand-in for the ESC/POS thermal printer library (not served by the registry): turns a bitmap into
// black and white dots and into the printer's raster bit-image command (GS v 0).
package image;

import android.graphics.Bitmap;
import android.graphics.Color;

public class RasterPrinter {
    public enum Dithering { threshold, floyd_steinberg }

    private final Bitmap source;
    private boolean[][] dots; // [row][column], true = black
    private Bitmap printImage;

    public RasterPrinter(Bitmap bitmap) {
        this.source = bitmap;
    }

    /** Reduces the image to black and white dots; a pixel darker than threshold (0..255) prints. */
    public void applyDithering(Dithering dithering, int threshold) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] gray = new float[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float a = Color.alpha(p) / 255f; // transparent paper is white
            float lum = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            gray[i] = lum * a + 255f * (1 - a);
        }
        dots = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float old = gray[y * w + x];
                boolean black = old < threshold;
                dots[y][x] = black;
                if (dithering != Dithering.floyd_steinberg) continue;
                float err = old - (black ? 0f : 255f);
                if (x + 1 < w) gray[y * w + x + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) gray[(y + 1) * w + x - 1] += err * 3 / 16;
                    gray[(y + 1) * w + x] += err * 5 / 16;
                    if (x + 1 < w) gray[(y + 1) * w + x + 1] += err * 1 / 16;
                }
            }
        }
        printImage = null;
    }

    private boolean[][] dots() {
        if (dots == null) applyDithering(Dithering.threshold, 128);
        return dots;
    }

    /** The black and white image as it will print. */
    public Bitmap getPrintImage() {
        if (printImage == null) {
            boolean[][] d = dots();
            int h = d.length, w = source.getWidth();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    pixels[y * w + x] = d[y][x] ? Color.BLACK : Color.WHITE;
            printImage = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        return printImage;
    }

    /**
     * GS v 0 m xL xH yL yH d1..dk: xL/xH = bytes per row (width rounded up to 8 dots), yL/yH = rows,
     * then the rows, 8 dots a byte, most significant bit leftmost, 1 = black.
     */
    public byte[] getPrintImageData() {
        boolean[][] d = dots();
        int h = d.length, w = source.getWidth();
        int rowBytes = (w + 7) / 8;
        byte[] data = new byte[8 + rowBytes * h];
        data[0] = 0x1D; data[1] = 0x76; data[2] = 0x30; data[3] = 0;
        data[4] = (byte) (rowBytes & 0xFF); data[5] = (byte) ((rowBytes >> 8) & 0xFF);
        data[6] = (byte) (h & 0xFF); data[7] = (byte) ((h >> 8) & 0xFF);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (d[y][x]) data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
        return data;
    }
}
