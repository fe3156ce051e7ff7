// Stand-in for the ESC/POS thermal printer library (not served by the registry): draws the printer
// test page (a frame, a millimetre ruler, a grey-scale bar and a line of text) at the printer's
// resolution.
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class PrintBitmapFactory {
    private PrintBitmapFactory() { }

    /**
     * @param dpi      printer resolution in dots per inch
     * @param widthMm  printable width in millimetres
     * @param rotate   true turns the page a quarter turn
     * @param heightMm page length in millimetres
     */
    public static Bitmap create(Context context, float dpi, float widthMm, boolean rotate, float heightMm) {
        float dotsPerMm = dpi / 25.4f;
        int width = Math.round(widthMm * dotsPerMm);
        int height = Math.round(heightMm * dotsPerMm);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint line = new Paint();
        line.setColor(Color.BLACK);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2f);
        canvas.drawRect(1, 1, width - 2, height - 2, line);

        // Ruler: a tick every millimetre, longer every 5 and 10.
        line.setStrokeWidth(1f);
        for (int mm = 0; mm <= (int) widthMm; mm++) {
            float x = mm * dotsPerMm;
            float len = (mm % 10 == 0 ? 4f : mm % 5 == 0 ? 3f : 1.5f) * dotsPerMm;
            canvas.drawLine(x, 0, x, len, line);
        }

        // Grey-scale bar in ten steps.
        Paint fill = new Paint();
        float barTop = 10 * dotsPerMm, barHeight = 10 * dotsPerMm, step = width / 10f;
        for (int i = 0; i < 10; i++) {
            int g = 255 - i * 255 / 9;
            fill.setColor(Color.rgb(g, g, g));
            canvas.drawRect(i * step, barTop, (i + 1) * step, barTop + barHeight, fill);
        }

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(4 * dotsPerMm);
        canvas.drawText("Printer test", 4 * dotsPerMm, 30 * dotsPerMm, text);
        text.setTextSize(3 * dotsPerMm);
        canvas.drawText(Math.round(dpi) + " dpi, " + width + " dots", 4 * dotsPerMm, 36 * dotsPerMm, text);

        if (!rotate) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
