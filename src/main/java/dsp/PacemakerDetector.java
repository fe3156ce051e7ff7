/*
 * Finds short, regularly spaced spikes in eight leads and collects their bounds. detect
 * differentiates each lead twice, splits the signal and both derivatives into monotonic runs with
 * findSegments, and marks clusters of steep second-derivative runs against a threshold derived
 * from the data. A cluster's strongest point is kept when it sits inside a narrow spike away from
 * the edges. A lead's spikes survive only if there are more than six, their spacing varies little
 * and they give a rate between 45 and 120.
 */
package dsp;

import java.util.ArrayList;
import java.util.Arrays;

public final class PacemakerDetector {

    // Determine linear segments and generate parameters
    public static void findSegments(ArrayList stis, ArrayList etis, ArrayList segments, ArrayList slopes, double[] d) {

        // Splits d into monotonic runs, closing a run where successive differences flip between
        // rising and falling. Equal neighbours reset the remembered direction, so a flat step
        // between a rise and a fall closes no run. Each run appends its start, its end, its exact
        // slope and that slope rounded to a signed integer.
        int length = d.length;
        int sgn = 0;
        int sgnOld = 0;
        int start = 0;

        for (int i = 1; i < length - 1; ++i) {
            if (d[i] > d[i - 1]) sgn = 1;
            else if (d[i] < d[i - 1]) sgn = -1;
            else sgn = 0;

            if (sgn != 0 && sgnOld != 0 && sgnOld != sgn) {
                int len = (i - 1) - start;
                if (len > 0) {
                    // Runs after the first start one past the shared turning point; e.g. d =
                    // {0,1,2,1,0} closes run 0..2 with slope 1 at i=3, and the tail then adds 2..4
                    // with slope -1.
                    stis.add(stis.size() > 0 ? start + 1 : start);
                    etis.add(i - 1);
                    double slope = (d[i - 1] - d[start]) / len;
                    slopes.add(slope);
                    segments.add(((slope < 0) ? -1 : 1) * (int) Math.round(Math.abs(slope)));
                    start = i - 1;
                }
            }
            sgnOld = sgn;
        }
        // The trailing run is added only after a turn was found, and it starts at the turning
        // point itself. Fewer than three samples produce no runs at all.
        if (start > 0 && stis.size() > 0) {
            int len = (length - 1) - start;
            if (len > 0) {
                stis.add(start);
                etis.add(length - 1);
                double slope = (d[length - 1] - d[start]) / len;
                slopes.add(slope);
                segments.add(((slope < 0) ? -1 : 1) * (int) Math.round(Math.abs(slope)));
            }
        }
    }

    /**
     * Processes i = 0, 1 and 6..11 and reads leads[i+1], so leads needs at least 13 rows. extremas
     * receives each lead's start list and cats its end list, eight lists each per call.
     */
    public static void detect(double[][] leads, ArrayList<ArrayList<Integer>> extremas, ArrayList<ArrayList<Integer>> cats) {

        // --- SETTINGS ---
        final double thres = 95.0;
        final double alpha = 1.15;
        final double minPeakDist = 20;
        final double maxPeakDist = 100;
        final double minRate = 45;
        final double maxRate = 120;
        // ----------------

        for (int i = 0; i < 12; i++) {

            // Indices 2 to 5 are skipped
            if (i > 1 && i < 6) continue;

            // --- INIT ---

            ArrayList<Integer> extrema = new ArrayList<>();
            ArrayList<Integer> starts = new ArrayList<>();
            ArrayList<Integer> widths = new ArrayList<>();
            ArrayList<Integer> ends = new ArrayList<>();

            int k;

            // 0. Prepare trans and its derivatives

            double[] trans = leads[i + 1];

            // der1 and der2 are zero in their first two and last two entries.
            final double[] der1 = differentiate(trans);
            final double[] der2 = differentiate(der1);

            // 1. Find linear segments
            ArrayList<Integer> stis = new ArrayList<>();
            ArrayList<Integer> etis = new ArrayList<>();
            // Only the run bounds of the signal are needed here; they are used later to measure
            // spike widths.
            findSegments(stis, etis, new ArrayList<>(), new ArrayList<>(), trans);

            ArrayList<Integer> der1_starts = new ArrayList<>();
            ArrayList<Integer> der1_ends = new ArrayList<>();
            ArrayList<Integer> der1_seg = new ArrayList<>();
            ArrayList<Double> der1_slopes = new ArrayList<>();
            findSegments(der1_starts, der1_ends, der1_seg, der1_slopes, der1);

            // With no turning point the lead yields no spikes, and its empty lists are still
            // appended.
            if (der1_slopes.size() != 0) {

                ArrayList<Integer> der2_starts = new ArrayList<>();
                ArrayList<Integer> der2_ends = new ArrayList<>();
                ArrayList<Integer> der2_seg = new ArrayList<>();
                ArrayList<Double> der2_slopes = new ArrayList<>();
                findSegments(der2_starts, der2_ends, der2_seg, der2_slopes, der2);

                if (der2_slopes.size() != 0) {

                    // 1.0 Set DER2 threshold level depending on segment size

                    ArrayList<Double> dStore = new ArrayList<>();
                    for (Integer dd : der2_seg) {
                        dStore.add(dd.doubleValue());
                    }

                    final int length1 = der2_seg.size();
                    int[] absCat = new int[length1];
                    int transDerMax = 0;
                    for (k = 0; k < der2_seg.size(); ++k) {
                        int tmp = Math.abs(der2_seg.get(k).intValue());
                        absCat[k] = tmp;
                        if (transDerMax < tmp) transDerMax = tmp;
                    }

                    int[] temp = new int[length1];
                    for (k = 0; k < length1; ++k) temp[k] = absCat[k];

                    // derThres starts as the median of the absolute rounded der2 slopes; e.g.
                    // {0,1,3,4} gives (1+3)/2 = 2.
                    Arrays.sort(temp);

                    int sizeT = length1; // ... definitely non-zero
                    double derThres;
                    // median
                    if (sizeT % 2 != 0) { // odd
                        derThres = temp[sizeT / 2];
                    } else { // even
                        derThres = (temp[(sizeT - 1) / 2] + temp[sizeT / 2]) / 2.0;
                    }

                    // medianPositive is taken before derThres is replaced, and it later chooses
                    // between the two marking rules.
                    final boolean medianPositive = (derThres > 0.0);

                    if (derThres > 2.0) {
                        // When the median is above 2, it stays the threshold and the rounded
                        // slopes replace the exact ones. Both lists hold one entry per der2 run,
                        // so their indices stay aligned.
                        if (transDerMax >= 3) der2_slopes = dStore; // use the rounded slopes
                    } else if (derThres > 0.0) {

                        final int length2 = der2_slopes.size();
                        double[] usedDerStore = new double[length2];
                        for (k = 0; k < length2; ++k) usedDerStore[k] = Math.abs(der2_slopes.get(k).doubleValue());

                        double[] sorted = new double[length2];
                        System.arraycopy(usedDerStore, 0, sorted, 0, length2);

                        Arrays.sort(sorted);

                        // Takes the 95th-percentile position of the sorted absolute slopes,
                        // clamped to the array; e.g. 20 slopes give ceil(19) - 1 = 18, the second
                        // largest. The threshold is 1.15 times that value.
                        int index = Math.max(0, Math.min(length2, (int) Math.ceil(length2 * thres / 100.0)) - 1);

                        derThres = alpha * sorted[index];
                    } else {
                        // A zero median means at least half the runs round to a flat slope, so a
                        // fixed small threshold is used.
                        derThres = 0.1;
                    }

                    // 1.2 Mark points where two neighbouring segments exceed the threshold
                    //     and are less than 5 samples apart
                    int size1 = der2_starts.size();
                    double[] flatPt = new double[size1];
                    Arrays.fill(flatPt, 0.0);

                    // The loop starts at k = 1, so flatPt[0] stays zero and the first run joins a
                    // cluster only as a left neighbour.
                    for (k = 1; k < size1; ++k)
                        if (Math.abs(der2_slopes.get(k - 1).doubleValue()) > derThres
                                && Math.abs(der2_slopes.get(k).doubleValue()) > derThres
                                && der2_starts.get(k).intValue() - der2_ends.get(k - 1).intValue() < 5)
                            flatPt[k] = 1.0;

                    // 1.3 Mark points where the slope sign flips on both sides and both
                    //     neighbouring segments exceed the threshold
                    int size2 = der2_starts.size();
                    double[] dropPt = new double[size2];
                    Arrays.fill(dropPt, 0.0);
                    // The first and last runs are never marked here, because the test needs a
                    // slope on both sides.
                    for (k = 1; k < size2 - 1; ++k) {
                        double prev = der2_slopes.get(k - 1);
                        if (der2_slopes.get(k) * prev < 0.0) {
                            double next = der2_slopes.get(k + 1);
                            if (der2_slopes.get(k) * next < 0.0
                                    && Math.abs(der2_slopes.get(k - 1).doubleValue()) > derThres
                                    && Math.abs(der2_slopes.get(k).doubleValue()) > derThres)
                                dropPt[k] = 1.0;
                        }
                    }

                    // 2. Form clusters of consecutive marked segments
                    int start = 1;
                    int segFrom = 1;
                    int transFrom = 1;
                    // Each pass advances b over consecutive marked runs from start, so after the
                    // decrement b is the last marked one. If run start is marked, runs start-1..b
                    // form a cluster and start jumps past it; otherwise start moves on by one.
                    while (start < der2_starts.size()) {
                        int a = start - 1;
                        int b;
                        if (medianPositive) {
                            b = start;
                            do {
                                if (!(flatPt[b] > 0.0)) {
                                    break;
                                }
                                b++;
                            } while (b != der2_starts.size());
                        } else {
                            b = start;
                            do {
                                if (!(dropPt[b] > 0.0)) {
                                    break;
                                }
                                b++;
                            } while (b != der2_starts.size());
                        }
                        b--;
                        if (b - a > 0) {
                            start = b + 1;

                            // 2.1 Pick the point with the largest second derivative in the cluster
                            int maxIndex = der2_starts.get(a);
                            double derMax = -10000.0;
                            for (; a < start; a++) {
                                if (Math.abs(der2[der2_starts.get(a).intValue()]) > derMax) {
                                    derMax = Math.abs(der2[der2_starts.get(a).intValue()]);
                                    maxIndex = der2_starts.get(a);
                                }
                                if (Math.abs(der2[der2_ends.get(a).intValue()]) > derMax) {
                                    derMax = Math.abs(der2[der2_ends.get(a).intValue()]);
                                    maxIndex = der2_ends.get(a);
                                }
                            }

                            // Searches der1 runs from segFrom, except the last, for one with start
                            // ≤ maxIndex < end. segFrom moves to each match, so later clusters
                            // skip earlier runs.
                            for (int j = segFrom; j < der1_starts.size() - 1; j++) {
                                if (maxIndex >= der1_starts.get(j).intValue()
                                        && maxIndex < der1_ends.get(j).intValue()) {

                                    // 3. Take the enclosing first derivative segment, widened by its bounds
                                    int from;
                                    // from and to widen the run by two samples before it and one
                                    // after, clamped to the signal; e.g. a run 40..44 gives
                                    // 38..45.
                                    if (der1_starts.get(j).intValue() > 2) {
                                        from = der1_starts.get(j).intValue() - 2;
                                    } else {
                                        from = 0;
                                    }
                                    int to;
                                    if (der1_ends.get(j).intValue() + 1 < trans.length) {
                                        to = der1_ends.get(j).intValue() + 1;
                                    } else {
                                        to = trans.length - 1;
                                    }

                                    // 4. Check that the segment is a short spike away from the signal edges
                                    double ampMean = trans[maxIndex];
                                    double ampFrom = ampMean - trans[from];
                                    double ampTo = ampMean - trans[to];

                                    // Both bounds must lie on the same side of the peak amplitude,
                                    // with at least one more than 0.1 away. The bounds must also
                                    // be within 7 samples of each other and more than 10 samples
                                    // from either end.
                                    if ((Math.abs(ampFrom) > 0.1 || Math.abs(ampTo) > 0.1) && ampFrom * ampTo > 0.0
                                            && (to - from <= 7 && from > 10 && to < trans.length - 10)) {

                                        // 5. Find the pair of signal segments enclosing the point that lies
                                        //    closest to it and take its span as the width
                                        int bestDist = 1000;
                                        int width = -1;
                                        // transFrom is not reset between clusters, so this scan
                                        // over pairs of signal runs resumes where the previous
                                        // spike stopped, and it ends once a run starts after
                                        // maxIndex. A pair qualifies when its gap is under 10
                                        // samples and it straddles maxIndex; the closest
                                        // qualifying pair sets the width.
                                        for (; transFrom < stis.size() - 1; transFrom++) {
                                            int prev = transFrom - 1;
                                            int prevStart = stis.get(prev);
                                            int prevEnd = etis.get(prev);
                                            int nextStart = stis.get(transFrom);
                                            int nextEnd = etis.get(transFrom);
                                            int dist = Math.max(Math.abs(maxIndex - prevEnd),
                                                    Math.abs(maxIndex - nextStart));
                                            if (nextStart - prevEnd < 10 && maxIndex > prevStart
                                                    && maxIndex < nextEnd && dist < bestDist) {
                                                width = nextEnd - prevStart;
                                                bestDist = dist;
                                            }
                                            if (prevStart > maxIndex) {
                                                break;
                                            }
                                        }
                                        // width stays -1 when no pair qualified, which drops the
                                        // spike.
                                        if (width > 0 && width < 20) {
                                            extrema.add(maxIndex);
                                            widths.add(width);
                                            starts.add(from);
                                            ends.add(to);
                                        }
                                    }
                                    segFrom = j;
                                }
                            }
                            continue;
                        }
                        start++;
                    }
                }
            }

            // 6. Keep the peaks only if their spacing is regular and gives a plausible rate
            boolean proper = false;
            int peaks = extrema.size();

            if (peaks > 1) {
                double mean = 0.0;
                int m = 0;
                // mean is the average spacing of consecutive spikes. rms is the root of the summed
                // squared deviations divided by the count; e.g. spacings 400 and 420 give a mean
                // of 410 and an rms of sqrt(200)/2, about 7.1.
                for (k = 1; k < peaks; ++k) {
                    mean += (double) (extrema.get(k).intValue() - extrema.get(k - 1).intValue());
                    ++m;
                }
                mean = mean / m;
                double rms = 0.0;
                for (k = 1; k < peaks; ++k)
                    rms += Math.pow(extrema.get(k).intValue() - extrema.get(k - 1).intValue() - mean, 2.0);
                rms = Math.sqrt(rms) / m;
                double rate = 0.0;
                // A spread between 20 and 100 triggers a second pass over only the spacings below
                // 1.1 times the first mean. At 100 or above, the final rms test rejects the lead.
                if (rms > minPeakDist && rms < maxPeakDist) {
                    // outlier found; recompute without distances above 1.1 times the mean
                    m = 0;
                    double sum = 0.0;
                    final double limit = 1.1 * mean;
                    for (k = 1; k < peaks; ++k) {
                        double diff = extrema.get(k).intValue() - extrema.get(k - 1).intValue();
                        if (diff < limit) {
                            sum += diff;
                            ++m;
                        }
                    }
                    if (m > 0)
                        mean = sum / m;
                    else mean = 0.0;

                    rms = 0.0;
                    for (k = 1; k < peaks; ++k) {
                        double diff = extrema.get(k).intValue() - extrema.get(k - 1).intValue();
                        if (diff < limit)
                            rms += Math.pow(diff - mean, 2.0);
                    }
                    if (m <= 0) {
                        rms = 0.0;
                    } else {
                        rms = Math.sqrt(rms) / m;
                    }
                }

                // rate is 60000 divided by twice the mean spacing; e.g. a mean of 400 gives 75,
                // inside the 45..120 window.
                if (mean > 0.0)
                    rate = 60000.0 / (mean * 2.0);

                if (extrema.size() > 6
                        && rms < minPeakDist
                        && rate < maxRate
                        && rate > minRate)
                    proper = true;
            }

            // Rejected leads still append their now empty lists, so the outputs keep one entry per
            // processed lead.
            if (!proper) {
                extrema.clear();
                starts.clear();
                ends.clear();
                widths.clear();
            }

            extremas.add(starts);
            cats.add(ends);
        }
    }

    // Five-point derivative 2*x[n] + x[n-1] - x[n-3] - 2*x[n-4], stored at index n-2
    // Output array has the same length as the input
    public static double[] differentiate(final double[] t) {

        // The first two and last two outputs stay zero; e.g. a length of 10 fills only d[2..7]. A
        // line rising 1 per sample gives 10 at every written index, from 2·4 + 1·2.
        final int alpha = 4; // NOTE: Predefined by formula
        final int length = t.length;

        double[] d = new double[length];
        Arrays.fill(d, 0);

        for (int i = alpha; i < length; ++i) {
            d[i - 2] = t[i] * 2.0 + t[i - 1] - t[i - 3] - t[i - 4] * 2.0;
        }

        return d;
    }

}
