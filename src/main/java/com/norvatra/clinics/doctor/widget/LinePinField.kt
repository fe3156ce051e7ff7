/*
 * Draws a PIN entry field as a row of underlines, one per field, with each entered character
 * centred above its line. The class extends PinField and reuses its field sizing, paints, text and
 * transformation. It adds only a bottom text padding, read from XML or set in code, which lifts
 * the characters and the cursor above the lines.
 */
package com.norvatra.clinics.doctor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.poovam.pinedittextfield.PinField
import com.norvatra.clinics.doctor.utils.Utils
import app.resources.StyleableIds

class LinePinField(context: Context, attrs: AttributeSet) : PinField(context, attrs) {

    /**
     * Holds the padding in pixels as returned by getDimension, and defaults to 0.
     */
    private var bottomTextPadding = 0f
    private val highlightOffset = Utils.dpToPx(2f)
    private val cursorWidth = Utils.dpToPx(5f)

    init {
        loadAttributes(attrs)
    }

    private fun loadAttributes(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableIds.LinePinField,0,0)
        try {
            // Index 0 is the first attribute of the LinePinField styleable, and the current value
            // of 0 is kept when that attribute is not set.
            bottomTextPadding = typedArray.getDimension(0, bottomTextPadding)

        } finally {
            typedArray.recycle()
        }
    }
    /**
     * Gets and sets the stored padding as is, with no unit conversion and no redraw.
     */
    var bottomTextPaddingDp:Float
    get() =  bottomTextPadding
    set(value) {
        bottomTextPadding = value
    }

    override fun onDraw(canvas: Canvas) {
        for (count in 0 until getNumberOfFields()) {
            val left = count * getSingleFieldWidth()
            // A spacing of -1 means unset, so PinField's default spacing is used instead, and half
            // of the spacing is trimmed from each end of the line.
            val inBetweenSpace = if (getDistanceInBetween() != -1f)
                getDistanceInBetween()
            else getDefaultDistanceInBetween()

            val leftLineStartX = left + inBetweenSpace / 2f
            val rightLineEndX = left + getSingleFieldWidth() - inBetweenSpace / 2f
            // Puts the underline at the view height minus the Y padding; this local variable
            // shadows the view's height property.
            val height = height.toFloat() - getYPadding()
            // For example, with a field width of 100 and a spacing of 20, field 1 draws from 110
            // to 190, so middle is 150.
            val middle = (rightLineEndX - leftLineStartX) / 2f + leftLineStartX
            // Places the text baseline above the line by the line thickness, a quarter of the text
            // size and the bottom padding.
            val textYPos = height - getLineThickness() - getTextPaint().textSize / 4 - bottomTextPadding
            val textToDisplayCharArray =
                getTransformationMethod()?.getTransformation(getText(), this)
            // Fall back to the raw text when there is no transformed character
            val charToDraw = textToDisplayCharArray?.getOrNull(count)
                ?: getText()!!.getOrNull(count)

            // Draw a single line
            canvas.drawLine(
                leftLineStartX,
                height,
                rightLineEndX,
                height,
                if (shouldHighlightAllFields() && hasFocus()) getHighlightPaint() else getFieldPaint()
            )

            charToDraw?.let {
                canvas.drawText(charToDraw.toString(), middle, textYPos, getTextPaint())
            }

            // Draw cursor
            if (hasFocus() && count == (getText()?.length ?: 0) && shouldDrawCursor()) {
                // The cursor appears only in the first empty field, where count equals the text
                // length. It is raised by a fixed 2 dp offset, the highlight thickness and the
                // bottom padding.
                drawCursor(
                    canvas, middle, height - highlightOffset - getHighLightThickness() - bottomTextPadding,
                    cursorWidth, getHighlightPaint()
                )
            }

            // Draw the filled-in line
            highlightIfFilled(count, getText()?.length, {
                // Redraws the same underline with the highlight paint over the plain one whenever
                // highlightIfFilled runs this block for the field.
                canvas.drawLine(
                    leftLineStartX, height,
                    rightLineEndX, height, getHighlightPaint()
                )
            })
        }
        // Draw hint if we should
        if (shouldShowHint()) {
            // Centres the hint on the whole view, not on any single field.
            getHintPaint().textAlign = Paint.Align.CENTER
            canvas.drawText(
                getHint().toString(), (getWidth() / 2).toFloat(), (getHeight() / 2).toFloat(),
                getHintPaint()
            )
        }
    }
}
