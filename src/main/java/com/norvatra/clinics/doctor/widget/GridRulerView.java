/*
 * Draws a millimetre-scaled grid with text labels on a white background. The constructor turns
 * millimetres into pixels with the supplied density and derives the view's pixel size, the major
 * cell size and the minor line spacing once. onDraw reads those stored values on every draw: it
 * optionally draws minor and then major lines, and always draws the labels. Nothing is recomputed
 * after construction, so a different density or size needs a new instance.
 */
package com.norvatra.clinics.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.norvatra.clinics.doctor.R;

public class GridRulerView extends View {

    private float numberOfVerticalGridLines;
    private float numberOfHorizontalGridLines;
    private float singleGridWidth;
    /**
     * One fifth of a major cell, so five minor steps span one major cell.
     */
    private float singleThinLineWidth;
    private float numberOfThinVerticalGridLines;
    private float numberOfThinHorizontalGridLines;

    Paint majorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint minorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    String[] labels;
    float widthMm;
    float density;
    boolean showGrid;

    /**
     * Fixed in the constructor: imageWidth always covers gridDivisions cells of gridCellMm, and
     * imageHeight comes from widthMm.
     */
    public int imageWidth, imageHeight;

    int gridDivisions = 12;
    float gridCellMm = 5;

    public GridRulerView(Context context, String[] labels, float widthMm, float density, boolean showGrid) {
        super(context);
        this.labels = labels;
        this.widthMm = widthMm;
        this.density = density;
        this.showGrid = showGrid;
        initPaints();

        // Field initializers have already run, so gridCellMm and gridDivisions hold their values
        // here. density must be assigned first because mmToPixels reads it. With density 320: 60
        // mm gives 320 * 60 / 25.4 ≈ 755.9, truncated to 755 px, so singleGridWidth ≈ 62.9 and
        // singleThinLineWidth ≈ 12.6.
        imageWidth = (int) mmToPixels(gridCellMm*gridDivisions);
        imageHeight = (int) mmToPixels(widthMm);

        numberOfVerticalGridLines = imageWidth / 5f;
        numberOfHorizontalGridLines = imageHeight / 5f;
        singleGridWidth = (float)imageWidth / gridDivisions;
        singleThinLineWidth = singleGridWidth / 5;
        // Equals gridDivisions * 5, which is 60, whatever the density.
        numberOfThinVerticalGridLines = imageWidth / singleThinLineWidth;
        numberOfThinHorizontalGridLines = imageHeight / singleThinLineWidth;

        Log.d("PIXELS", "imageWidth: "+imageWidth);
        Log.d("PIXELS", "imageHeight: "+imageHeight);
        Log.d("PIXELS", "numberOfVerticalGridLines: "+numberOfVerticalGridLines);
        Log.d("PIXELS", "numberOfHorizontalGridLines: "+numberOfHorizontalGridLines);
        Log.d("PIXELS", "singleGridWidth: "+singleGridWidth);
        Log.d("PIXELS", "singleThinLineWidth: "+singleThinLineWidth);
        Log.d("PIXELS", "numberOfThinVerticalGridLines: "+numberOfThinVerticalGridLines);
        Log.d("PIXELS", "numberOfThinHorizontalGridLines: "+numberOfThinHorizontalGridLines);
    }

    /**
     * Treats density as dots per inch: millimetres divided by 25.4 give inches, and inches times
     * density give pixels.
     */
    private float mmToPixels(float widthMm) {
        // pixels = density * (mm / 25.4)
        return density * (widthMm/25.4f);
    }

    private void drawGridLines(Canvas canvas) {
        // Minor lines are drawn first so the major lines painted afterwards sit on top. The loop
        // runs while i is below the float count, so a count of 12.3 draws indices 0 to 12.
        for (int i = 0; i < numberOfThinVerticalGridLines; i++) {
            canvas.drawLine(i * singleThinLineWidth, 0,
                    i * singleThinLineWidth, imageHeight, minorLinePaint);
        }
        for (int i = 0; i < numberOfThinHorizontalGridLines; i++) {
            canvas.drawLine(0, i * singleThinLineWidth,
                    imageWidth, i * singleThinLineWidth, minorLinePaint);
        }
        for (int i = 0; i < numberOfVerticalGridLines+1; i++) {
            canvas.drawLine(i * singleGridWidth, 0,
                    i * singleGridWidth, imageHeight, majorLinePaint);
        }
        for (int i = 0; i < numberOfHorizontalGridLines+1; i++) {
            canvas.drawLine(0, i * singleGridWidth,
                    imageWidth, i * singleGridWidth, majorLinePaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        // Labels start one major cell in from the left and the top, and drawText treats labelY as
        // the text baseline. After labels 0 and 1 the next label moves down two cells, after label
        // 4 three cells, and after label 5 it jumps to one cell above the bottom; otherwise it
        // moves one cell. The first six labels therefore sit at cells 1, 3, 5, 6, 7 and 10. labels
        // must be non-null.
        float labelX = singleGridWidth * 1;
        float labelY = singleGridWidth * 1;

        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i], labelX, labelY, textPaint);
            if (i == 0 || i == 1) {
                labelY += singleGridWidth * 2;
            } else if (i == 4) {
                labelY += singleGridWidth * 3;
            } else if (i == 5) {
                labelY = imageHeight - singleGridWidth;
            } else {
                labelY += singleGridWidth;
            }
        }
    }

    /**
     * Stroke widths and the 25 px text size are raw pixels and are not scaled by density.
     */
    private void initPaints() {
        majorLinePaint.setColor(Color.parseColor("#FF9999"));
        majorLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        majorLinePaint.setStrokeJoin(Paint.Join.ROUND);
        majorLinePaint.setStrokeWidth(2f); // default: Hairline-width (really thin)

        minorLinePaint.setColor(Color.parseColor("#FFCCCC"));
        minorLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        minorLinePaint.setStrokeJoin(Paint.Join.ROUND);
        minorLinePaint.setStrokeWidth(1f); // default: Hairline-width (really thin)

        textPaint.setColor(Color.parseColor("#222222"));
        textPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto));
        textPaint.setStrokeWidth(1f);
        textPaint.setTextSize(25f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The white fill comes first so the grid and labels paint over it.
        super.onDraw(canvas);

        // set canvas background color
        canvas.drawColor(Color.WHITE);

        if (showGrid)
            drawGridLines(canvas);

        drawLabels(canvas);
    }
}
