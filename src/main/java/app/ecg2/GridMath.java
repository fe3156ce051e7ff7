/*
 * Turns a row position in grid boxes into a label's pixel y coordinate.
 */
package app.ecg2;

public final class GridMath {

    public static float offsetPosition(
            float boxes,
            float boxSize,
            float headerOffset,
            float offsetPx
    ) {
        return boxes * boxSize + headerOffset + offsetPx;
    }
}
