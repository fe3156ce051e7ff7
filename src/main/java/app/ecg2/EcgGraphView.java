/*
 * Renders a complete ECG printout inside a single Android View: a white page, an optional
 * two-weight grid, header text, a legend row, a footer with a calibration pulse and notes, lead
 * separators with names, and one polyline per lead. The constructor copies page geometry from the
 * EcgLayout into final fields, styles the paints through initPaints and prepares a scaled logo, so
 * most of onDraw works from stored values. onDraw paints its layers in a fixed order, each gated
 * by a flag on config. It then fills leadOffsets with per-lead medians that pull every trace
 * toward its row baseline. The sample array is offset by one: leadOffsets[i] always belongs to
 * samples[i + 1].
 */
package app.ecg2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.belravex.AppResources;
import app.belravex.FontResources;
import app.belravex.StringRes;

import kotlin.NoWhenBranchMatchedException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import ecg.layout.ColorStyle;
import ecg.layout.DashStyle;
import ecg.layout.EcgLayout;
import ecg.layout.HeaderFooterConfig;
import ecg.layout.HeaderFooterPosition;
import ecg.layout.Lead;
import ecg.layout.LeadNameConfig;
import ecg.layout.LayoutType;

/**
 * Paints and dimensions are set once in the constructor; leadOffsets and the text sizes of several
 * paints change during each onDraw.
 */
public final class EcgGraphView extends View {

    /**
     * Starts as the decoded resource and is replaced in the constructor by a copy scaled to
     * logoWidth by logoHeight; only the vertical footer draws it.
     */
    public Bitmap logoBitmap;
    /**
     * Seven major boxes plus thinGridSize / 1.3, truncated to int: with boxSize 20 and
     * thinGridSize 4 that is 140 + 3.08, so 143 pixels.
     */
    public final int logoWidth;
    /**
     * Derived from logoWidth with the decoded bitmap's height-to-width ratio, so the logo keeps
     * its proportions; a 400 by 100 source at width 143 gives 35.75, truncated to 35.
     */
    public final int logoHeight;
    /**
     * Stroke for the ECG polylines; 2.5 wide when config.isHospital is set, otherwise 2.0.
     */
    public final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for the calibration pulses and lead separators; created with anti-aliasing, which
     * initPaints then switches off.
     */
    public final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Major grid lines, one per box; drawn after the minor lines so they sit on top where both
     * meet.
     */
    public final Paint majorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Minor grid lines spaced thinGridSize apart.
     */
    public final Paint minorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text paint for the two technical notes in the vertical footer; its size is set to 36 on
     * every draw.
     */
    public final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text paint for the bottom notes of the vertical footer; its size is set to 18 on every draw.
     */
    public final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Lead names; colour, typeface and size come from config.leadName.
     */
    public final Paint leadLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the year note of the vertical footer.
     */
    public final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the legend and the horizontal footer; onDraw shrinks it to 20 for the fourth
     * footer text and then restores config.info.textSize, so both uses start from the configured
     * size.
     */
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Header lines and the footer note; normally size 25, briefly 20 while the footer note is
     * drawn.
     */
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Header lines drawn one box apart, top to bottom, in array order.
     */
    public final String[] infoLines;
    /**
     * Rendered as key : value lines; the LinkedHashMap keeps insertion order, which becomes the
     * top-to-bottom order.
     */
    public final LinkedHashMap<String, String> infoMap;
    /**
     * Legend texts laid out left to right on one baseline with equal gaps between them.
     */
    public final String[] legendLabels;
    /**
     * Extra lead drawn across the chart below the regular rows, only for LayoutType.T3x4_1.
     */
    public final Lead longLead;
    /**
     * Full page width in pixels: left margin, chart and right margin; e.g. 40 + 1000 + 20 gives
     * 1060.
     */
    public final float imageWidth;
    public final int imageHeight;
    /**
     * Major box count across the whole page, margins included; the grid draws horizontalBoxes + 1
     * vertical major lines so the right edge is closed.
     */
    public final float horizontalBoxes;
    /**
     * Major box count down the page; the grid draws one more horizontal line than this.
     */
    public final float verticalBoxes;
    /**
     * Side of one major grid box in pixels; almost every position in onDraw is a box count times
     * this.
     */
    public final float boxSize;
    /**
     * Horizontal pixel shift between trace columns; column k starts k * columnWidth to the right
     * of the left offset.
     */
    public final float columnWidth;
    public final float thinGridSize;
    /**
     * Minor vertical line count, iterated by a float counter from 0, so a fractional value such as
     * 10.5 draws 11 lines.
     */
    public final float thinVerticalGridLines;
    public final float thinHorizontalGridLines;
    /**
     * Samples drawn per trace segment; median copies exactly this many values, so each sample row
     * must hold at least this many.
     */
    public final int dataPoints;
    /**
     * Horizontal pixels advanced per sample.
     */
    public final float pixelDiffWidth;
    /**
     * Vertical pixels per sample unit before the amplitude factor is applied.
     */
    public final float pixelDiffHeight;
    /**
     * Holds the layout's amplitude scale; onDraw uses it only as the multiplier on each trace's
     * vertical displacement from its baseline.
     */
    public final float leftMarginBoxes;
    /**
     * Per-lead sample rows; the regular leads read rows 1 to 12, and the long lead reads its
     * ordinal plus one.
     */
    public final double[][] samples;
    /**
     * Rebuilt on every onDraw; the truncated value is added back to each sample's displacement so
     * a trace with a constant offset still sits near its row baseline.
     */
    public float[] leadOffsets;

    /**
     * Assigned first in the constructor because initPaints reads its flags and styles.
     */
    public EcgLayout config = null;

    /**
     * In the horizontal footer all four texts are spread across the width; in the vertical footer
     * texts 1 and 2 become technical notes beside the pulse and text 4 goes bottom-left.
     * footerNote is drawn by both the header section and the vertical footer.
     */
    public final String footerText1;
    public final String footerText2;
    public final String footerText3;
    public final String footerText4;
    public final String footerNote;

    /**
     * Parameters map one-to-one onto fields, but footerNote comes before footerText4 in the
     * argument list, so callers must pass them in that order.
     */
    public EcgGraphView(
            Context context,
            double[][] leads,
            EcgLayout layout,
            String[] infoLines,
            LinkedHashMap<String, String> infoMap,
            String[] legendLabels,
            String footerText1,
            String footerText2,
            String footerText3,
            String footerNote,
            String footerText4
    ) {
        super(context);
        config = layout;
        samples = leads;
        this.infoLines = infoLines;
        this.infoMap = infoMap;
        this.legendLabels = legendLabels;
        this.footerText1 = footerText1;
        this.footerText2 = footerText2;
        this.footerText3 = footerText3;
        this.footerText4 = footerText4;
        this.footerNote = footerNote;

        // Runs after config and the text fields are assigned; the Paint objects already exist
        // because field initialisers run before this constructor body.
        initPaints();

        longLead = layout.getLongLead();
        float chartWidth = layout.getChartWidth();
        imageWidth = layout.getLeftMarginWidth() + chartWidth + layout.getRightMarginWidth();
        imageHeight = layout.getImageHeight();
        float leftBoxes = layout.getLeftBoxes();
        // Adds the margin boxes so the grid covers the margins too; e.g. 50 chart boxes with 2
        // left and 1 right gives 53.
        horizontalBoxes = layout.getHorizontalBoxes() + leftBoxes + layout.getRightBoxes();
        verticalBoxes = layout.getVerticalGridBoxes();
        boxSize = layout.getBoxSize();
        columnWidth = layout.getColumnWidth();
        thinGridSize = layout.getThinGridSize();
        thinVerticalGridLines = layout.getThinVerticalGridLines();
        thinHorizontalGridLines = layout.getThinHorizontalGridLines();
        dataPoints = layout.getDataPoints();
        pixelDiffWidth = layout.getPixelDiffWidth();
        pixelDiffHeight = layout.getPixelDiffHeight();
        leftMarginBoxes = layout.getAmplitudeScale();

        // Diagnostic dump of the derived geometry under the PIXELS tag; it has no effect on
        // drawing.
        Log.d("PIXELS", "imageWidth: " + imageWidth);
        Log.d("PIXELS", "imageHeight: " + imageHeight);
        Log.d("PIXELS", "PIXEL_DIFF_WIDTH: " + pixelDiffWidth);
        Log.d("PIXELS", "PIXEL_DIFF_HEIGHT: " + pixelDiffHeight);
        Log.d("PIXELS", "Layout Type " + layout.getLayoutType().name());
        Log.d("PIXELS", "Total Data Size " + layout.getDataSize());
        Log.d("PIXELS", "Seconds of data to print " + layout.getLengthSec());
        Log.d("PIXELS", "Milli Seconds of data to print " + layout.getLengthMillis());
        Log.d("PIXELS", "Data to print " + dataPoints);
        Log.d("PIXELS", "Number of Horizontal Boxes " + layout.getHorizontalBoxes());
        Log.d("PIXELS", "Number of Vertical Boxes " + layout.getVerticalBoxes());
        Log.d("PIXELS", "Number of Thin Vertical Grid Lines " + thinVerticalGridLines);

        // Decodes the logo at full size; it is scaled down below.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), AppResources.logo);
        logoBitmap = bitmap;
        // Tags the source bitmap with the layout's dpi, truncated to int, before scaling.
        bitmap.setDensity((int) layout.getDpi());
        logoWidth = (int) ((thinGridSize / 1.3f) + (boxSize * 7));
        logoHeight = (int) ((float) logoWidth * bitmap.getHeight() / bitmap.getWidth());
        // Nearest-neighbour scaling because filtering is off; the scaled copy replaces the field's
        // reference, so this view keeps only the small bitmap.
        logoBitmap = Bitmap.createScaledBitmap(
                bitmap,
                logoWidth,
                logoHeight,
                false
        );
    }

    /**
     * Middle value of the first dataPoints entries of one sample row; sorting a copy leaves the
     * row itself in time order for drawing. Example: [3, 1, 4, 2] sorts to [1, 2, 3, 4] and yields
     * (2 + 3) / 2 = 2.5, while five values yield the third smallest. A row shorter than dataPoints
     * makes arraycopy throw, and dataPoints of 0 reads index -1.
     */
    public final float median(double[] samples) {
        double[] orderedSamples = new double[dataPoints];
        System.arraycopy(samples, 0, orderedSamples, 0, dataPoints);
        // Compute median used for centring each ECG trace.
        Arrays.sort(orderedSamples);
        float median;
        // Even counts average the two middle entries in double before narrowing to float.
        if (dataPoints % 2 == 0)
            median = (float)((orderedSamples[dataPoints / 2 - 1] +
                    orderedSamples[dataPoints / 2]) / 2);
        else
            median = (float)orderedSamples[dataPoints / 2];
        return median;
    }

    /**
     * Styles the paints once: config.isHospital picks the thicker stroke widths, while
     * config.colorStyle, config.info and config.leadName supply colours, typefaces and text sizes
     * for the title, label and lead-name paints. config must be assigned before this runs.
     */
    public final void initPaints() {
        // Initialise different paints
        tracePaint.setColor(Color.parseColor("#292929"));
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(config.isHospital ? 2.5f : 2.0f);
        tracePaint.setAntiAlias(true);
        tracePaint.setFilterBitmap(false);

        axisPaint.setColor(Color.parseColor("#292929"));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setAntiAlias(false);
        // Same outcome as the trace paint, 2.5 when isHospital and otherwise 2.0, written with the
        // condition inverted.
        axisPaint.setStrokeWidth(!config.isHospital ? 2.0f : 2.5f);
        axisPaint.setFilterBitmap(false);

        majorGridPaint.setColor(Color.parseColor("#FF9999"));
        majorGridPaint.setStyle(Paint.Style.STROKE);
        majorGridPaint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        majorGridPaint.setStrokeWidth(config.isHospital ? 3f : 2.0f);
        majorGridPaint.setFilterBitmap(false);

        minorGridPaint.setColor(Color.parseColor("#FFCCCC"));
        minorGridPaint.setStyle(Paint.Style.STROKE);
        minorGridPaint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        minorGridPaint.setStrokeWidth(config.isHospital ? 2.0f : 1.0f);
        minorGridPaint.setFilterBitmap(false);

        footerPaint.setColor(Color.parseColor("#222222"));
        Typeface tRegular = ResourcesCompat.getFont(getContext(), FontResources.footerFont);
        footerPaint.setTypeface(tRegular);
        footerPaint.setStrokeWidth(config.isHospital ? 2.0f : 1.0f);
        footerPaint.setFilterBitmap(false);

        bottomPaint.setColor(Color.parseColor("#222222"));
        Typeface tBold = ResourcesCompat.getFont(getContext(), FontResources.bottomFont);
        bottomPaint.setTypeface(tBold);
        bottomPaint.setStrokeWidth(config.isHospital ? 2.0f : 1.0f);
        bottomPaint.setFilterBitmap(false);

        ColorStyle colorStyle =  config.colorStyle;
        Typeface tstyle = colorStyle.typeface;
        titlePaint.setColor(colorStyle.color);
        titlePaint.setTypeface(tstyle);
        // Size 25 is the value onDraw restores after drawing the footer note at 20.
        titlePaint.setTextSize(25);
        titlePaint.setStrokeWidth(config.isHospital ? 2.0f : 1.0f);
        titlePaint.setFilterBitmap(false);

        HeaderFooterConfig headerFooterConfig = config.info;
        labelPaint.setColor(headerFooterConfig.color);
        Typeface toption = headerFooterConfig.typeface;
        labelPaint.setTypeface(toption);
        // The configured size set here is what onDraw restores after shrinking labelPaint for the
        // fourth footer text.
        labelPaint.setTextSize(headerFooterConfig.textSize);
        labelPaint.setStrokeWidth(config.isHospital ? 2.0f : 1.0f);
        labelPaint.setFilterBitmap(false);

        LeadNameConfig leadNameStyle = config.leadName;
        leadLabelPaint.setColor(leadNameStyle.color);
        Typeface tCourier = leadNameStyle.typeface;
        leadLabelPaint.setTypeface(tCourier);
        leadLabelPaint.setTextSize(leadNameStyle.textSize);
        leadLabelPaint.setStrokeWidth(1.0f);
        leadLabelPaint.setFilterBitmap(false);

        headerPaint.setColor(Color.parseColor("#FFA8A8"));
        headerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        headerPaint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        Typeface hRegular = ResourcesCompat.getFont(getContext(), FontResources.headerFont);
        headerPaint.setTypeface(hRegular);
        headerPaint.setTextSize(25);
        headerPaint.setStrokeWidth(!config.isHospital ? 1.0f : 2.0f);
        headerPaint.setFilterBitmap(false);

        // Alpha 65 of 255 draws the logo mostly transparent over the grid.
        logoPaint.setAlpha(65);
        logoPaint.setFilterBitmap(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Fills the canvas first so every later layer is drawn over a blank page.
        canvas.drawColor(Color.WHITE);
        // Minor lines come first so the major lines drawn afterwards cover them where both meet.
        // The float counters stop below their limit, so the major loops use the box count + 1 to
        // include the closing edge: 5 boxes give lines at 0 to 5 boxes, six lines.
        if (config.showGrid) {
            // Draw vertical lines (time axis)
            for (float p = 0; p < thinVerticalGridLines; p++)
                canvas.drawLine(
                        p * thinGridSize, 0,
                        p * thinGridSize, imageHeight, minorGridPaint);

            // Draw horizontal lines (voltage axis)
            for (float p = 0; p < thinHorizontalGridLines; p++)
                canvas.drawLine(
                        0, p * thinGridSize,
                        imageWidth, p * thinGridSize, minorGridPaint);

            // Draw vertical lines (time axis)
            for (float p = 0; p < horizontalBoxes + 1; p++)
                canvas.drawLine(
                        p * boxSize, 0,
                        p * boxSize, imageHeight, majorGridPaint);

            // Draw horizontal lines (voltage axis)
            for (float p = 0; p < verticalBoxes + 1; p++)
                canvas.drawLine(
                        0, p * boxSize,
                        imageWidth, p * boxSize, majorGridPaint);
        }
        // Header text starts at leftMarginBoxes boxes plus two boxes plus the left margin width,
        // and its lines step down one box at a time.
        if (config.showInfo)  {

            // Header configurations
            float headerVerticalOffset = config.verticalOffset;

            // V offset
            float headerFooterPixelMultiplier = 1f;
            // H offset
            float headerHorizontalOffset = (boxSize * 2) + config.getLeftMarginWidth();
            // The multiplier is 1, so the first baseline is one box below config.verticalOffset;
            // with boxSize 20 and offset 0 it is y = 20.
            float headerVerticalCurrentPosition =
                    (boxSize * headerFooterPixelMultiplier) + headerVerticalOffset;
            float headerHorizontalCurrentPosition1 =
                    (config.leftMarginBoxes * boxSize) + headerHorizontalOffset;

            // Info lines
            float headerDeltaVerticalPosition = boxSize;
            // Each info line gets its own box row; three lines leave the position three boxes
            // lower.
            for (String infoLine : infoLines) {
                canvas.drawText(infoLine,
                        headerHorizontalCurrentPosition1,
                        headerVerticalCurrentPosition,
                        titlePaint);
                headerVerticalCurrentPosition += boxSize;
            }

            // Key/value pairs
            headerVerticalCurrentPosition += boxSize;
            // Entries follow the one-box gap added above, in map order, one box apart.
            for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                canvas.drawText(entry.getKey() + " : " + entry.getValue()  ,
                        headerHorizontalCurrentPosition1,
                        headerVerticalCurrentPosition,
                        titlePaint);
                headerVerticalCurrentPosition += headerDeltaVerticalPosition;
            }

            // Footer note
            headerVerticalCurrentPosition = imageHeight -
                    boxSize + headerVerticalOffset;
            // The footer note baseline is one box above the page bottom, shifted by
            // verticalOffset, and the note is drawn at size 20.
            titlePaint.setTextSize(20);
            canvas.drawText(
                    footerNote,
                    headerHorizontalCurrentPosition1,
                    headerVerticalCurrentPosition,
                    titlePaint);
            // Restores the size initPaints set, because the same paint draws the header at 25 on
            // the next frame.
            titlePaint.setTextSize(25);
        }

        // Legend row on the same baseline as the first header line, but starting one box right of
        // leftMarginBoxes without the header's extra margin.
        if (config.showLegend) {

            // M offset
            float headerMathmaticmPixelMultiplier = 1f;
            // H offset
            float headerMathematicHorizontalOffset = (boxSize *
                    headerMathmaticmPixelMultiplier);
            float headerMathematicVerticalCurrentPosition =
                    headerMathematicHorizontalOffset + config.verticalOffset;
            float headerMathematicHorizontalCurrentPosition =
                    (config.leftMarginBoxes * boxSize) +
                    headerMathematicHorizontalOffset;

            // Spread the legend labels over the available width
            float headerMathematicDeltaHorizontalPosition =
                    imageWidth / 1.4f;

            // Total rendered width of all labels, measured with labelPaint at its configured size.
            float headerMathematicTextLength = 0.0f;

            for (String legendLabel : legendLabels) {
                headerMathematicTextLength +=
                        labelPaint.measureText(legendLabel);
            }

            // Gap after each label = (imageWidth / 1.4 - total text width) / label count; e.g.
            // imageWidth 1400, 400 pixels of text and 3 labels give (1000 - 400) / 3 = 200. With
            // no labels the float division yields Infinity or NaN, but the drawing loop then runs
            // zero times.
            headerMathematicDeltaHorizontalPosition =
                    (headerMathematicDeltaHorizontalPosition -
                    headerMathematicTextLength) /
                    legendLabels.length;

            for (String legendLabel : legendLabels) {
                canvas.drawText(
                        legendLabel,
                        headerMathematicHorizontalCurrentPosition,
                        headerMathematicVerticalCurrentPosition,
                        labelPaint);
                // Next x = current x + this label's width + gap, so labels do not overlap while
                // the gap is positive.
                headerMathematicHorizontalCurrentPosition =
                        labelPaint.measureText(legendLabel) +
                        headerMathematicHorizontalCurrentPosition +
                        headerMathematicDeltaHorizontalPosition;
            }
            
        }

        // config.info.position chooses between a single text row along the page bottom and a
        // layout with logo, year, pulse and notes.
        if (config.showFooter) {

            // Horizontal footer: a calibration pulse at the left edge of the last lead row,
            // followed by four texts in one row at the page bottom.
            if (config.info.position == HeaderFooterPosition.HORIZONTAL) {
                float currentHeight = config.verticalOffset;
                // Leftover boxes after dividing the grid into rows; the divisor is rows + 1 for
                // T3x4_1, one extra row for the long lead.
                int remainingBoxes = config.getVerticalBoxes() % (
                        config.layout == LayoutType.T3x4_1 ?
                                config.getRows() + 1 : config.getRows());
                // Same value as numberOfHeaderFooterBoxes below, the first row's baseline in
                // boxes; the integer division runs before the division by 2f and the ceil.
                int markerStart = (int)
                        (Math.ceil((config.getVerticalBoxes() / (
                                config.layout == LayoutType.T3x4_1 ?
                                        config.getRows() + 1 : config.getRows()) +
                                remainingBoxes) / 2f));
                int verticalMarker = config.getVerticalBoxes() / (
                        config.layout == LayoutType.T3x4_1 ?
                                config.getRows() + 1 : config.getRows());
                // Baseline of the last row: the start plus one row height per preceding row.
                // Example: 38 vertical boxes, T3x4_1 and 3 rows give 9 boxes per row with 2 left
                // over, a start of ceil(11 / 2) = 6, and 6 + 9 * 3 = 33, the row the long lead
                // trace uses.
                float verticalIncrementMeasure =
                        markerStart + (verticalMarker * (
                                (config.layout == LayoutType.T3x4_1 ?
                                        config.getRows() : (config.getRows() -1))));
                // The pulse starts half a box from the left page edge.
                float horizontalStart = boxSize / 2;
                float verticalStart = verticalIncrementMeasure * boxSize + currentHeight;
                // Pulse height is twice config.scaleY in boxes; its width is
                // config.calibrationWidth boxes.
                float calibrationBoxHeight = config.scaleY * 2f;
                float calibrationBoxWidth = config.calibrationWidth;
                // Five segments trace the pulse: half-box lead-in, rise, flat top, fall back to
                // the baseline, half-box lead-out. Canvas y grows downward, so subtracting the
                // height moves up.
                canvas.drawLine(
                        horizontalStart, verticalStart,
                        horizontalStart + (boxSize / 2), verticalStart,
                        axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)), verticalStart,
                        (horizontalStart + (boxSize / 2)), verticalStart -
                                (boxSize * calibrationBoxHeight), axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)),
                        verticalStart - (calibrationBoxHeight * boxSize),
                        (horizontalStart + (boxSize / 2)) + calibrationBoxWidth *
                                boxSize, verticalStart - (calibrationBoxHeight * boxSize),
                        axisPaint);
                // The end y subtracts and re-adds the height, landing back on verticalStart.
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize),
                        verticalStart - (calibrationBoxHeight * boxSize),
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize),
                        verticalStart - (calibrationBoxHeight * boxSize) + (calibrationBoxHeight * boxSize),
                        axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize),
                        verticalStart - (calibrationBoxHeight * boxSize) + (calibrationBoxHeight * boxSize),
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize) +
                                (boxSize / 2), verticalStart - (calibrationBoxHeight * boxSize) + (calibrationBoxHeight * boxSize),
                        axisPaint);

                // Footer texts start leftMarginBoxes + 3 boxes in, plus the extra box added to
                // footerCurrentPosition below.
                float headingHorizontalCurrentPosition = ((config.leftMarginBoxes + 3) * boxSize);
                // Baseline is the page bottom shifted by verticalOffset.
                currentHeight += imageHeight;
                String footerText[] = {
                        footerText1,
                        footerText2,
                        footerText3,
                        footerText4
                };

                float footerMathmaticmPixelMultiplier =
                        1.2f;

                float footerDeltaHorizontalPosition =
                        imageWidth / footerMathmaticmPixelMultiplier;

                float footerTextLength = 0.0f;

                for (String aFooterText : footerText) {
                    footerTextLength += labelPaint.measureText(aFooterText);
                }
                // Gap = (imageWidth / 1.2 - total text width) / 5, one more than the four texts;
                // e.g. imageWidth 1200 and 600 pixels of text give (1000 - 600) / 5 = 80.
                // footerText4 is measured at the configured size even though it is drawn at 20.
                footerDeltaHorizontalPosition =
                        (footerDeltaHorizontalPosition -
                                footerTextLength) /
                                ((footerText.length + 1));

                float footerCurrentPosition =
                        headingHorizontalCurrentPosition + ( boxSize);
                canvas.drawText(footerText1, footerCurrentPosition,
                        currentHeight, labelPaint);
                // Each next x adds the previous text's width and the gap.
                footerCurrentPosition =
                        labelPaint.measureText(footerText1) +
                                footerCurrentPosition +
                                footerDeltaHorizontalPosition;
                canvas.drawText(footerText2,
                        footerCurrentPosition
                        , currentHeight, labelPaint);
                footerCurrentPosition =
                        labelPaint.measureText(footerText2) +
                                footerCurrentPosition +
                                footerDeltaHorizontalPosition;
                // Add middle space
                canvas.drawText(footerText3
                        , footerCurrentPosition,
                        currentHeight, labelPaint);
                footerCurrentPosition =
                        labelPaint.measureText(footerText3) +
                                footerCurrentPosition +
                                footerDeltaHorizontalPosition;

                // Last footer text in a smaller size
                labelPaint.setTextSize(20);
                canvas.drawText(footerText4
                        , footerCurrentPosition,
                        currentHeight, labelPaint);
                // Restores the configured size because the legend measures and draws with this
                // paint on the next frame.
                labelPaint.setTextSize(config.info.textSize);
            } else { // vertical footer

                // Year note on footer
                Calendar cal = Calendar.getInstance();
                // Formats the current calendar year into the string resource's pattern on every
                // draw.
                String recordedAt = String.format(
                        getContext().getString(StringRes.yearFormat),
                        String.valueOf(cal.get(Calendar.YEAR)));

                // Right-aligns the year text one box in from the page edge.
                float headingHorizontalCurrentPosition = imageWidth -
                        headerPaint.measureText(recordedAt) - boxSize;
                // Baseline two minor squares above the page bottom.
                float currentHeight = imageHeight -
                        (thinGridSize * 2);

                // Logo
                canvas.drawBitmap(
                        logoBitmap,
                        imageWidth - (  (5 + logoWidth)),
                        imageHeight - (  logoHeight) - 2,
                        logoPaint);

                // The logo sits 5 pixels in from the right edge and 2 above the bottom; the year
                // text is moved left by the logo width plus the same 5 pixels, so it ends one box
                // left of the logo.
                float footerCurrentPosition =
                        headingHorizontalCurrentPosition - (5 + logoWidth);

                canvas.drawText(recordedAt,
                        footerCurrentPosition,
                        currentHeight,
                        headerPaint
                );
                // Size 36 is set here on each draw rather than in initPaints.
                footerPaint.setTextSize(36);
                float dataDeltaHorizontalPosition = boxSize / 2;
                float dataDeltaBoxHeight = (verticalBoxes - 1) * boxSize;
                // The pulse starts 6.5 boxes from the left with its baseline one box above the
                // grid bottom: with 30 vertical boxes and boxSize 20 it starts at x = 130, y =
                // 580.
                float dataDeltaBoxWidth = 6 * boxSize + dataDeltaHorizontalPosition;

                    float horizontalStart = dataDeltaBoxWidth;
                    float verticalStart = dataDeltaBoxHeight;
                // Same five-segment pulse as the horizontal footer, with the same height and width
                // rules.
                float calibrationBoxHeight = config.scaleY * 2f;
                float calibrationBoxWidth = config.calibrationWidth;
                canvas.drawLine(
                        horizontalStart, verticalStart,
                        horizontalStart + (boxSize / 2), verticalStart,
                        axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)), verticalStart,
                        (horizontalStart + (boxSize / 2)), verticalStart -
                                (boxSize * calibrationBoxHeight), axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)),
                        verticalStart - (calibrationBoxHeight * boxSize),
                        (horizontalStart + (boxSize / 2)) + calibrationBoxWidth *
                                boxSize, verticalStart - (calibrationBoxHeight * boxSize),
                        axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize),
                        verticalStart - (calibrationBoxHeight * boxSize),
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize),
                        verticalStart - (calibrationBoxHeight * boxSize) + (calibrationBoxHeight * boxSize),
                        axisPaint);
                canvas.drawLine(
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize),
                        verticalStart - (calibrationBoxHeight * boxSize) + (calibrationBoxHeight * boxSize),
                        (horizontalStart + (boxSize / 2)) + (calibrationBoxWidth * boxSize) +
                                (boxSize / 2), verticalStart - (calibrationBoxHeight * boxSize) + (calibrationBoxHeight * boxSize),
                        axisPaint);

                // Only the first two footer texts appear as notes here; footerText3 is not drawn
                // in this branch.
                String[] technicalNotes =
                {
                    footerText1,
                    footerText2
                };
                // The first note starts two boxes right of the pulse's falling edge, on the pulse
                // baseline.
                float firstNotePosition = (boxSize * 2) +
                        ((horizontalStart + (boxSize / 2)) +
                                (calibrationBoxWidth * boxSize));
                canvas.drawText(technicalNotes[0],
                        firstNotePosition,
                        (verticalBoxes - 1.0f) * boxSize,
                        footerPaint);

                // The second note starts a fixed 10 boxes right of where the first note starts.
                float secondNotePosition = (boxSize * 10) + firstNotePosition;
                canvas.drawText(technicalNotes[1],
                        secondNotePosition,
                        (verticalBoxes - 1.0f) * boxSize,
                        footerPaint);

                // Tagged note on footer
                currentHeight = imageHeight - (thinGridSize * 2) + 0;
                // footerText4 goes bottom-left, one box in, at size 18 on the same baseline as the
                // year note.
                bottomPaint.setTextSize(18);
                canvas.drawText(footerText4,
                        boxSize,
                        currentHeight,
                        bottomPaint);

                // Same baseline again; footerNote is aligned under the second technical note.
                currentHeight = imageHeight - (thinGridSize * 2) + 0;

                // Tagged note on footer
                canvas.drawText(footerNote, secondNotePosition,
                        currentHeight, bottomPaint);
            }
        }

        // Allocated anew on every draw, so each frame sorts twelve copies of dataPoints values;
        // samples must have at least 13 rows or these calls throw.
        leadOffsets = new float[12];

        leadOffsets[0] = median(samples[1]);
        leadOffsets[1] = median(samples[2]);
        leadOffsets[2] = median(samples[3]);

        leadOffsets[3] = median(samples[4]);
        leadOffsets[4] = median(samples[5]);
        leadOffsets[5] = median(samples[6]);

        leadOffsets[6] = median(samples[7]);
        leadOffsets[7] = median(samples[8]);
        leadOffsets[8] = median(samples[9]);

        leadOffsets[9] = median(samples[10]);
        leadOffsets[10] = median(samples[11]);
        leadOffsets[11] = median(samples[12]);

        // The medians are computed a second time; these results are not used.
        median(samples[1]);
        median(samples[2]);
        median(samples[3]);
        median(samples[4]);
        median(samples[5]);
        median(samples[6]);
        median(samples[7]);
        median(samples[8]);
        median(samples[9]);
        median(samples[10]);
        median(samples[11]);
        median(samples[12]);

        // Arrangement of leads: number of rows and columns depends on the layout
        if(config != null) {
            
            // number of rows
            int rows = config.getRows();
            
            // number of columns 
            int columns;
            
            // Column count is keyed on the enum's declaration position: ordinals 0 and 1 give 4, 3
            // gives 2, 2 and 4 give 1. Any later ordinal throws NoWhenBranchMatchedException, so a
            // new LayoutType constant needs a case here, and reordering the enum changes the
            // mapping.
            switch (config.layout.ordinal()) {
                case 0:
                case 1:
                    columns = 4;
                    break;
                case 2:
                    columns = 1;
                    break;
                case 3:
                    columns = 2;
                    break;
                case 4:
                    columns = 1;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Boxes per lead row. Example: 38 boxes and 3 rows give 9 for T3x4_1, which divides by
            // 4, and 12 for other layouts.
            int numberOfVerticalBoxesPerLead = (config.getVerticalBoxes()) / (
                    config.layout == LayoutType.T3x4_1 ? rows + 1 : rows);

            int remainingBoxes = config.getVerticalBoxes() % (
                    config.layout == LayoutType.T3x4_1 ?
                            config.getRows() + 1 : config.getRows());
            // Baseline of the first row in boxes: half of one row plus the leftover, rounded up; 9
            // per row with 2 left over gives 6.
            int numberOfHeaderFooterBoxes = (int) (
                    Math.ceil((config.getVerticalBoxes() / (
                            config.layout == LayoutType.T3x4_1 ?
                                    config.getRows() + 1 : config.getRows()) +
                            remainingBoxes) / 2f));

            // Column width in boxes; it is multiplied by boxSize when positions are computed.
            float headersize = config.getContentWidth();
            float hg;
            // Lead-name offset in pixels, one to three times config.leadNameOffset by placement
            // ordinal; it shifts names both right of the column start and below the row baseline.
            // Ordinals past 2 throw.
            switch (config.leadName.placement.ordinal()) {
                case 0:
                    hg = config.leadNameOffset;
                    break;
                case 1:
                    hg = 2f * config.leadNameOffset;
                    break;
                case 2:
                    hg = 3f * config.leadNameOffset;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Left offset in boxes from the config, distinct from this view's leftMarginBoxes
            // field, which holds the amplitude scale.
            float horizontalOffset = config.leftMarginBoxes;
            Lead[] l = config.leads;
            float offsetPx = config.verticalOffset;

            float contentWidth = headersize;

            Log.d("PIXELS", "numberOfVerticalBoxesPerLead " +numberOfVerticalBoxesPerLead);
            Log.d("PIXELS", "numberOfHeaderFooterBoxes " +numberOfHeaderFooterBoxes);
            Log.d("PIXELS", "numberOfRows " +rows);
            Log.d("PIXELS", "numberOfColumns " +columns);

            // Lead separators and lead names
            int cIndex = 0;
            int rIndex = -1;
            for (int c = 0; c < columns; c++) {
                for (int r = 0; r < rows; r++) {
                    float columnOffset = c * contentWidth;
                    float horizontalCurrentPosition =
                            (columnOffset + horizontalOffset) * boxSize;
                    // Row baseline in boxes: the first-row start plus r row heights. The separator
                    // spans from two boxes above it to two below; with 9 per row, start 6, r 1 and
                    // boxSize 20 that is y 260 to 340, plus offsetPx.
                    float leadBoxes = r * numberOfVerticalBoxesPerLead + numberOfHeaderFooterBoxes;
                    float verticalCurrentPosition =
                            leadBoxes * boxSize - boxSize * 2 + offsetPx;
                    float verticalEndPosition = boxSize * 4 + verticalCurrentPosition;

                    if (config.separatorStyle == DashStyle.DOTTED) {
                        // Dotted separator: 20 segments, every other one drawn
                        int segmentLength = (int) (verticalEndPosition - verticalCurrentPosition) / 20;
                        for (int segment = 0; segment < 20; segment++) {
                            boolean drawSegment = config.layout == LayoutType.T3x4_1
                                    ? (r % 2 == 0 ? segment % 2 == 0 : segment % 2 != 0)
                                    : segment % 2 == 0;
                            if (drawSegment) {
                                canvas.drawLine(
                                        horizontalCurrentPosition,
                                        verticalCurrentPosition,
                                        horizontalCurrentPosition,
                                        verticalCurrentPosition + segmentLength,
                                        axisPaint);
                            }
                            // The start moves on for every piece, drawn or not.
                            verticalCurrentPosition += (float) segmentLength;
                        }
                    } else {
                        canvas.drawLine(
                                horizontalCurrentPosition,
                                verticalCurrentPosition,
                                horizontalCurrentPosition,
                                verticalEndPosition,
                                axisPaint);
                    }

                    // config.leads needs at least columns * rows entries, or this index throws.
                    Lead lead = l[cIndex];
                    Log.d("PIXELS", "leadName to print " + lead.label);
                    String leadName = lead.label;
                    // The name sits hg pixels right of the column start and, through GridMath, hg
                    // pixels below the row baseline.
                    canvas.drawText(
                            leadName,
                            horizontalOffset * boxSize +
                                    (columnOffset * boxSize + hg),
                            GridMath.offsetPosition(
                                    leadBoxes,
                                    boxSize,
                                    hg,
                                    offsetPx),
                            leadLabelPaint);
                    cIndex += 1;

                    // After the last regular name, and only for T3x4_1, the long lead's name and
                    // separator go one row below the current row, in the first column.
                    if (cIndex == Arrays.stream(config.leads).count() &&
                            config.layout == LayoutType.T3x4_1) {
                        // Label and separator of the long lead below the last row
                        String longLeadName = longLead.label;
                        float longLeadBoxes = (r + 1) * numberOfVerticalBoxesPerLead + numberOfHeaderFooterBoxes;
                        canvas.drawText(
                                longLeadName,
                                horizontalOffset * boxSize +
                                        (contentWidth * 0.0f * boxSize + hg),
                                GridMath.offsetPosition(
                                        longLeadBoxes,
                                        boxSize,
                                        hg,
                                        offsetPx),
                                leadLabelPaint);
                        float currentPosition = (horizontalOffset + 0.0f) * boxSize;
                        float longLeadTop = longLeadBoxes * boxSize - boxSize * 2 + offsetPx;
                        float longLeadBottom = boxSize * 4 + longLeadTop;
                        if (config.separatorStyle == DashStyle.DOTTED) {
                            int segmentLength = (int) (longLeadBottom - longLeadTop) / 20;
                            for (int segment = 0; segment < 20; segment++) {
                                // The long lead separator always draws the odd pieces.
                                if (segment % 2 != 0) {
                                    canvas.drawLine(
                                            currentPosition,
                                            longLeadTop,
                                            currentPosition,
                                            longLeadTop + segmentLength,
                                            axisPaint);
                                }
                                longLeadTop += (float) segmentLength;
                            }
                        } else {
                            canvas.drawLine(
                                    currentPosition,
                                    longLeadTop,
                                    currentPosition,
                                    longLeadBottom,
                                    axisPaint);
                        }
                    }
                }
            }

            // Draw the traces
            cIndex = 0;
            // Traces walk config.leads in array order but take the sample row from the grid
            // position: rIndex counts groups of size columns, and cIndex becomes the sample row.
            // With 4 columns and 3 rows, leads 0 to 3 read rows 1, 4, 7, 10, leads 4 to 7 read
            // rows 2, 5, 8, 11, and leads 8 to 11 read rows 3, 6, 9, 12.
            rIndex = -1;
            int plotIndex = 0;
            // Carry the end of the previous segment; they are reset at the first sample of each
            // trace, so one lead's line never joins the next.
            float previousLeadVerticalPosition = 0;
            float previousLeadHorizontalPosition = 0;
                    // All traces start at the config's left offset; columns add columnWidth on
                    // top.
                    float horizontalStart =
                            ((horizontalOffset) * boxSize);
            for(int leadIndex = 0; leadIndex < l.length; leadIndex++) {

                plotIndex = l[leadIndex].ordinal();
                Log.d("PIXELS", "leadName for graph " + l[leadIndex].name());
                Log.d("PIXELS", "lead index " + plotIndex);
                // Position within the current group of columns leads; 0 starts a new row.
                int columnP = leadIndex % columns;
                if(columnP == 0) {
                    rIndex++;
                    // With one column the sample row is the lead's ordinal plus one; with several
                    // columns the first lead of row rIndex reads row rIndex + 1.
                    if(columns != 1) {
                        cIndex = rIndex;
                    } else {
                        cIndex = plotIndex;
                    }
                    if(columns != 1) {
                        cIndex += 1;
                    } else {
                        cIndex += 1;
                    }
                } else {
                    if((columns != 1)) {
                        // Moving one column right skips a full column of rows in the sample array.
                        cIndex = cIndex + rows;
                    }
                }
                int rowP = columnP;
                Log.d("PIXELS", "(rIndex, cIndex): (" + rIndex + ", " + rowP + ")");
                // Pixel baseline of this row, the same baseline the separators are centred on.
                float currentHeight = (
                        (rIndex * numberOfVerticalBoxesPerLead +
                                numberOfHeaderFooterBoxes
                        )
                    ) * boxSize + offsetPx;
                int c = cIndex;
                // With four columns, column k draws samples from k * dataPoints onward, so
                // neighbouring columns show consecutive stretches of the recording and rows need 4
                // * dataPoints samples; one- and two-column layouts all start at sample 0.
                int drawDataPoints = (columns == 1 || columns == 2) ?
                        0 : (dataPoints * rowP); // either side
                // dataPoints - 1 segments join dataPoints consecutive samples.
                for (int j = drawDataPoints; j < ((drawDataPoints + dataPoints) - 1); j++) {

                    if(j == drawDataPoints) {
                        // The sample is rounded to the nearest multiple of 0.0125, subtracted from
                        // the truncated median, scaled by pixelDiffHeight and the amplitude
                        // factor, and added to the baseline, so larger samples go up. Example:
                        // sample 0.52 rounds to 0.525, median 1.7 truncates to 1, pixelDiffHeight
                        // 10, factor 1, baseline 300: (1 - 0.525) * 10 = 4.75, so y = 304.75.
                        previousLeadVerticalPosition = (
                                -(Math.round((float) samples[c][j] / 0.0125F) * 0.0125F *
                                        pixelDiffHeight) -
                                        -((int) leadOffsets[c - 1] * pixelDiffHeight)
                        ) * leftMarginBoxes + currentHeight;
                        // The first x is the column slot: left offset plus rowP column widths.
                        previousLeadHorizontalPosition =
                                ((float)(horizontalStart + (rowP * columnWidth)));
                    }

                    // Each sample advances pixelDiffWidth to the right.
                    float nextPreviousLeadHorizontalPosition =
                            previousLeadHorizontalPosition +
                            ((float) (pixelDiffWidth));

                    float nextPreviousLeadVerticalPosition = (
                            -(Math.round((float) samples[c][j + 1] / 0.0125F) * 0.0125F *
                                    pixelDiffHeight) -
                                    -((int) leadOffsets[c - 1] * pixelDiffHeight)
                    ) * leftMarginBoxes + currentHeight;

                    canvas.drawLine(
                            previousLeadHorizontalPosition,
                            previousLeadVerticalPosition,
                            nextPreviousLeadHorizontalPosition,
                            nextPreviousLeadVerticalPosition,
                            tracePaint);
                    // The segment end becomes the next start, keeping the polyline continuous.
                    previousLeadVerticalPosition = nextPreviousLeadVerticalPosition;
                    previousLeadHorizontalPosition = nextPreviousLeadHorizontalPosition;
                }
                // end for
            }
            // end for

            if(config.layout == LayoutType.T3x4_1) {
                // Four columns' worth of samples, unless that exceeds config.totalSamples, in
                // which case one column's worth; e.g. dataPoints 625 gives 2500, kept when
                // totalSamples is at least 2500 and cut to 625 otherwise.
                int lengthSecsToPrint = config.getDataPoints() * 4;
                lengthSecsToPrint = (lengthSecsToPrint > config.totalSamples) ? config.getDataPoints() : lengthSecsToPrint;
                Log.d("PIXELS", "Data size to print in long lead " + lengthSecsToPrint);
                plotIndex = (longLead.ordinal());
                Log.d("PIXELS", "long lead name " + longLead.name());
                Log.d("PIXELS", "long lead index " + plotIndex);
                // Same offset-by-one rule as the regular leads: the data is at the ordinal plus
                // one and the median at the ordinal.
                double[] longLeadData = samples[plotIndex + 1];
                Log.d("PIXELS", "long lead data points size " + longLeadData.length);
                // Baseline fixed at row index 3, which matches the pulse row of the horizontal
                // footer when rows is 3.
                float currentHeight = (
                        ((3 * numberOfVerticalBoxesPerLead) +
                                numberOfHeaderFooterBoxes
                        )
                    ) * boxSize + offsetPx;
                // Starts at the left offset and draws lengthSecsToPrint - 1 segments with the same
                // vertical formula as the regular traces.
                for (int j = 0; j < lengthSecsToPrint - 1; j++) {

                    if(j == 0) {
                        previousLeadVerticalPosition = (
                                -(Math.round((float) longLeadData[j] / 0.0125F) * 0.0125F *
                                        pixelDiffHeight) -
                                        -((int) leadOffsets[plotIndex] * pixelDiffHeight)
                        ) * leftMarginBoxes + currentHeight;
                        previousLeadHorizontalPosition = horizontalStart;
                    }

                    float nextPreviousLeadHorizontalPosition = (float) (
                            previousLeadHorizontalPosition + pixelDiffWidth
                    );

                    float nextPreviousLeadVerticalPosition = (
                            -(Math.round((float) longLeadData[j + 1] / 0.0125F) * 0.0125F *
                                    pixelDiffHeight) -
                                    -((int) leadOffsets[plotIndex] * pixelDiffHeight)
                    ) * leftMarginBoxes + currentHeight;

                    canvas.drawLine(
                            previousLeadHorizontalPosition,
                            previousLeadVerticalPosition,
                            nextPreviousLeadHorizontalPosition,
                            nextPreviousLeadVerticalPosition,
                            tracePaint);
                    previousLeadVerticalPosition = nextPreviousLeadVerticalPosition;
                    previousLeadHorizontalPosition = nextPreviousLeadHorizontalPosition;
                }
                // end for
            }
        }
    }
}
