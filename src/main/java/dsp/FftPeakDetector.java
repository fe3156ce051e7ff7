/*
 * Flags a signal segment by the size of its threshold excursions, its value range and the size of
 * its spectral peaks, using an in-place radix-2 FFT. checkSpectrum scans the log values,
 * multiplies them by the gains, transforms the product with fft and tests the magnitudes of the
 * lower half of the bins. fillWindow fills the win array at construction. isFlat is a separate
 * test that counts local curvature in ten segments. fft and checkSpectrum need a power-of-two
 * length no larger than the arrays passed.
 */
package dsp;

import java.util.Arrays;

public final class FftPeakDetector {

    // Calculation variables
    public final int fftLen = (int) Math.pow(2.0, (int) Math.ceil(Math.log(500) / Math.log(2.0))); // FFT length as power of 2
    public final int fftPadding = fftLen - 500; // Difference between FFT length and 500 samples
    public final int fftOffset = fftPadding / 2; // Half of the padding
    public final double[] win = new double[fftLen]; // Window function
    public final double[] buffer;

    public FftPeakDetector() {
        fillWindow(win);
        buffer = new double[fftLen];
    }

    // 4-term Blackman-Harris window
    public static void fillWindow(double[] array) {

        final double a0 = 0.35875;
        final double a1 = 0.48829;
        final double a2 = 0.14128;
        final double a3 = 0.01168;
        final int len = array.length;

        // Dividing by len-1 makes the first and last entries equal; a one-element array divides 0
        // by 0 and gets NaN.
        for (int i = 0; i < len; ++i)
            array[i] = a0
                    - a1 * Math.cos(2.0 * Math.PI * i / (len - 1)) + a2 * Math.cos(4.0 * Math.PI * i / (len - 1))
                    - a3 * Math.cos(6.0 * Math.PI * i / (len - 1));
    }

    public static boolean isFlat(double[] vector, int size) {

        final int step = 10;
        final int segmentSize = size / step;

        int maxCount = 0;
        int[] flat = new int[step];

        Arrays.fill(flat, 0);

        for (int i = 0; i < step; ++i) {

            int offset = segmentSize * i;

            // Each segment runs segmentSize-2 tests, each comparing a sample with the mean of its
            // two neighbours; e.g. a size of 1000 gives segments of 100 and 98 tests each. Samples
            // past 10*segmentSize are not examined.
            for (int j = 0; j < segmentSize - 2; ++j) {

                int index = offset + j;

                double val = vector[index];
                double avg = (val + vector[index + 2]) / 2.0;
                double diff = vector[index + 1] - avg;

                if (Math.abs(diff) > 0.003)
                    ++flat[i];
            }

            if (flat[i] > maxCount) maxCount = flat[i];
        }

        // Returns true when no segment has 100 or more deviations above 0.003.
        return maxCount < 100;
    }

    // Fast Fourier Transform (without external dependencies!)
    public static void fft(int length, double[] array, double[] imag) {

        // A power of two has exactly one bit set, so length & (length-1) is zero for it; the sign
        // test catches Integer.MIN_VALUE, which also passes that check.
        if (length == 0 || (length & (length - 1)) != 0 || length < 0)
            throw new IllegalArgumentException("FFT length should be an integer power of 2");

        int mask = length - 1;
        int logSize = (int) Math.ceil(Math.log(length) / Math.log(2));

        int j = 0;
        int k;
        double tmpFFT;

        // This pass reorders the arrays so that j is i with its log2(length) bits reversed.
        // Swapping only when i < j exchanges each pair once; e.g. for length 8, i=1 swaps with 4
        // and i=3 with 6.
        for (int i = 1; i < mask; ++i) {
            k = length / 2;
            while (j >= k) {
                j -= k;
                k /= 2;
            }
            j += k;
            if (i < j) {
                tmpFFT = array[i];
                array[i] = array[j];
                array[j] = tmpFFT;

                tmpFFT = imag[i];
                imag[i] = imag[j];
                imag[j] = tmpFFT;
            }
        }

        int N = 1;
        int iDash;
        double mul;
        double angle;
        double s;
        double c;
        double tmpIm;

        // Each stage doubles the butterfly span N. The twiddle for k_i is computed once and reused
        // across every block of that stage. The result is the unnormalised forward transform.
        for (int size = 0; size < logSize; ++size) {

            N *= 2;

            // Formula: e^(ix) = cos(x) + i * sin(x)
            mul = -2.0 * Math.PI / (double) N;
            angle = 0.0;

            for (int k_i = 0; k_i < N / 2; ++k_i) {

                c = Math.cos(angle);
                s = Math.sin(angle);

                angle += mul;

                for (k = k_i; k < length; k += N) {

                    iDash = k + N / 2;

                    tmpFFT = array[iDash];
                    tmpIm = imag[iDash];

                    double re1 = c * tmpFFT - s * tmpIm;
                    double re2 = s * tmpFFT + c * tmpIm;

                    array[iDash] = array[k] - re1;
                    imag[iDash] = imag[k] - re2;
                    array[k] += re1;
                    imag[k] += re2;
                }
            }
        }
    }

    // Analyse spectrum to find steep valleys and high peaks
    public final boolean checkSpectrum(int length, double[] log, double[] gain) {

        final double thrVal = 3.1, thrAmp = 30.0, thrAmp2 = 138.0, thrAmp3 = 500.0, thrAmp4 = 200.0, freqRes = (500.0 / (double) length);
        final double[] samples = new double[length];
        final double[] imag = new double[length];
        double re, im;
        double valMax = -100.0, valMin = 100.0;
        boolean wait = true;
        int peaks = 0;

        for (int i = 0; i < length; ++i) {

            // A peak is counted when |log| rises above 3.1 after having been below it; a value of
            // exactly 3.1 neither ends nor starts one.
            if (Math.abs(log[i]) < thrVal) wait = true;

            if (Math.abs(log[i]) > thrVal) {
                if (wait) {
                    wait = false;
                    ++peaks;
                }
            }

            if (log[i] > valMax) valMax = log[i];
            if (log[i] < valMin) valMin = log[i];

            samples[i] = gain[i] * log[i];
        }

        double difVal = Math.abs(valMax - valMin);
        double freq, ampMax = 0.0, ampPeak = 0.0, ampLow = 0.0;

        double[] r = new double[length / 2]; // FFT storage

        // Calculate the FFT, function needs two arrays as input and output
        fft(length, samples, imag);

        // Only the first length/2 bins are kept. For length 512, freqRes is about 0.98, so freq >
        // 5 first holds at bin 6.
        for (int i = 0; i < length / 2; ++i) {
            re = samples[i];
            im = imag[i];
            r[i] = Math.sqrt(re * re + im * im);
        }

        for (int i = 0; i < r.length; ++i) {

            freq = i * freqRes;

            if (freq > 5.0 && r[i] > ampPeak) {
                ampPeak = r[i];
            }

            if (r[i] > ampMax) {
                ampMax = r[i];
            }

            if (freq < 40.0 && r[i] > ampLow) {
                ampLow = r[i];
            }
        }

        // The segment is flagged when any of these holds: a bin above 5 exceeds 500; the log range
        // exceeds 30; or the range exceeds 4 and either the maximum is over 138 with more than
        // three excursions, or the maximum is over 200.
        return ampPeak > thrAmp3
                || difVal > thrAmp
                || (ampMax > thrAmp2 && difVal > 4.0 && peaks > 3)
                || (ampMax > thrAmp4 && difVal > 4.0);
    }

}
