package utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.view.View
import app.ecg2.EcgGraphView

object BitmapUtils {
    /**
     * Draws a view into a bitmap of its own size, tagged with the printer's dots per inch and
     * turned by rotation degrees. An EcgGraphView is laid out at its sheet size.
     */
    fun createBitmapFrom(view: View, dpi: Int, rotation: Float): Bitmap {
        val width: Int
        val height: Int
        if (view is EcgGraphView) {
            width = Math.ceil(view.imageWidth.toDouble()).toInt()
            height = view.imageHeight
        } else {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            width = view.measuredWidth
            height = view.measuredHeight
        }
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        val turned = if (rotation != 0f) {
            Bitmap.createBitmap(bitmap, 0, 0, width, height, Matrix().apply { postRotate(rotation) }, true)
        } else bitmap
        turned.density = dpi
        return turned
    }
}
