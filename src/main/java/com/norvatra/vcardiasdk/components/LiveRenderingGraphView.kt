/*
 * Plots live ECG leads on a SurfaceView as a sweeping trace fed from the shared pendingFrames
 * queue, where each entry holds one sample time of 12 lead values. A thread running run() takes 50
 * entries per pass into sampleBuffer and draws them as line segments onto a retained bitmap.
 * Background-coloured bars 100 samples ahead of the trace clear the previous sweep; the bitmap is
 * then copied to the surface, and passes are paced to about 100 ms. updateLayout, rerun on every
 * size change, derives column and row sizes, samples per sweep and gain from stored preferences
 * and BelravexManager, and picks either a 4 × 3 twelve-lead grid or three rows chosen by a lead
 * preference. In demo mode a recording from EcgDataReader refills the queue whenever it runs
 * short, and setting running to false ends the loop.
 */
package com.norvatra.vcardiasdk.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.content.res.ResourcesCompat
import com.norvatra.vcardiasdk.ui.acquisition.AcquisitionFragment
import app.core.EcgDataReader
import app.ecg.PrintSettings
import graph.LineSegment
import ecg.layout.DisplayLayout
import ecg.layout.Lead
import ecg.layout.TypeKey
import leads.LeadParser
import app.lifecycle.LifecycleApplication
import app.prefs2.PrintPreferences
import app.lead.selection.AppState
import app.belravex.ColorResources
import app.belravex.DimenResources
import app.belravex.FontResources
import app.belravex.BelravexManager
import java.util.LinkedList

open class LiveRenderingGraphView
    : SurfaceView, Runnable {
    // Loop condition for run(); @Volatile, so a false written by another thread is seen at the
    // render thread's next check and the loop ends after the pass in progress.
    @Volatile
    var running = false
    var renderThread: Thread? = null

    // Width in pixels of one lead column: (width - 128) / 4 in the standard layout, width - 64
    // otherwise.
    private var columnWidth = 0f
    // One third of the view height, so three lead rows fill it.
    private var rowHeight = 0f
    // Leads for the three rows of the non-standard layout, set by updateLayout from a preference;
    // run() reads the first three entries and uses each ordinal as a sampleBuffer index, so it
    // needs at least three leads with ordinals below 12.
    var leadList: ArrayList<Lead>? = null

    // Horizontal step per sample; equals columnWidth / windowLength, so one full sweep spans
    // exactly one column.
    private var pixelsPerSample = 0f
    // Vertical centre of a row measured from its top, and also the pixel distance a sample value
    // of 1.0 moves the trace at unit gain.
    private var baselineY = 0f
    // Amplitude scale is applied as value * gainNumerator / gainDenominator; both stay 0 until
    // updateLayout runs.
    private var gainNumerator: Int = 0
    private var gainDenominator: Int = 0

    // Fills the surface each pass and also colours gridPaint, so the sweep bars paint over old
    // trace pixels.
    private var backgroundColor: Int = 0
    // tracePaint draws in-range segments and also blits the bitmap; alertPaint draws segments with
    // an endpoint outside their row.
    private lateinit var tracePaint: Paint
    private lateinit var alertPaint: Paint
    private lateinit var gridPaint: Paint
    private lateinit var labelPaint: Paint
    private lateinit var surfaceHolder: SurfaceHolder

    // True selects the 4 × 3 twelve-lead grid; false selects three rows chosen by leadList.
    private var standardLayout = false
    // Samples per sweep; sampleIndex in run() wraps to 0 when it reaches this. It starts from
    // PrintSettings.getSampleIntervalMicros() and updateLayout resets it.
    private var windowLength = PrintSettings.getSampleIntervalMicros()
    // Recording replayed in demo mode; it is lateinit, so run() checks isInitialized before its
    // first refill.
    private lateinit  var cachedFrames: LinkedList<DoubleArray>

    companion object {
        // Frames consumed and segments drawn per pass; sampleBuffer rows hold one more entry so
        // each pass can start from the previous pass's last point.
        private const val SAMPLES_PER_FRAME = 50
        // Queue length kept when the backlog is trimmed at a sweep wrap while no demo is
        // running.
        private const val MAX_QUEUE_SIZE = 70
        // Multiplier on baselineY that sets how far the sweep bars reach above and below the
        // middle row.
        private const val DISPLAY_VOLTAGE_LIMIT = 3.2f

        // Shared by every instance. Each entry is read at indices 0..11. run() polls from the head
        // and, in demo mode, assigns a new list here, so a reference kept elsewhere to the old
        // list would no longer feed the view.
        @JvmField
        var pendingFrames: LinkedList<DoubleArray> = LinkedList()
    }

    // Single reusable segment returned by traceSegment; each call overwrites it, so a caller must
    // draw from it before calling again.
    private var currentSegment = LineSegment(0f,0f,0f,0f)

    // One row per lead: index 0 holds the point carried over from the previous pass and indices
    // 1..50 hold this pass's samples.
    private val sampleBuffer = Array(12) { DoubleArray(SAMPLES_PER_FRAME + 1) }

    // The only constructor takes attributes, so the view is built from layout XML or with explicit
    // attributes; paints are set here, while geometry waits for onSizeChanged.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    // Builds a sweep bar 100 samples ahead of the trace in column colIndex, wrapped modulo
    // windowLength; with windowLength 5000, stride 4950 places it at local index 50 of the next
    // sweep. With baselineY = rowHeight / 2 the bar runs from y = 3.1 × rowHeight up to -0.1 ×
    // rowHeight, covering all three rows, and endX lies one step right of startX.
    private fun gridSegment(colIndex: Int, colOffset: Int, stride: Int): LineSegment {
        val localIndex = (stride + 100) % windowLength
            val startX =
                colOffset + colIndex * columnWidth + localIndex * pixelsPerSample
            val verticalOffset = 1 * rowHeight
            val startY =
                baselineY + (baselineY * DISPLAY_VOLTAGE_LIMIT) + verticalOffset
            val endX = startX + pixelsPerSample
            val endY =
                baselineY - (baselineY * DISPLAY_VOLTAGE_LIMIT) + verticalOffset
        return LineSegment(startX, startY, endX, endY)
    }

    // Maps the step from sample sampleIndex % 50 to the next one into row rowIndex of column
    // columnIndex, with y = row top + baselineY - baselineY × value × gain, so positive values
    // rise. Example: rowHeight 200, gain 1/1, value 1.5 gives y = 100 - 150 = -50 relative to the
    // row top, so alert is set. The modulo relies on sampleIndex being a multiple of 50 at the
    // start of each pass.
    private fun traceSegment(columnIndex: Int, xOffset: Int, rowIndex: Int, sampleIndex: Int, ecgSamples: DoubleArray): LineSegment {
            val rowOffset = rowIndex * rowHeight
            val rowEnd = rowHeight * (rowIndex + 1)
            val startX = xOffset + columnIndex * columnWidth + sampleIndex * pixelsPerSample
            val endX = startX + pixelsPerSample
            val arrayIndex = sampleIndex % 50
            val startY = (baselineY - baselineY * ecgSamples[arrayIndex] * gainNumerator / gainDenominator).toFloat() + rowOffset
            val endY = (baselineY - baselineY * ecgSamples[arrayIndex + 1] * gainNumerator / gainDenominator).toFloat() + rowOffset
            // Set when either endpoint leaves the row band from rowOffset to rowEnd; run() then
            // draws the segment with alertPaint.
            val alert = startY > rowEnd || startY < rowOffset || endY > rowEnd || endY < rowOffset

        currentSegment.apply {
            this.startX = startX
            this.startY = startY
            this.endX = endX
            this.endY = endY
            this.alert = alert
        }
        return currentSegment
    }


    // Recomputes geometry and gain from the stored layout, paper speed and gain label. It reads
    // width and height, so at size zero the widths come out zero or negative until onSizeChanged
    // runs it again.
    fun updateLayout() {
        val displayLayoutType = AppState.DEFAULT_DISPLAY_LAYOUT
        var str = displayLayoutType.type.name
        PrintPreferences.prefs?.let {
            str = it.getString("display_layout_type", str)!!
        }
        // valueOf throws IllegalArgumentException when the stored string matches no DisplayLayout
        // name.
        val displayLayout: DisplayLayout = DisplayLayout.valueOf(str)
        // The standard grid is used only when the stored layout's key compares equal to the
        // default layout key.
        this.standardLayout = TypeKey.ImageTypeKey(displayLayout) == displayLayoutType
        val magnitudeF: Float
        if (standardLayout) {
            // Four columns share width - 128; run() offsets them by 24, 48, 72 and 96 pixels, so
            // the last column ends at width - 32.
            columnWidth = ( width - 128) / 4.0f
            // Paper-speed ordinals 0 to 2 pick a value and any other ordinal throws; magnitudeF
            // cancels out of pixelsPerSample below.
            val systemLengthMicrosF = when (PrintSettings.toSpeedRate(BelravexManager.paperSpeed.label).ordinal) {
                0 -> 12500
                1 -> 2500
                2 -> 1250
                else -> throw NoWhenBranchMatchedException()
            }
            magnitudeF = systemLengthMicrosF.toFloat()
            // In this branch windowLength comes from PrintSettings instead of the per-speed table
            // used in the other branch.
            windowLength = PrintSettings.getSampleIntervalMicros()
        } else {
            var leads = AppState.DEFAULT_LEADS_3X1.joinToString(",")
            PrintPreferences.prefs?.getString("display_leads_3x1", leads)?.let {
                leads = it
            }
            leadList = LeadParser.parse(leads)
            // A single column that starts at x = 24 and ends at width - 40.
            columnWidth = (width - 64).toFloat()
            magnitudeF = when (PrintSettings.toSpeedRate(BelravexManager.paperSpeed.label).ordinal) {
                0 -> 50000.toFloat()
                1 -> 10000.toFloat()
                2 -> 5000.toFloat()
                else -> throw NoWhenBranchMatchedException()
            }
            // Example: ordinal 1 gives 5000 samples per sweep; with width 1080, columnWidth is
            // 1016, so pixelsPerSample = 1016 / 5000 ≈ 0.203.
            windowLength = when (PrintSettings.toSpeedRate(BelravexManager.paperSpeed.label).ordinal) {
                0 -> 25000
                1 -> 5000
                2 -> 2500
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // Integer division: a height of 601 gives a rowHeight of 200.
        rowHeight = (height / 3).toFloat()
        // magnitudeF cancels, leaving columnWidth / windowLength up to float rounding.
        pixelsPerSample = magnitudeF / windowLength * (columnWidth / magnitudeF)
        baselineY = rowHeight / 2.0f

        val str2: String = BelravexManager.gain.label
        // Unrecognised gain labels fall back to RATE10MM.
        val gainSetting = when (str2) {
            "20 mm/mV" -> PrintSettings.GainSetting.RATE20MM
            "5 mm/mV" -> PrintSettings.GainSetting.RATE5MM
            "10 mm/mV" -> PrintSettings.GainSetting.RATE10MM
            else -> PrintSettings.GainSetting.RATE10MM
        }
        // (denominator, numerator) of the amplitude scale for the selected gain
        val pair = when (gainSetting.ordinal) {
            // The branch is chosen by enum ordinal, giving scales 1/2, 1 and 2 for ordinals 0, 1
            // and 2; an ordinal beyond 2 throws.
            0 -> Pair(2, 1)
            1 -> Pair(1, 1)
            2 -> Pair(1, 2)
            else -> throw NoWhenBranchMatchedException()
        }
        gainDenominator = pair.first
        gainNumerator = pair.second
    }

    // Prepares the four paints and the background colour from Belravex resources; geometry is left
    // to updateLayout.
    private fun initialize(context: Context) {
        surfaceHolder = holder
        backgroundColor = context.resources.getColor(ColorResources.graphBackground)
        tracePaint = Paint()
        tracePaint.color = context.resources.getColor(ColorResources.graphTrace)
        tracePaint.style = Paint.Style.FILL_AND_STROKE
        tracePaint.strokeJoin = Paint.Join.ROUND
        tracePaint.isAntiAlias = true
        tracePaint.strokeWidth = context.resources.getDimension(DimenResources.traceStrokeWidth)
        labelPaint = Paint()
        labelPaint.color = context.resources.getColor(ColorResources.graphLabel)
        labelPaint.typeface = ResourcesCompat.getFont(context, FontResources.labelFont)
        labelPaint.textSize =
            context.resources.getDimensionPixelSize(DimenResources.labelTextSize).toFloat()
        labelPaint.isAntiAlias = true
        labelPaint.strokeWidth = 1f
        alertPaint = Paint()
        alertPaint.color = context.resources.getColor(ColorResources.graphAlert)
        alertPaint.style = Paint.Style.FILL_AND_STROKE
        alertPaint.strokeJoin = Paint.Join.ROUND
        alertPaint.isAntiAlias = true
        alertPaint.strokeWidth = 1f

        gridPaint = Paint()
        // The background colour lets the sweep bars overwrite old trace pixels on the retained
        // bitmap.
        gridPaint.color = backgroundColor
        gridPaint.style = Paint.Style.FILL_AND_STROKE
        gridPaint.strokeJoin = Paint.Join.ROUND
        gridPaint.isAntiAlias = true
        gridPaint.strokeWidth = 1f

        // Loaded here only while the demo runs; otherwise run() loads it the first time it needs
        // to refill.
        if (LifecycleApplication.isDemoRunning)
            cachedFrames = EcgDataReader(context).readSamples()
    }

    // Declared final, so every size change, including the first one after layout, reruns
    // updateLayout.
    final override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        updateLayout()
    }

    // Render loop meant for its own thread; each pass that has enough frames draws 50 samples and
    // posts the surface. Only a false running ends it; an InterruptedException during the pacing
    // sleep is printed and the loop continues.
    final override fun run() {
        // Start time of the current sweep, reset at each wrap.
        var totalHandlePendingFrameTime = System.currentTimeMillis()
        // Horizontal position within the sweep, in samples; it advances by 50 per drawn pass.
        var sampleIndex = 0
        // Reset after each pacing sleep, so the next measured time includes any passes skipped
        // while waiting for data.
        var frameProcessStartTime = System.currentTimeMillis()

        var canvasBitmap : Bitmap? = null
        var canvasDraw : Canvas? = null

        while (running) {
            // Until the view has a size, nothing is drawn and no frames are consumed.
            if (width != 0 && height != 0) {

                // Created at the first non-zero size and again whenever the size changes. The trace
                // accumulates on it across passes, and only the background-coloured sweep bars clear it.
                if (canvasBitmap == null || canvasBitmap.width != width || canvasBitmap.height != height) {
                    canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    canvasDraw = Canvas(canvasBitmap)
                }
                // When frames run short, and while the demo runs with capture not finished,
                // the queue is replaced by a copy of cachedFrames so the cached recording replays.
                // The few frames still queued are dropped.
                if (pendingFrames.size < SAMPLES_PER_FRAME + 1) {
                    if (LifecycleApplication.isDemoRunning && !AcquisitionFragment.ecgCaptureDone) {
                        if (!this::cachedFrames.isInitialized)
                            cachedFrames = EcgDataReader(context).readSamples()
                        pendingFrames = LinkedList(cachedFrames)
                    }
                    // Outside demo mode the loop returns at once and checks again until a producer
                    // adds frames.
                    continue
                }

                // Frames stay queued while the surface is invalid.
                if (!surfaceHolder.surface.isValid) {
                    continue
                }
                // The canvas stays locked through the drawing and the pacing sleep below and is
                // posted only at the end of the pass.
                val canvas = surfaceHolder.lockCanvas()
                canvas.save()
                // Clears the surface; the retained bitmap drawn later supplies the accumulated
                // trace.
                canvas.drawColor(backgroundColor)

                // Checked before drawing, so a pass that reaches windowLength still draws in full
                // and the wrap happens on the next pass.
                if (sampleIndex >= windowLength) {
                    sampleIndex = 0
                    // Wall time of the sweep just finished.
                    val elapsedMillis = System.currentTimeMillis() - totalHandlePendingFrameTime
                    val debugMessage =
                        "Length: $windowLength, , Pending buffer size: ${pendingFrames.size}, Timetaken: $elapsedMillis"
                    totalHandlePendingFrameTime = System.currentTimeMillis()
                    // While no demo runs, the oldest frames are dropped from the head
                    // down to 70. Example: with 120 queued, 50 are removed.
                    if (!LifecycleApplication.isDemoRunning && pendingFrames.size > MAX_QUEUE_SIZE) {
                        val deleteCount = pendingFrames.size - MAX_QUEUE_SIZE
                        val removedFramesMessage = "REMOVED FRAMES: $deleteCount"
                        var ecgFramesLength = pendingFrames.size
                        while (ecgFramesLength > MAX_QUEUE_SIZE) {
                            pendingFrames.poll()
                            ecgFramesLength--
                        }
                    }
                }
                // End of this pass's range; it can exceed windowLength when windowLength is not a
                // multiple of 50.
                var maxSampleIndex = sampleIndex + SAMPLES_PER_FRAME
                // Carry the last sample of the previous frame over as the first point of this one
                sampleBuffer[0][0] = sampleBuffer[0][SAMPLES_PER_FRAME]
                sampleBuffer[1][0] = sampleBuffer[1][SAMPLES_PER_FRAME]
                sampleBuffer[2][0] = sampleBuffer[2][SAMPLES_PER_FRAME]
                sampleBuffer[3][0] = sampleBuffer[3][SAMPLES_PER_FRAME]
                sampleBuffer[4][0] = sampleBuffer[4][SAMPLES_PER_FRAME]
                sampleBuffer[5][0] = sampleBuffer[5][SAMPLES_PER_FRAME]
                sampleBuffer[6][0] = sampleBuffer[6][SAMPLES_PER_FRAME]
                sampleBuffer[7][0] = sampleBuffer[7][SAMPLES_PER_FRAME]
                sampleBuffer[8][0] = sampleBuffer[8][SAMPLES_PER_FRAME]
                sampleBuffer[9][0] = sampleBuffer[9][SAMPLES_PER_FRAME]
                sampleBuffer[10][0] = sampleBuffer[10][SAMPLES_PER_FRAME]
                sampleBuffer[11][0] = sampleBuffer[11][SAMPLES_PER_FRAME]

                // Fills indices 1..50 in queue order; a null poll is replaced by 12 zeros, which
                // draw a flat line at the row centre.
                for (i in 1..SAMPLES_PER_FRAME) {
                    val summarizedSamples = pendingFrames.poll() ?: DoubleArray(12)
                    sampleBuffer[0][i] = summarizedSamples[0]
                    sampleBuffer[1][i] = summarizedSamples[1]
                    sampleBuffer[2][i] = summarizedSamples[2]
                    sampleBuffer[3][i] = summarizedSamples[3]
                    sampleBuffer[4][i] = summarizedSamples[4]
                    sampleBuffer[5][i] = summarizedSamples[5]
                    sampleBuffer[6][i] = summarizedSamples[6]
                    sampleBuffer[7][i] = summarizedSamples[7]
                    sampleBuffer[8][i] = summarizedSamples[8]
                    sampleBuffer[9][i] = summarizedSamples[9]
                    sampleBuffer[10][i] = summarizedSamples[10]
                    sampleBuffer[11][i] = summarizedSamples[11]
                }
                // canvasDraw is assigned together with canvasBitmap, so this block runs whenever
                // the bitmap exists.
                canvasDraw?.apply {
                    while (sampleIndex < maxSampleIndex) {
                        // Grid lines
                        var gridLine = gridSegment( 0, 24, sampleIndex)
                        drawLine(
                            gridLine.startX, gridLine.startY,
                            gridLine.endX, gridLine.endY, gridPaint
                        )
                        // The same bar for columns 1 to 3; each column's offset is 24 pixels more,
                        // matching the xOffset that traceSegment receives for that column.
                        gridLine = gridSegment( 1, 48, sampleIndex)
                        drawLine(
                            gridLine.startX, gridLine.startY,
                            gridLine.endX, gridLine.endY, gridPaint
                        )
                        gridLine = gridSegment( 2, 72, sampleIndex)
                        drawLine(
                            gridLine.startX, gridLine.startY,
                            gridLine.endX, gridLine.endY, gridPaint
                        )
                        gridLine = gridSegment( 3, 96, sampleIndex)
                        drawLine(
                            gridLine.startX, gridLine.startY,
                            gridLine.endX, gridLine.endY, gridPaint
                        )

                        // On a pass that overshoots the window, trace segments past its end are
                        // skipped, while the sweep bars above keep advancing through their modulo.
                        if (sampleIndex < windowLength) {
                            // Twelve leads in 4 columns × 3 rows: column c, row r reads
                            // sampleBuffer[3c + r] with an x offset of 24 × (c + 1).
                            if (standardLayout) {
                                // Each drawLine reads line before the next traceSegment call
                                // overwrites the shared segment.
                                var line = traceSegment( 0, 24, 0, sampleIndex, sampleBuffer[0])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 0, 24, 1, sampleIndex, sampleBuffer[1])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 0, 24, 2, sampleIndex, sampleBuffer[2])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 1, 48, 0, sampleIndex, sampleBuffer[3])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 1, 48, 1, sampleIndex, sampleBuffer[4])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 1, 48, 2, sampleIndex, sampleBuffer[5])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 2, 72, 0, sampleIndex, sampleBuffer[6])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 2, 72, 1, sampleIndex, sampleBuffer[7])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 2, 72, 2, sampleIndex, sampleBuffer[8])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 3, 96, 0, sampleIndex, sampleBuffer[9])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 3, 96, 1, sampleIndex, sampleBuffer[10])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                                line = traceSegment( 3, 96, 2, sampleIndex, sampleBuffer[11])
                                drawLine(
                                    line.startX, line.startY,
                                    line.endX, line.endY,
                                    if (line.alert) alertPaint else tracePaint
                                )
                            } else {
                                // Three rows in one column; each row draws the sampleBuffer entry
                                // at its lead's ordinal.
                                leadList?.let {
                                    var line = traceSegment( 0, 24, 0, sampleIndex, sampleBuffer[it[0].ordinal])
                                    drawLine(
                                        line.startX, line.startY,
                                        line.endX, line.endY,
                                        if (line.alert) alertPaint else tracePaint
                                    )
                                    line = traceSegment( 0, 24, 1, sampleIndex, sampleBuffer[it[1].ordinal])
                                    drawLine(
                                        line.startX, line.startY,
                                        line.endX, line.endY,
                                        if (line.alert) alertPaint else tracePaint
                                    )
                                    line = traceSegment( 0, 24, 2, sampleIndex, sampleBuffer[it[2].ordinal])
                                    drawLine(
                                        line.startX, line.startY,
                                        line.endX, line.endY,
                                        if (line.alert) alertPaint else tracePaint
                                    )
                                }
                            }
                        }
                        sampleIndex++
                    }

                    // Labels are drawn onto the bitmap again on every pass because the sweep bars
                    // pass over them.
                    if (standardLayout) {
                        // Label x is 20 + 24c + c × columnWidth, 4 pixels left of that column's
                        // trace start; y = r × rowHeight + baselineY × (1 - 1/1.8), so rowHeight
                        // 200 puts the row 0 text at y ≈ 44.4.
                        drawText(
                            "I",
                            20.0f + (columnWidth * 0),
                            (rowHeight * 0) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "aVR",
                            columnWidth * 1.0f + 20.0f + 24.0f,
                            (rowHeight * 0) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "V1",
                            columnWidth * 2.0f + 20.0f + 48.0f,
                            (rowHeight * 0) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "V4",
                            columnWidth * 3.0f + 20.0f + 72.0f,
                            (rowHeight * 0) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "I I",
                            20.0f + (columnWidth * 0),
                            (rowHeight * 1) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "aVL",
                            columnWidth * 1.0f + 20.0f + 24.0f,
                            (rowHeight * 1) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "V2",
                            columnWidth * 2.0f + 20.0f + 48.0f,
                            (rowHeight * 1) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "V5",
                            columnWidth * 3.0f + 20.0f + 72.0f,
                            (rowHeight * 1) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "I I I",
                            20.0f + (columnWidth * 0),
                            (rowHeight * 2) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "aVF",
                            columnWidth * 1.0f + 20.0f + 24.0f,
                            (rowHeight * 2) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "V3",
                            columnWidth * 2.0f + 20.0f + 48.0f,
                            (rowHeight * 2) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                        drawText(
                            "V6",
                            columnWidth * 3.0f + 20.0f + 72.0f,
                            (rowHeight * 2) + baselineY - (baselineY / 1.8f),
                            labelPaint
                        )
                    } else {
                        // Labels come from leadList in the same order as its traces.
                        leadList?.let {
                            drawText(
                                it[0].label,
                                20.0f + (columnWidth * 0),
                                (rowHeight * 0) + baselineY - (baselineY / 1.8f),
                                labelPaint
                            )
                            drawText(
                                it[1].label,
                                20.0f + (columnWidth * 0),
                                (rowHeight * 1) + baselineY - (baselineY / 1.8f),
                                labelPaint
                            )
                            drawText(
                                it[2].label,
                                20.0f + (columnWidth * 0),
                                (rowHeight * 2) + baselineY - (baselineY / 1.8f),
                                labelPaint
                            )
                        }
                    }
                }
                // Copies the whole accumulated bitmap onto the cleared surface.
                canvas.drawBitmap(canvasBitmap, 0f, 0f, tracePaint)

                // Time since the previous reset, including any waits and skipped passes.
                val frameProcessTime = (System.currentTimeMillis() - frameProcessStartTime).toInt()
                // Paces passes to about 100 ms: a 30 ms pass sleeps 70 ms, so while data is
                // available about 50 frames are shown per 100 ms; a pass of 100 ms or more does
                // not sleep.
                if (frameProcessTime < 100) {
                    try {
                        Thread.sleep((100L - frameProcessTime))
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                frameProcessStartTime = System.currentTimeMillis()

                // Restores the state saved after locking before the frame is posted.
                canvas.restore()
                surfaceHolder.unlockCanvasAndPost(canvas)
            }
        }
    }
}
