/*
 * Wraps one ScanResultSource and fixes its bounds and corner points at construction, after
 * applying an optional Matrix through GeometryUtils. Format, text and bit count are read from the
 * source on each call, and the format is range-checked first.
 */
package barcode.scan;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.NullChecks;

import source.ScanResultSource;

import geometry.GeometryUtils;

/**
 * A class which represents a barcode and the bounding box around the barcode.
 */
public class BarcodeInfo {

    private final ScanResultSource result;

    @Nullable
    private final Point[] points;
    @Nullable
    private final Rect bounds;

    public BarcodeInfo(@NonNull ScanResultSource result, @Nullable Matrix matrix) {
        this.result = NullChecks.requireNonNull(result);

        Rect rect = result.getBounds();
        // A shape goes to GeometryUtils only when both it and the matrix are non-null. The field
        // stores the same object the source returned, whatever GeometryUtils did to it.
        if (rect != null && matrix != null) {
            GeometryUtils.transformRect(rect, matrix);
        }
        this.bounds = rect;

        Point[] points = result.getPoints();
        if (points != null && matrix != null) {
            GeometryUtils.transformPoints(points, matrix);
        }
        this.points = points;
    }

    /**
     * Gets the corner points in the barcode.
     */
    @Nullable
    public Point[] getPoints() {
        return points;
    }

    public int getFormat() {
        int format = result.getFormat();

        // Zero or values above 4096 are reported as -1.
        if (format > 4096 || format == 0) {
            format = -1;
        }

        return format;
    }

    @Nullable
    public String getText() {
        return result.getText();
    }

    public int getBitCount() {
        return result.getBitCount();
    }
}
