/*
 * Holds an order, a coefficient array and a delay line, both arrays copied from the constructor
 * arguments; reset zeroes only the delay line.
 */
package dsp;

import java.util.Arrays;

public final class FilterState {

    public FilterState(double[] dl, double[] c, int ord) {

        order = ord;

        delayLine = Arrays.copyOf(dl, dl.length);
        coeffs = Arrays.copyOf(c, c.length);
    }

    public final int order;
    public final double[] delayLine;
    public final double[] coeffs;

    public final void reset() {

        for (int i = 0; i < delayLine.length; ++i) {
            delayLine[i] = 0;
        }
    }

}
