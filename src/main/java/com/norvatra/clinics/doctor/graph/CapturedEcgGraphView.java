/*
 * A custom View that draws a captured 12-lead ECG as three rows by four columns of green traces on
 * a dark background. setRenderingBuffer supplies the samples and onSizeChanged derives column, row
 * and step sizes. onDraw draws the labels, then, for each of 1250 time steps, one short line per
 * lead. buildSegment produces each line: it maps a sample into the lead's grid cell and chains it
 * from the end of that lead's previous segment. Each column shows a different window of the
 * buffer, offset by multiples of sampleCount.
 */
package com.norvatra.clinics.doctor.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ecg.layout.Lead;

import device.EcgBuffer;

import graph.LineSegment;

import logging.AppLogger;

import util.ArrayUtils;

public class CapturedEcgGraphView extends View {
    final int leftMargin = 20;

    /**
     * Labels are drawn at y = row * rowHeight + baseline - baseline / 1.8. With baseline 100, that
     * is about 44 pixels below the row's top.
     */
    final float labelDivisor = 1.8f;

    /**
     * Column c puts its label at 20 + c * columnWidth + c * 24 and its trace at c * columnWidth +
     * (c + 1) * 24. The trace therefore starts 4 pixels right of its label's x.
     */
    final int columnOffsetI = 24;
    final int columnOffsetII = 2 * columnOffsetI;
    final int columnOffsetIII = 3 * columnOffsetI;
    final int columnOffsetIV = 4 * columnOffsetI;

    private Paint paint;

    int backgroundColor;

    /**
     * One mutable segment per lead, reused on every draw. It holds the previous segment's end so
     * the next segment can start there.
     */
    LineSegment leadI;
    LineSegment leadII;
    LineSegment leadIII;
    LineSegment leadAVR;
    LineSegment leadAVL;
    LineSegment leadAVF;
    LineSegment leadV1;
    LineSegment leadV2;
    LineSegment leadV3;
    LineSegment leadV4;
    LineSegment leadV5;
    LineSegment leadV6;
    LineSegment blankLead;

    /**
     * The number of samples drawn for each lead.
     */
    private int sampleCount = 1250;

    /**
     * The ECG buffer data.
     */
    private EcgBuffer ecgData;

    private float columnWidth;

    private float rowHeight;

    private float pixelSpacing;

    private float baseline;

    public CapturedEcgGraphView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        backgroundColor = Color.parseColor("#2a2a2a");
        initPaintAndLeads();
    }

    /**
     * Builds one lead's segment for one time step and stores it in that lead's LineSegment. col
     * and row pick the grid cell; timeOffset picks which window of the buffer the column shows.
     */
    private LineSegment buildSegment(LineSegment lead, int col, int colOffset, int row, int timeIndex, int timeOffset, Lead leadType) {
        // Each segment spans two sample steps, so consecutive segments overlap by one step. For
        // example, with pixelSpacing 0.19, timeIndex 10 in column 0 runs from x 25.9 to 26.28.
        float fromX = col * columnWidth + colOffset + timeIndex * pixelSpacing;
        float endX = fromX + 2 * pixelSpacing;

        // Wrap around to the start of the buffer
        int bufferIndex = timeIndex + timeOffset;
        // The size is subtracted only once. With sampleCount 1250, the sum is at most 1249 + 3750
        // = 4999.
        if (bufferIndex > ecgData.size() - 1) {
            bufferIndex -= ecgData.size();
        }

        // The index passed to get is shifted by 1000. Column 0 passes 1000 to 2249, and column 3
        // passes up to 5999.
        double[] snapshot = ecgData.get(bufferIndex + 1000);

        double egcValue = 0;
        double egcEndValue = 0;
        switch (leadType) {
            case I:
                egcValue = snapshot[1];
                egcEndValue = snapshot[1];
                break;
            case II:
                egcValue = snapshot[2];
                egcEndValue = snapshot[2];
                break;
            case III:
                egcValue = snapshot[3];
                egcEndValue = snapshot[3];
                break;
            case AVR:
                egcValue = snapshot[4];
                egcEndValue = snapshot[4];
                break;
            case AVL:
                egcValue = snapshot[5];
                egcEndValue = snapshot[5];
                break;
            case AVF:
                egcValue = snapshot[6];
                egcEndValue = snapshot[6];
                break;
            case V1:
                egcValue = snapshot[7];
                egcEndValue = snapshot[7];
                break;
            case V2:
                egcValue = snapshot[8];
                egcEndValue = snapshot[8];
                break;
            case V3:
                egcValue = snapshot[9];
                egcEndValue = snapshot[9];
                break;
            case V4:
                egcValue = snapshot[10];
                egcEndValue = snapshot[10];
                break;
            case V5:
                egcValue = snapshot[11];
                egcEndValue = snapshot[11];
                break;
            case V6:
                egcValue = snapshot[12];
                egcEndValue = snapshot[12];
                break;
        }

        /**
         * The offset for the next row on the grid.
         */
        float gridRowOffset = row * rowHeight;

        // Unless this is the first segment of the lead, continue from the
        // end y-coordinate of the previous segment.
        float startY = timeIndex != 0 ? lead.getEndY() : (float) (baseline - egcValue * baseline) + gridRowOffset;
        // A sample v maps to baseline * (1 - v) within its row: 0 is the row's middle, 1 its top
        // and -1 its bottom. For example, rowHeight 200, row 1 and v = 0.5 give 100 - 50 + 200 =
        // 250.
        float endY = (float) (baseline - egcEndValue * baseline) + gridRowOffset;

        // The next call reads lead.getEndY() as its start, so this relies on set keeping the
        // values passed here.
        return lead.set(fromX, startY, endX, endY, false);
    }

    /**
     * Every lead starts at -100 until buildSegment sets its first segment.
     */
    private void initPaintAndLeads() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#76ff03"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2.0f);
        paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint.setTextSize(20f);

        // Left Column
        leadI = new LineSegment(-100, -100, -100, -100);
        leadII = new LineSegment(-100, -100, -100, -100);
        leadIII = new LineSegment(-100, -100, -100, -100);

        // Right Column I
        leadAVR = new LineSegment(-100, -100, -100, -100);
        leadAVL = new LineSegment(-100, -100, -100, -100);
        leadAVF = new LineSegment(-100, -100, -100, -100);

        // Right Column II
        leadV1 = new LineSegment(-100, -100, -100, -100);
        leadV2 = new LineSegment(-100, -100, -100, -100);
        leadV3 = new LineSegment(-100, -100, -100, -100);

        // Right Column III
        leadV4 = new LineSegment(-100, -100, -100, -100);
        leadV5 = new LineSegment(-100, -100, -100, -100);
        leadV6 = new LineSegment(-100, -100, -100, -100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background
        canvas.drawColor(backgroundColor);

        // Text
        // Top row
        canvas.drawText("I", leftMargin + 0 * columnWidth, 0 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("aVR", leftMargin + 1 * columnWidth + columnOffsetI, 0 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("V1", leftMargin + 2 * columnWidth + columnOffsetII, 0 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("V4", leftMargin + 3 * columnWidth + columnOffsetIII, 0 * rowHeight + baseline - baseline / labelDivisor, paint);

        // Middle row
        canvas.drawText("I I", leftMargin + 0 * columnWidth, 1 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("aVL", leftMargin + 1 * columnWidth + columnOffsetI, 1 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("V2", leftMargin + 2 * columnWidth + columnOffsetII, 1 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("V5", leftMargin + 3 * columnWidth + columnOffsetIII, 1 * rowHeight + baseline - baseline / labelDivisor, paint);

        // Bottom row
        canvas.drawText("I I I", leftMargin + 0 * columnWidth, 2 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("aVF", leftMargin + 1 * columnWidth + columnOffsetI, 2 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("V3", leftMargin + 2 * columnWidth + columnOffsetII, 2 * rowHeight + baseline - baseline / labelDivisor, paint);
        canvas.drawText("V6", leftMargin + 3 * columnWidth + columnOffsetIII, 2 * rowHeight + baseline - baseline / labelDivisor, paint);

        LineSegment currentLead;
        LineSegment templateLead = blankLead;
        for (int timeIndex = 0; timeIndex < sampleCount; ++timeIndex) {
            for (int i = 0; i < 12; ++i) {
                // Each lead has its own segment, so lead order within a time step does not matter.
                // The time offset is sampleCount times the column, so each column shows the next
                // 1250 samples. The default case, which uses blankLead, is never reached because i
                // runs from 0 to 11.
                switch (i) {
                    // Top row
                    case 0:
                        currentLead = buildSegment(leadI, 0, columnOffsetI, 0, timeIndex, 0, Lead.I);
                        break;
                    case 1:
                        currentLead = buildSegment(leadAVR, 1, columnOffsetII, 0, timeIndex, sampleCount, Lead.AVR);
                        break;
                    case 2:
                        currentLead = buildSegment(leadV1, 2, columnOffsetIII, 0, timeIndex, sampleCount * 2, Lead.V1);
                        break;
                    case 3:
                        currentLead = buildSegment(leadV4, 3, columnOffsetIV, 0, timeIndex, sampleCount * 3, Lead.V4);
                        break;

                    // Middle row
                    case 4:
                        currentLead = buildSegment(leadII, 0, columnOffsetI, 1, timeIndex, 0, Lead.II);
                        break;
                    case 5:
                        currentLead = buildSegment(leadAVL, 1, columnOffsetII, 1, timeIndex, sampleCount, Lead.AVL);
                        break;
                    case 6:
                        currentLead = buildSegment(leadV2, 2, columnOffsetIII, 1, timeIndex, sampleCount * 2, Lead.V2);
                        break;
                    case 7:
                        currentLead = buildSegment(leadV5, 3, columnOffsetIV, 1, timeIndex, sampleCount * 3, Lead.V5);
                        break;

                    // Bottom row
                    case 8:
                        currentLead = buildSegment(leadIII, 0, columnOffsetI, 2, timeIndex, 0, Lead.III);
                        break;
                    case 9:
                        currentLead = buildSegment(leadAVF, 1, columnOffsetII, 2, timeIndex, sampleCount, Lead.AVF);
                        break;
                    case 10:
                        currentLead = buildSegment(leadV3, 2, columnOffsetIII, 2, timeIndex, sampleCount * 2, Lead.V3);
                        break;
                    case 11:
                        currentLead = buildSegment(leadV6, 3, columnOffsetIV, 2, timeIndex, sampleCount * 3, Lead.V6);
                        break;
                    default:
                        currentLead = templateLead;
                        break;
                }
                canvas.drawLine(currentLead.getStartX(), currentLead.getStartY(), currentLead.getEndX(), currentLead.getEndY(), paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        // Width of each of the four columns after the reserved space
        columnWidth = (width - 128) / 4;
        // Also integer division, so heights 600 and 601 both give 200 per row.
        rowHeight = height / 3;

        // Setting the pixel spacing
        float signalDuration = 2500f;
        float devisor = signalDuration / sampleCount;

        // This reduces to columnWidth / sampleCount, because devisor is 2500 / sampleCount. With
        // 238 and 1250 the spacing is 0.1904, and the last segment ends about 1251 × 0.1904 ≈
        // 238.2 pixels from the trace start.
        pixelSpacing = (columnWidth) / signalDuration * devisor;
        baseline = rowHeight / 2;

        AppLogger.INSTANCE.debug("WIDTH * HEIGHT:", columnWidth + " * " + rowHeight);
        AppLogger.INSTANCE.debug("P_WIDTH * P_HEIGHT:", pixelSpacing + " * " + baseline);
    }

    /**
     * Replaces ecgData with a new EcgBuffer(1) holding ArrayUtils.take of the source data with a
     * count of 7 * 1000 = 7000. Nothing here calls invalidate, so the view changes only at its
     * next draw.
     */
    public void setRenderingBuffer(EcgBuffer source) {
        ecgData = new EcgBuffer(1);
        ecgData.setData(ArrayUtils.take(source.getData(), 7 * 1000));
    }
}
