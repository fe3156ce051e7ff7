package dsp;

/**
 * Filter kernels for 500 samples a second, computed once as windowed-sinc (Hamming) designs, and
 * the block FIR that runs them. All kernels are symmetric with an odd tap count, so their delay
 * is (taps - 1) / 2 samples.
 */
public final class FilterCoefficients {

    private static final double FS = 500.0;
    /** Corner of every baseline filter, in Hz; printed as the low end of the band. */
    private static final double BASELINE_CUTOFF = 0.5;
    /** Half width of the mains notches, in Hz. */
    private static final double NOTCH_HALF_WIDTH = 1.0;

    /** Muscle-tremor low-pass corners, in Hz, by live filter setting (0 to 3). */
    private static final int[] LOWPASS_CUTOFFS = {150, 40, 35, 25};
    private static final int LOWPASS_TAPS = 101;
    private static final double[][] lowpassKernels = new double[LOWPASS_CUTOFFS.length][];

    /**
     * Baseline comb run with a stride of 10 samples: on that 50 Hz grid it is a 0.5 Hz high-pass,
     * so it takes out the baseline and 50 Hz with its harmonics.
     */
    public static final double[] firKernel = highpass(205, BASELINE_CUTOFF, FS / 10);
    /** Dense 0.5 Hz baseline high-pass for the live display. */
    public static final double[] longTaps = highpass(1651, BASELINE_CUTOFF, FS);
    /** 0.5 Hz baseline high-pass run over the captured record before the notches. */
    public static final double[] coefficients = highpass(2049, BASELINE_CUTOFF, FS);
    /**
     * Low-pass prototype of the tunable notch. Shifted to a frequency f by 2 cos(2 pi f t), it
     * passes f with gain 1, so the unit impulse minus it removes f.
     */
    public static final double[] notchWindow = lowpass(2049, NOTCH_HALF_WIDTH, FS);
    /** Notch at 250 Hz, the Nyquist frequency, where the shifted prototype's two images meet. */
    public static final double[] nyquistNotchKernel = nyquistNotch(notchWindow);

    public static final double[] harmonicFrequencies50Hz = {50, 100, 150, 200, 250};
    public static final double[] harmonicFrequencies60Hz = {60, 120, 180, 240};

    /** Low end of the filtered band as printed: "0.5" with the baseline filter, "0" without. */
    public static String defaultRatio = "0.5";
    /** High end of the filtered band as printed, set by getCoeffs. */
    public static String defaultOrder = String.valueOf(LOWPASS_CUTOFFS[1]);
    /** The mains notch as printed, e.g. "50 Hz", or empty when no notch is applied. */
    public static String defaultLabel = "";

    private FilterCoefficients() {
    }

    /**
     * Low-pass kernel of the muscle-tremor filter for a live setting from 0 to 3 (150, 40, 35
     * and 25 Hz). Any other setting throws.
     */
    public static synchronized double[] getCoeffs(int filterSetting) {
        if (filterSetting < 0 || filterSetting >= LOWPASS_CUTOFFS.length)
            throw new IllegalArgumentException("getCoeffs:: filter setting should be 0, 1, 2 or 3");
        if (lowpassKernels[filterSetting] == null)
            lowpassKernels[filterSetting] = lowpass(LOWPASS_TAPS, LOWPASS_CUTOFFS[filterSetting], FS);
        defaultOrder = String.valueOf(LOWPASS_CUTOFFS[filterSetting]);
        return lowpassKernels[filterSetting];
    }

    /**
     * Runs filter f over n samples of input into output; both may be the same array. The state's
     * delay line keeps the last taps - 1 inputs at its start between calls, and needs room for
     * n more after them.
     */
    public static void decimate(FilterState f, double[] input, double[] output, int n) {
        double[] line = f.delayLine;
        double[] h = f.coeffs;
        int taps = f.order;
        int history = taps - 1;
        System.arraycopy(input, 0, line, history, n);
        for (int i = 0; i < n; i++) {
            // line[i + history] is the newest input, line[i] the oldest the kernel reaches.
            double acc = 0.0;
            int newest = i + history;
            for (int k = 0; k < taps; k++)
                acc += h[k] * line[newest - k];
            output[i] = acc;
        }
        System.arraycopy(line, n, line, 0, history);
    }

    /** Hamming-windowed sinc with unit gain at 0 Hz. */
    static double[] lowpass(int taps, double cutoffHz, double fs) {
        double[] h = new double[taps];
        int centre = (taps - 1) / 2;
        double fc = cutoffHz / fs;
        double sum = 0.0;
        for (int n = 0; n < taps; n++) {
            int m = n - centre;
            double sinc = m == 0 ? 2 * fc : Math.sin(2 * Math.PI * fc * m) / (Math.PI * m);
            double window = 0.54 - 0.46 * Math.cos(2 * Math.PI * n / (taps - 1));
            h[n] = sinc * window;
            sum += h[n];
        }
        for (int n = 0; n < taps; n++)
            h[n] /= sum;
        return h;
    }

    /** Unit impulse at the centre minus the low-pass: zero gain at 0 Hz. */
    static double[] highpass(int taps, double cutoffHz, double fs) {
        double[] h = lowpass(taps, cutoffHz, fs);
        for (int n = 0; n < taps; n++)
            h[n] = -h[n];
        h[(taps - 1) / 2] += 1.0;
        return h;
    }

    private static double[] nyquistNotch(double[] prototype) {
        int taps = prototype.length;
        int centre = (taps - 1) / 2;
        double[] h = new double[taps];
        for (int n = 0; n < taps; n++)
            h[n] = -(((n - centre) % 2 == 0) ? 1 : -1) * prototype[n];
        h[centre] += 1.0;
        return h;
    }
}
