// Stand-in for the patient: a synthetic 12-lead ECG that the ECG box stand-in (EcgBoxStandIn) samples.
package stubs.usb;

/**
 * A regular sinus rhythm made of Gaussian P, Q, R, S and T waves. Lead I, lead II and V1..V6 are
 * modelled; III, aVR, aVL and aVF follow from I and II as on a real body. Values are in mV.
 */
public final class SyntheticEcg {
    /** Beats a minute. */
    public static final double HEART_RATE = 72.0;
    public static final double RR_SECONDS = 60.0 / HEART_RATE;
    /** Time of the first R peak, in seconds. */
    public static final double FIRST_R = 0.4;

    // Wave centres relative to the R peak, and widths, in seconds.
    private static final double[] CENTRES = {-0.16, -0.03, 0.0, 0.03, 0.28};
    private static final double[] WIDTHS = {0.025, 0.008, 0.010, 0.010, 0.05};
    // P, Q, R, S, T amplitudes of lead I, lead II and V1..V6, in mV.
    private static final double[][] AMPLITUDES = {
            {0.10, -0.05, 0.80, -0.10, 0.25},
            {0.15, -0.08, 1.20, -0.20, 0.35},
            {0.08, 0.00, 0.30, -1.00, -0.10},
            {0.08, 0.00, 0.60, -1.40, 0.40},
            {0.08, -0.02, 0.90, -0.90, 0.50},
            {0.08, -0.05, 1.40, -0.50, 0.50},
            {0.08, -0.08, 1.30, -0.30, 0.40},
            {0.08, -0.08, 1.00, -0.15, 0.30},
    };

    private SyntheticEcg() {
    }

    /** Lead I, lead II and V1..V6 at time t (seconds). */
    public static double[] recorded(double t) {
        double sinceR = ((t - FIRST_R) % RR_SECONDS + RR_SECONDS) % RR_SECONDS;
        // The T wave of the previous beat and the P wave of the next one also reach this time.
        double[] out = new double[8];
        for (double offset : new double[]{sinceR - RR_SECONDS, sinceR, sinceR + RR_SECONDS}) {
            for (int lead = 0; lead < 8; lead++) {
                for (int w = 0; w < 5; w++) {
                    double d = (offset - CENTRES[w]) / WIDTHS[w];
                    out[lead] += AMPLITUDES[lead][w] * Math.exp(-0.5 * d * d);
                }
            }
        }
        return out;
    }

    /** The twelve leads I, II, III, aVR, aVL, aVF, V1..V6 at time t (seconds). */
    public static double[] twelveLeads(double t) {
        double[] r = recorded(t);
        double i = r[0], ii = r[1];
        return new double[]{i, ii, ii - i, -(i + ii) / 2, i - ii / 2, ii - i / 2,
                r[2], r[3], r[4], r[5], r[6], r[7]};
    }
}
