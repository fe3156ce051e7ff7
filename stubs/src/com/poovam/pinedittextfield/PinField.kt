// Stand-in for com.poovam.pinedittextfield.PinField of the "pinedittextfield" library, which the
// registry does not serve: an EditText of a fixed number of single-character fields whose look a
// subclass draws. Only the members LinePinField calls.
package com.poovam.pinedittextfield

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class PinField(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private val density = context.resources.displayMetrics.density
    /**
     * The field count is fixed at four, and spacing and thicknesses are fixed too. The noOfFields,
     * distanceInBetween and lineThickness XML attributes that the library reads are ignored.
     */
    private var numberOfFields = 4
    private var distanceInBetween = -1f
    private var lineThickness = 1f * density
    private var highLightThickness = 2f * density

    private val fieldPaint = Paint().apply { color = Color.GRAY; strokeWidth = lineThickness }
    private val highlightPaint = Paint().apply { color = Color.BLUE; strokeWidth = highLightThickness }
    private val textPaint = Paint().apply {
        color = Color.BLACK; textSize = 20f * density; textAlign = Paint.Align.CENTER
    }
    private val hintPaint = Paint().apply { color = Color.LTGRAY; textSize = 16f * density }

    init {
        filters = arrayOf(InputFilter.LengthFilter(numberOfFields))
        isCursorVisible = false
        background = null
    }

    fun getNumberOfFields(): Int = numberOfFields

    fun getSingleFieldWidth(): Int = if (numberOfFields == 0) 0 else width / numberOfFields

    fun getDistanceInBetween(): Float = distanceInBetween

    fun getDefaultDistanceInBetween(): Float = getSingleFieldWidth() / 4f

    fun getYPadding(): Float = paddingBottom.toFloat()

    fun getLineThickness(): Float = lineThickness

    fun getHighLightThickness(): Float = highLightThickness

    fun getTextPaint(): Paint = textPaint

    fun getFieldPaint(): Paint = fieldPaint

    fun getHighlightPaint(): Paint = highlightPaint

    fun getHintPaint(): Paint = hintPaint

    /**
     * These answers are fixed, whereas the library takes them from its highlightType and
     * isCursorEnabled attributes.
     */
    fun shouldHighlightAllFields(): Boolean = false

    fun shouldDrawCursor(): Boolean = true

    fun shouldShowHint(): Boolean = text.isNullOrEmpty() && !hint.isNullOrEmpty()

    fun drawCursor(canvas: Canvas, x: Float, y: Float, length: Float, paint: Paint) {
        canvas.drawLine(x, y - length, x, y, paint)
    }

    /** Runs the given drawing when the field at index is already filled. */
    fun highlightIfFilled(index: Int, textLength: Int?, highlight: () -> Unit) {
        if (textLength != null && index < textLength) highlight()
    }
}
