package ecg.layout

import kotlin.math.abs
import kotlin.math.ceil

class EcgLayout(
    val dpi: Float,
    val lengthMm: Float,
    val speedOverride: Float?,
    val layoutType: LayoutType,
    val leadsToDraw: Array<Lead>,
    val longLeadName: Lead,
    val gain: Int,
    val leadNameConfig: LeadNameConfig,
    spacingInput: Float?,
    val autoWidth: Boolean,
    scaleXInput: Float,
    scaleYInput: Float,
    @JvmField val showGrid: Boolean,
    val inverted: Boolean,
    val measurementConfig: ColorStyle,
    val showMeasurements: Boolean,
    val showLabels: Boolean,
    val headerFooterConfig: HeaderFooterConfig,
    offsetYEnabled: Boolean,
    val separatorType: DashStyle,
    val hasSeparator: Boolean
) {
    companion object {
        val STANDARD_LEADS = arrayOf(
            Lead.I,
            Lead.II,
            Lead.III,
            Lead.AVR,
            Lead.AVL,
            Lead.AVF,
            Lead.V1,
            Lead.V2,
            Lead.V3,
            Lead.V4,
            Lead.V5,
            Lead.V6
        )
    }

    /**
     * gridStart multiplies this by boxSize, so the grid starts at zero unless inverted.
     */
    val gravityFlags: Int = if (inverted) {
        17
    } else {
        0
    }
    val gainScale = gain / 500f
    /**
     * Only the magnitude of the scale inputs affects sizes; a negative scale never mirrors
     * anything here.
     */
    val scaleX = abs(scaleXInput)
    @JvmField
    val scaleY = abs(scaleYInput)
    /**
     * Only a horizontal header/footer reserves space, e.g. 3 units at scaleX 1.
     */
    val headerSpacing = if (headerFooterConfig.headerFooterPosition == HeaderFooterPosition.HORIZONTAL) {
        2f + scaleX
    } else {
        0f
    }
    val spacingMm: Float = (spacingInput ?: 0f) * scaleX

    /*
     * Paper speed. If speedOverride is set, it is capped at gain / 500;
     * otherwise a default per layout type is used.
     */
    val paperSpeed: Float
        get() = speedOverride?.let {
            if (it > gainScale) gainScale else it
        } ?: when (layoutType) {
            LayoutType.T3x4_1,
            LayoutType.T3x4,
            -> 2.4f

            LayoutType.T6x2,
            -> 4.8f

            LayoutType.T3x1,
            LayoutType.T12x1,
            -> 9.6f
        }

    val paperSpeedScaled: Float
        get() = paperSpeed * 1000
    val halfSpeed: Int
        get() = (paperSpeedScaled / 2).toInt()
    /**
     * Rounds up to whole pixels, e.g. 100 mm at 300 dpi gives 1182.
     */
    val lengthPx: Int
        get() = ceil((lengthMm / 25.4f) * dpi).toInt()

    // Automatically derive spacing (in mm) if not manually set.
    fun computeAutoWidth(): Float {
        val speed = paperSpeed
        // Every default speed yields the same strip: 2.4 gives 60 boxes × 4 = 240, 4.8 gives 120 ×
        // 2 = 240, 9.6 gives 48 × 5 = 240, then times scaleX.
        val (boxes, duration) = when (layoutType) {
            LayoutType.T3x4_1,
            LayoutType.T3x4,
            -> (speed / 0.2f) * 5 to 4f

            LayoutType.T6x2,
            -> (speed / 0.2f) * 5 to 2f

            LayoutType.T12x1,
            LayoutType.T3x1,
            -> (speed / 0.2f) to 5f
        }
        return boxes * duration * scaleX
    }

    fun computeWidth(): Float {
        // Manual spacing wins only when non-zero and autoWidth is off; 240 mm at 300 dpi becomes
        // ceil(2834.6) = 2835 pixels.
        val computedWidth = spacingMm.takeIf { it != 0f && !autoWidth } ?: computeAutoWidth()
        return ceil(computedWidth / 25.4 * dpi.toDouble()).toFloat()
    }

    // Compute the segment (or lead “band”) width.
    fun computeSegmentWidth(): Float {
        val totalWidth = spacingMm.takeIf { it != 0f && !autoWidth } ?: computeAutoWidth()
        return totalWidth / 5f
    }

    fun computeGridHeight(): Float {
        val segmentWidth = computeSegmentWidth()
        return when (layoutType) {
            LayoutType.T12x1,
            LayoutType.T3x1,
            -> segmentWidth

            LayoutType.T6x2,
            -> segmentWidth / 2f

            LayoutType.T3x4,
            LayoutType.T3x4_1,
            -> segmentWidth / 4f
        }
    }

    val leadRowCount: Int
        get() = when (layoutType) {
            LayoutType.T12x1,
            -> 12

            LayoutType.T6x2,
            -> 6

            LayoutType.T3x4,
            LayoutType.T3x4_1,
            -> 3

            // Only this layout follows leadsToDraw; the others keep fixed row counts.
            LayoutType.T3x1 -> leadsToDraw.size
        }

    val widthBoxes: Int
        get() = (lengthMm / 5f).toInt()
    /**
     * Properties initialize in declaration order, so this must stay below spacingMm, scaleX and
     * gainScale. Example: 2835 / 48 ≈ 59.06.
     */
    val boxSize = computeWidth() / computeSegmentWidth()

    // Grid height scaled by the box size.
    val gridHeight = computeGridHeight() * boxSize
    /**
     * This reduces to gridHeight / halfSpeed; at speed 2.4 it divides by 1200.
     */
    val timeScale: Float = (gridHeight / paperSpeedScaled) * (paperSpeedScaled / halfSpeed)

    val majorBoxSize = boxSize / 0.5f
    val lengthBoxes = lengthPx / boxSize
    val minorBoxSize = boxSize / 5
    val fullWidthPx = lengthPx / minorBoxSize
    val gridStart = (gravityFlags * boxSize).toInt()
    val headerOffsetPx = (boxSize * headerSpacing).toInt()
    /**
     * Columns across the chart: four for 3x4 and 3x4+1, two for 6x2, one for 3x1 and 12x1.
     */
    val columns: Int
        get() = when (layoutType) {
            LayoutType.T3x4, LayoutType.T3x4_1 -> 4
            LayoutType.T6x2 -> 2
            LayoutType.T3x1, LayoutType.T12x1 -> 1
        }
    /**
     * Boxes per column; EcgGraphView starts column c at c times this, past the left margin.
     */
    val contentWidth = computeSegmentWidth() / columns
    /**
     * When enabled, the content moves up by two minor boxes.
     */
    val offsetY: Float = if (offsetYEnabled) {
        -2 * minorBoxSize
    } else {
        0f
    }

    // What EcgGraphView reads. Sizes are in pixels unless named boxes; one box is 5 mm, 0.2 s
    // at 25 mm/s, and one thin box 1 mm.
    @JvmField val layout: LayoutType = layoutType
    @JvmField val leads: Array<Lead> = leadsToDraw
    val longLead: Lead = longLeadName
    @JvmField val totalSamples: Int = gain
    val dataSize: Int = gain
    @JvmField val colorStyle: ColorStyle = measurementConfig
    @JvmField val info: HeaderFooterConfig = headerFooterConfig
    @JvmField val leadName: LeadNameConfig = leadNameConfig
    @JvmField val separatorStyle: DashStyle = separatorType
    /** Thicker strokes, for the thermal printer. */
    @JvmField val isHospital: Boolean = inverted
    @JvmField val showInfo: Boolean = showLabels
    @JvmField val showLegend: Boolean = showMeasurements
    @JvmField val showFooter: Boolean = true
    @JvmField val verticalOffset: Float = offsetY
    /** Room for the calibration pulse left of the traces. */
    @JvmField val leftMarginBoxes: Float = 3f
    val leftBoxes: Float = leftMarginBoxes
    val rightBoxes: Float = 1f
    /** The calibration pulse is one box (0.2 s) wide. */
    @JvmField val calibrationWidth: Float = 1f
    @JvmField val leadNameOffset: Float = minorBoxSize * 2
    val thinGridSize: Float = minorBoxSize
    val horizontalBoxes: Float = computeSegmentWidth()
    val chartWidth: Float = horizontalBoxes * boxSize
    val leftMarginWidth: Float = leftBoxes * boxSize
    val rightMarginWidth: Float = rightBoxes * boxSize
    val imageHeight: Int = lengthPx
    val verticalBoxes: Int = (lengthPx / boxSize).toInt()
    val verticalGridBoxes: Float = ceil(lengthPx / boxSize)
    val thinVerticalGridLines: Float = (leftMarginWidth + chartWidth + rightMarginWidth) / minorBoxSize
    val thinHorizontalGridLines: Float = lengthPx / minorBoxSize
    val columnWidth: Float = chartWidth / columns
    val rows: Int = leadRowCount
    val lengthSec: Float = paperSpeed
    val lengthMillis: Int = paperSpeedScaled.toInt()
    /** Samples per column at 500 samples a second. */
    val dataPoints: Int = (paperSpeed * 500).toInt()
    val pixelDiffWidth: Float = columnWidth / dataPoints
    /** 10 mm per mV, two boxes; the gain is applied through amplitudeScale. */
    val pixelDiffHeight: Float = 2 * boxSize
    val amplitudeScale: Float = scaleY
}
