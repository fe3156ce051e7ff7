/*
 * Filters eight acquired ECG leads, live in 32-sample blocks and across a whole captured
 * recording, and fills rows 3 to 6 with combinations of rows 1 and 2. The live path runs each
 * block through a per-lead kernel (a stride-10 symmetric one or a 1651-tap one), then a lowpass
 * FIR whose state carries over between calls. It zeroes output after per-lead resets and queues
 * 12-value frames for LiveRenderingGraphView. The capture path removes each lead's mean, bridges
 * pacemaker segments with splines, applies a resetting high-pass baseline filter, finds tonal
 * peaks by FFT, picks notch frequencies, hands each lead to a parallel FrameTask, then checks for
 * low voltage. Steps pass results through static lists and flags, so every instance shares them.
 */
package dsp;

import android.util.Log;

import app.core.Limits;

import com.norvatra.vcardiasdk.components.LiveRenderingGraphView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EcgProcessor {
    /**
     * Centre offset of the live first-stage kernel in input samples: 1020 for mode 1 (half of 204
     * taps times stride 10) and 825 for mode 2 (half of 1650).
     */
    public int cicBoundary;
    public double[] cicLiveBuffer;
    /**
     * One filter per acquired lead, indexed like leadIndices; in each mode all eight are built
     * over the same cicLiveBuffer array.
     */
    public final FilterState[] cicFilters;
    public int cicMode;
    public int firDelay;
    public double[] firLiveBuffer;
    public final FilterState[] firFilters;
    public final FftPeakDetector peakDetector;
    /**
     * Samples to zero after a lead reset: the first-stage offset plus the FIR delay, so output
     * stays blank until both filters hold fresh history. For example, 1020 + 50 = 1070 for a
     * 101-tap FIR in mode 1.
     */
    public int liveWriteLimit;
    public int lastFilterSetting;
    public int fftSize;
    public double binWidth;
    /**
     * Per-sample weights from FftPeakDetector.fillWindow, multiplied into each lead before the
     * tonal FFT; their sum scales the detection floor.
     */
    public double[] leadWeights;
    public final AdsSignalState settings;
    /**
     * Capture outputs keyed "QCERR Detection", "Tonal Interference" and "LOWV Detection"; later
     * captures overwrite earlier entries.
     */
    public final HashMap<String, Object> results = new HashMap<>();
    public static boolean[][] leadResetFlags;
    /**
     * Set per sample by applyFiltersToCapturedData where limb-lead lead-off flags, widened
     * backwards, make rows 3 to 6 unusable; createLeadBuffers reads it too, so it must cover at
     * least sampleCount entries.
     */
    public static boolean[] flatLeadFlags;
    public static int filterType;
    public static int notchMode;
    public static boolean detectPacemaker;
    public static boolean baselineReset;
    /**
     * Per acquired lead, samples still to zero in the live path; -1 means not counting down.
     */
    public static final int[] resetCountdown = new int[8];
    /**
     * Data-row index of each acquired lead; rows 0 and 3 to 6 are not filtered per lead, and rows
     * 3 to 6 are recomputed from rows 1 and 2.
     */
    public static final int[] leadIndices = {1, 2, 7, 8, 9, 10, 11, 12};
    public static final String[] leadNames = {"Limb Leads", "Limb Leads", "V1", "V2", "V3", "V4", "V5", "V6"};
    public static final boolean[] leadOffFlags = new boolean[8];
    /**
     * Per lead, the integer tonal peak frequencies found by FFT during the latest capture, in lead
     * order; notch modes 3 and 4 look them up.
     */
    public static final ArrayList notchFrequenciesPerLead = new ArrayList<>();
    /**
     * Per lead, the start (inclusive) and end (exclusive) sample indices of pacemaker segments;
     * cleared and refilled with eight lists on each capture.
     */
    public static final ArrayList<ArrayList<Integer>> segmentStarts = new ArrayList<>();
    public static final ArrayList<ArrayList<Integer>> segmentEnds = new ArrayList<>();
    /**
     * Per lead, the notch frequencies chosen by notchMode for the latest capture;
     * applyNotchFilters reads the entry for its lead.
     */
    public static final ArrayList<ArrayList<Double>> notchFrequencyValues = new ArrayList<>();
    public static final HashMap<String, Boolean> statusFlags = new HashMap<>();
    public static final HashMap<String, Boolean> detectionFlags = new HashMap<>();
    public double[] lowpassCoefficients;

    /**
     * Builds mode-1 live filters and the lowpass for setting 1, and sizes the FFT from
     * Limits.getHardLimit(). It also refills the static resetCountdown and replaces flatLeadFlags,
     * so constructing a new instance clears countdowns for every instance.
     */
    public EcgProcessor(AdsSignalState settings) {
        StatusMonitor monitor = new StatusMonitor();
        Arrays.fill(resetCountdown, -1);
        cicFilters = new FilterState[8];
        firFilters = new FilterState[8];
        setFirLiveBuffers(1);
        setCicFilterLiveBuffers(1);
        peakDetector = new FftPeakDetector();
        leadWeights = new double[Limits.getHardLimit()];
        flatLeadFlags = new boolean[Limits.getHardLimit()];
        FftPeakDetector.fillWindow(this.leadWeights);
        // Next power of two at or above the hard limit, e.g. 5000 samples gives log2 of about
        // 12.29, rounded up to 13, so 8192.
        fftSize = (int)Math.pow(2.0, Math.ceil(Math.log(Limits.getHardLimit()) / Math.log(2.0)));
        // Spectrum spacing in Hz, treating the rate as 500 samples per second; 500 / 8192 is about
        // 0.061 Hz per bin.
        binWidth = 500.0 / fftSize;
        this.settings = settings;
        monitor.start2();
    }

    /**
     * Filters each acquired lead offline with the kernel for filterSetting and returns a fresh
     * 13-row array; row 0 is copied raw and rows 3 to 6 are derived. Each lead is padded with taps
     * - 1 zeros so the filter's tail is produced, and the output is read from half the kernel
     * length onward to cancel its delay. With 101 taps, the buffer is sampleCount + 100 long and
     * the copy starts at 50.
     */
    public static double[][] createLeadBuffers(double[][] rawLeads, int sampleCount, int filterSetting) {
        filterType = filterSetting;
        double[] coeffs = FilterCoefficients.getCoeffs(filterSetting);
        int paddedLen = sampleCount + coeffs.length - 1;
        double[] history = new double[paddedLen + coeffs.length - 1];
        FilterState filter = new FilterState(history, coeffs, coeffs.length);
        double[][] derived = new double[13][sampleCount];
        int startIdx = (coeffs.length - 1) / 2;
        for (int i = 0; i < 8; i++) {
            int lead = leadIndices[i];
            // The single FilterState is reused for every lead, so it is reset to keep the previous
            // lead's history from leaking in.
            filter.reset();
            double[] buffer = new double[paddedLen];
            System.arraycopy(rawLeads[lead], 0, buffer, 0, sampleCount);
            FilterCoefficients.decimate(filter, buffer, buffer, paddedLen);
            derived[lead] = Arrays.copyOfRange(buffer, startIdx, startIdx + sampleCount);
        }
        // Zeroes the derived rows wherever flatLeadFlags is set, otherwise III-style combinations
        // of rows 1 and 2; indices run up to sampleCount, so flatLeadFlags must be at least that
        // long.
        for (int s = 0; s < sampleCount; s++) {
            derived[0][s] = rawLeads[0][s];
            derived[3][s] = flatLeadFlags[s] ? 0.0 : derived[2][s] - derived[1][s];
            derived[4][s] = flatLeadFlags[s] ? 0.0 : -(derived[2][s] + derived[1][s]) / 2.0;
            derived[5][s] = flatLeadFlags[s] ? 0.0 : -(derived[2][s] / 2.0) + derived[1][s];
            derived[6][s] = flatLeadFlags[s] ? 0.0 : derived[2][s] - derived[1][s] / 2.0;
        }
        return derived;
    }

    /**
     * Replaces all eight first-stage filters with fresh state, discarding history, and refreshes
     * cicBoundary and liveWriteLimit. Mode 1 sizes its buffer as 204 × 10 + 32 = 2072 for the
     * stride-10 kernel; mode 2 sizes it as 1651 + 31 = 1682. Any other setting throws before
     * anything changes.
     */
    public final void setCicFilterLiveBuffers(int cicSetting) {
        cicMode = cicSetting;
        if (cicSetting == 1) {
            cicLiveBuffer = new double[2072];
            for (int i = 0; i < 8; i++)
                cicFilters[i] = new FilterState(cicLiveBuffer, FilterCoefficients.firKernel, 205);
            cicBoundary = 1020;
        } else {
            if (cicSetting != 2)
                throw new IllegalArgumentException("setCICFilterLiveBuffers::  cic live selection should be either 1, or 2");
            cicLiveBuffer = new double[1682];
            for (int j = 0; j < 8; j++) {
                cicFilters[j] = new FilterState(cicLiveBuffer, FilterCoefficients.longTaps, 1651);
            }
            cicBoundary = 825;
        }
        liveWriteLimit = cicBoundary + firDelay;
    }

    /**
     * Filters one 32-sample block per acquired lead in place, then recomputes rows 3 to 6 and
     * queues one frame per sample for drawing. Each row of data must hold at least 32 samples.
     * StatusMonitor receives each lead's block after the first stage but before the FIR.
     */
    public final void applyLiveFilters(double[][] data, boolean useFir, boolean useCic, int cicSetting, int firSetting) {
        int[] resetCounts = settings.resetCounts;
        // resetCounts is ordered differently from the filter arrays: entries 0 to 5 map to filters
        // 2 to 7, and entries 6 and 7 map to filters 1 and 0. A reset clears the filter history
        // and starts a liveWriteLimit countdown of zeroed output.
        if (settings.resetCounts[0] > 0) {
            cicFilters[2].reset();
            firFilters[2].reset();
            resetCountdown[2] = liveWriteLimit;
        }
        if (settings.resetCounts[1] > 0) {
            cicFilters[3].reset();
            firFilters[3].reset();
            resetCountdown[3] = liveWriteLimit;
        }
        if (settings.resetCounts[2] > 0) {
            cicFilters[4].reset();
            firFilters[4].reset();
            resetCountdown[4] = liveWriteLimit;
        }
        if (settings.resetCounts[3] > 0) {
            cicFilters[5].reset();
            firFilters[5].reset();
            resetCountdown[5] = liveWriteLimit;
        }
        if (settings.resetCounts[4] > 0) {
            cicFilters[6].reset();
            firFilters[6].reset();
            resetCountdown[6] = liveWriteLimit;
        }
        if (settings.resetCounts[5] > 0) {
            cicFilters[7].reset();
            firFilters[7].reset();
            resetCountdown[7] = liveWriteLimit;
        }
        if (settings.resetCounts[6] > 0) {
            cicFilters[1].reset();
            firFilters[1].reset();
            resetCountdown[1] = liveWriteLimit;
        }
        if (settings.resetCounts[7] > 0) {
            cicFilters[0].reset();
            firFilters[0].reset();
            resetCountdown[0] = liveWriteLimit;
        }
        // resetAll only starts countdowns and clears itself; filter histories are kept.
        if (settings.resetAll) {
            for (int i = 0; i < 8; i++)
                resetCountdown[i] = liveWriteLimit;
            settings.resetAll = false;
        }
        for (int lead = 0; lead < 8; lead++) {
            int leadIdx = leadIndices[lead];
            // Because cicMode and lastFilterSetting update on the first rebuild, a changed setting
            // rebuilds at lead 0 and the later leads skip this.
            if (cicSetting != cicMode)
                setCicFilterLiveBuffers(cicSetting);
            if (firSetting != lastFilterSetting)
                setFirLiveBuffers(firSetting);
            if (useCic) {
                if (cicMode == 1) {
                    // Symmetric linear-phase FIR over a history buffer with a stride of 10
                    FilterState f = cicFilters[lead];
                    double[] b = f.delayLine;
                    double[] h = f.coeffs;
                    int L = f.order;
                    int M = L - 1;
                    // Span of the sparse kernel in buffer samples. With 205 taps, M = 204 and q =
                    // 2040, so each output reads 2041 stored samples spaced 10 apart.
                    int q = M * 10;
                    if (L % 2 == 0)
                        throw new IllegalArgumentException("For linear phase filters, number of taps cannot be even");
                    double[] x = data[leadIdx];
                    // Each new input is stored at q + n, and output n folds pairs from both ends
                    // toward the centre. That needs only the first half of h: 102 pair products
                    // plus the centre tap at readIdx + 1020.
                    int readIdx = 0, writeIdx = 0, sampleCount = 32;
                    int idx = q;
                    while (sampleCount > 0) {
                        b[idx++] = x[writeIdx];
                        int halfM = M / 2;
                        int leftIdx = readIdx, rightIdx = readIdx + q;
                        int coeffIdx = 0;
                        double acc = 0.0;
                        do {
                            acc += (b[leftIdx] + b[rightIdx]) * h[coeffIdx++];
                            leftIdx += 10;
                            rightIdx -= 10;
                        } while (--halfM > 0);
                        acc += b[leftIdx] * h[coeffIdx++];
                        x[writeIdx++] = acc;
                        readIdx++;
                        sampleCount--;
                    }
                    // Moves the newest q samples to the front so the next block continues the same
                    // history.
                    idx = 0;
                    while (q > 0) {
                        f.delayLine[idx++] = b[readIdx++];
                        q--;
                    }
                } else {
                    if (cicMode != 2)
                        throw new IllegalArgumentException("applyFilters live data::  cic filter flag should be either 1, or 2");
                    FilterState f = cicFilters[lead];
                    double[] x = data[leadIdx];
                    FilterCoefficients.decimate(f, x, x, 32);
                }
            }
            // Writes at the shared StatusMonitor.sampleCount offset, which is advanced only after
            // all eight leads, so each lead's block lands at the same position.
            for (int i = 0; i < 32; i++)
                StatusMonitor.samples[lead][StatusMonitor.sampleCount + i] = data[leadIdx][i];
            if (useFir) {
                FilterState f = firFilters[lead];
                double[] x = data[leadIdx];
                FilterCoefficients.decimate(f, x, x, 32);
            }
            // Runs after filtering so the reset lead outputs zeros. A countdown of liveWriteLimit
            // blanks liveWriteLimit + 1 samples spread over several blocks.
            for (int sampleIdx = 0; sampleIdx < 32 && resetCountdown[lead] >= 0; sampleIdx++) {
                data[leadIdx][sampleIdx] = 0;
                resetCountdown[lead]--;
            }
        }
        StatusMonitor.sampleCount += 32;
        // Rows 3 to 6 depend on both limb leads, so a reset or countdown on either filter 0 or 1
        // blanks them for the whole block.
        boolean badDerivations = resetCounts[6] > 0 || resetCounts[7] > 0 || resetCountdown[0] >= 0 || resetCountdown[1] >= 0;
        for (int sampleIdx = 0; sampleIdx < 32; sampleIdx++) {
            data[3][sampleIdx] = badDerivations ? 0 : data[2][sampleIdx] - data[1][sampleIdx];
            data[4][sampleIdx] = badDerivations ? 0 : -(data[2][sampleIdx] + data[1][sampleIdx]) / 2.0;
            data[5][sampleIdx] = badDerivations ? 0 : -(data[2][sampleIdx] / 2.0) + data[1][sampleIdx];
            data[6][sampleIdx] = badDerivations ? 0 : data[2][sampleIdx] - data[1][sampleIdx] / 2.0;
            // Frame order is rows 1 to 12; row 0 is not drawn.
            LiveRenderingGraphView.pendingFrames.add(new double[]{
                    data[1][sampleIdx], data[2][sampleIdx], data[3][sampleIdx], data[4][sampleIdx],
                    data[5][sampleIdx], data[6][sampleIdx], data[7][sampleIdx], data[8][sampleIdx],
                    data[9][sampleIdx], data[10][sampleIdx], data[11][sampleIdx], data[12][sampleIdx]
            });
        }
    }

    /**
     * Runs f over signal one sample at a time and keeps f fresh across flagged runs. The filter is
     * reset at the start of a run and again at its last flagged sample, and it does not advance on
     * flagged samples. Flagged samples and the resetDelay samples after each run are output as
     * zero while the filter still primes. With resetDelay 1024, a run of 3 flags blanks 1027
     * samples. Samples past n are filtered but never treated as flagged.
     */
    public static void filterWithReset(FilterState f, int resetDelay, int n, double[] signal, boolean[] resetFlags) {
        f.reset();
        if (n == 0)
            throw new IllegalArgumentException("filterWithReset:: Input signal is empty");
        if (n != resetFlags.length)
            throw new IllegalArgumentException("filterWithReset:: Input signal and reset_state flag lengths are not matching");
        int total = signal.length;
        int countdown = -1, resetCount = 0;
        double[] buffer = new double[1];
        for (int i = 0; i < total; i++) {
            if (i < n && resetFlags[i]) {
                if (resetCount == 0) {
                    f.reset();
                } else if (resetCount != 0) {
                    int next = i + 1;
                    if (next < n && !resetFlags[next]) {
                        f.reset();
                    }
                }
                resetCount = 1;
                countdown = resetDelay;
            } else {
                resetCount = 0;
            }
            // The one-element buffer keeps the raw sample when the filter is skipped, but that
            // value is overwritten by zero anyway while countdown is running.
            System.arraycopy(signal, i, buffer, 0, 1);
            if (resetCount == 0)
                FilterCoefficients.decimate(f, buffer, buffer, 1);
            if (countdown >= 0) {
                signal[i] = 0;
                countdown--;
            } else {
                signal[i] = buffer[0];
            }
        }
    }

    /**
     * Static entry that forwards every argument, in order, to the private per-lead notch and QC
     * routine.
     */
    public static void runFilterLead(EcgProcessor ecgProcessor, double[][] signal, boolean resetState, int signalLength, double[] buffer, int bufferOffset,
                                     int leadLength, int overlapLen, int rawOffset, boolean[] leadOffStatus, int dropSamp,
                                     Integer[] qcErrors, ArrayList tonalFreq, boolean[][] leadOffFlags, Integer lead) {
        ecgProcessor.applyNotchFilters(signal, resetState, signalLength, buffer, bufferOffset, leadLength, overlapLen, rawOffset,
                leadOffStatus, dropSamp, qcErrors, tonalFreq, leadOffFlags, lead);
    }

    /**
     * Processes one acquired lead of a capture after applyFiltersToCapturedData has filled the
     * static segment and notch lists. It optionally applies the 2049-tap resetting filter, applies
     * each chosen notch, counts QC hits in 500-sample windows, and restores pacemaker segments
     * from their saved samples. pacemakerSegments holds, per lead, the saved sample lists in the
     * same order as segmentStarts and segmentEnds.
     */
    private void applyNotchFilters(double[][] data, boolean baselineReset, int signalLen, double[] buffer, int bufferOffset,
                                   int leadLen, int overlapStart, int overlapEnd, boolean[] qcStates, int resetDelay,
                                   Integer[] qcErrCounts, ArrayList pacemakerSegments, boolean[][] faultyLeads, Integer leadIndex) {
        ArrayList<ArrayList<Double>> notchFreqs = notchFrequencyValues;
        int lead = leadIndex;
        double[] workBuf = new double[2049];
        FilterState fs = new FilterState(buffer, FilterCoefficients.coefficients, 2049);
        double[] fsData = new double[overlapStart + leadLen];
        int leadIdx = leadIndices[lead];
        // The output is shifted left by bufferOffset to drop the filter's lead-in; for a 2049-tap
        // kernel, the midpoint lies 1024 samples in.
        if (baselineReset) {
            double[] leadData = new double[signalLen];
            System.arraycopy(data[leadIdx], 0, leadData, 0, Limits.hardLimit);
            filterWithReset(fs, resetDelay, Limits.hardLimit, leadData, faultyLeads[lead]);
            System.arraycopy(leadData, bufferOffset, data[leadIdx], 0, Limits.hardLimit);
        }
        FilterCoefficients.defaultRatio = baselineReset ? "0.5" : "0";
        double[] temp = new double[leadLen];
        // The inner loop runs once. Each notch restarts from the current lead samples, zero-padded
        // to leadLen, so notches are applied one after another.
        for (int i = 0; i < notchFreqs.get(lead).size(); i++) {
            for (int ratio = 0; ratio < 1; ratio++) {
                Arrays.fill(temp, 0);
                System.arraycopy(data[leadIdx], 0, temp, 0, Limits.hardLimit);
                if (notchFreqs.get(lead).get(i) < 249.5) {
                    // Tunable notch: unit impulse minus a windowed cosine at the normalised frequency
                    double[] window = FilterCoefficients.notchWindow;
                    // Normalising by the 500 Hz rate gives cycles per sample, e.g. 50 Hz becomes
                    // 0.1, so the cosine repeats every 10 taps.
                    double normFreq = notchFreqs.get(lead).get(i) / 500.0;
                    Arrays.fill(workBuf, 0.0);
                    // A unit impulse at the centre minus twice a windowed cosine passes everything
                    // except a band around normFreq.
                    workBuf[1024] = 1.0;
                    if (workBuf.length != 2049)
                        throw new IllegalArgumentException("tunableNotchFIR:: Filter lengths are not matching");
                    for (int t = 0; t < 2049; t++)
                        workBuf[t] -= Math.cos(6.283185307179586 * normFreq * (t - 1024)) * 2.0 * window[t];
                } else {
                    // Frequencies at or above 249.5 Hz, which in practice is the 250 Hz harmonic,
                    // use a fixed kernel instead of a generated one.
                    workBuf = FilterCoefficients.nyquistNotchKernel;
                }
                FilterState fs2 = new FilterState(fsData, workBuf, workBuf.length);
                filterWithReset(fs2, resetDelay, Limits.hardLimit, temp, faultyLeads[lead]);
                // Copying from overlapEnd removes the notch kernel's delay before the result
                // replaces the lead.
                System.arraycopy(temp, overlapEnd, data[leadIdx], 0, Limits.hardLimit);
            }
        }
        FftPeakDetector ptd = new FftPeakDetector();
        double[] leadData = data[leadIdx];
        int[] bins = new int[(int)Math.ceil((double) Limits.softLimit / 500)];
        int binCount = 0;
        int binIdx = 0;
        // Checks consecutive 500-sample windows starting at sample 1000; softLimit 5000 gives 10
        // windows, from 1000 to 5999, so the data must extend past softLimit + 1000.
        for (int pos = 1000; pos < Limits.softLimit + 1000; pos += 500) {
            System.arraycopy(leadData, pos, ptd.buffer, ptd.fftOffset, 500);
            // Fills the fftOffset-wide margins on both sides of the copied window by reading
            // buffer entries in reverse order before the spectrum check.
            for (int t = ptd.fftOffset - 1; t >= 0; t--) {
                ptd.buffer[t] = ptd.buffer[ptd.fftLen - t - 1];
                ptd.buffer[t + 500 + ptd.fftOffset] = ptd.buffer[ptd.fftOffset + 500 - t - 1];
            }
            if (ptd.checkSpectrum(ptd.fftLen, ptd.buffer, ptd.win)) {
                binCount++;
                bins[binIdx] = 1;
            }
            binIdx++;
        }
        qcErrCounts[lead] = binCount;
        // qcStates is indexed by data row, so a lead marked in it reports zero QC hits.
        if (qcStates[leadIdx])
            qcErrCounts[lead] = 0;
        double[] buf = data[leadIdx];
        ArrayList<Integer> starts = segmentStarts.get(lead);
        ArrayList<Integer> ends = segmentEnds.get(lead);
        ArrayList segs = (ArrayList)pacemakerSegments.get(lead);
        for (int s = 0; s < ends.size(); s++) {
            int start = starts.get(s);
            ArrayList seg = (ArrayList)segs.get(s);
            // Pastes the saved pre-filter samples back over each segment, shifted so the first one
            // matches the filtered value at start. For example, if buf[start] is 0.3 and the saved
            // first value is 1.0, every saved value is lowered by 0.7.
            double offset = buf[start] - ((Double)seg.get(0));
            for (int i = start; i < ends.get(s); i++)
                buf[i] = ((Double)seg.get(i - start)) + offset;
        }
    }

    /**
     * Filters a whole capture in place and also returns it. Each acquired row must be
     * Limits.hardLimit long when baselineReset is on. leadOffFlags is indexed by acquired-lead
     * position, not by data row. Pacemaker detection falls back to no segments if the detector
     * throws. An invalid notchMode throws partway through, after earlier leads have already been
     * changed.
     */
    public final double[][] applyFiltersToCapturedData(double[][] data, int notchMode, boolean detectPacemaker,
                                                       boolean baselineReset, boolean[][] leadOffFlags) {
        EcgProcessor.notchMode = notchMode;
        EcgProcessor.detectPacemaker = detectPacemaker;
        EcgProcessor.baselineReset = baselineReset;
        // Working length for the per-lead tasks: the hard limit plus 2048 samples of room for the
        // 2049-tap kernels.
        int fftLen = Limits.hardLimit + 2048;
        double[] buffer = new double[fftLen + 2048];
        boolean[] leadFullyOff = new boolean[13];
        // Evaluates to 1024: the lead-off hold used for blanking, for dropping pacemaker segments
        // and as the reset delay.
        int resetHold = Math.max(1024, 1024);
        Integer[] qcErrCounts = new Integer[8];
        ArrayList tonalFreq = new ArrayList<>();
        notchFrequenciesPerLead.clear();
        segmentEnds.clear();
        segmentStarts.clear();
        notchFrequencyValues.clear();

        if (detectPacemaker) {
            try {
                PacemakerDetector.detect(data, segmentStarts, segmentEnds);
            } catch (Exception e) {
                Log.e("Pacemaker Detection", "Detector Crashed, so bypassing pck detection", e);
                segmentEnds.clear();
                segmentStarts.clear();
                for (int elIdx = 0; elIdx < 8; elIdx++) {
                    segmentStarts.add(new ArrayList());
                    segmentEnds.add(new ArrayList());
                }
            }
        } else {
            for (int elIdx = 0; elIdx < 8; elIdx++) {
                segmentStarts.add(new ArrayList());
                segmentEnds.add(new ArrayList());
            }
        }

        ArrayList resultsAll = new ArrayList();
        boolean[][] leadOffAll = new boolean[8][Limits.hardLimit];
        for (int leadIdx = 0; leadIdx < 8; leadIdx++) {
            int lead = leadIndices[leadIdx];
            double sum = 0;
            for (int i = 0; i < Limits.hardLimit; i++)
                sum += data[lead][i];
            // Removing the mean first keeps the DC offset out of the spline fits, the IIR and the
            // spectrum.
            double baselineShift = sum / Limits.hardLimit;
            for (int i = 0; i < Limits.hardLimit; i++)
                data[lead][i] -= baselineShift;
            ArrayList stitchedSegs = new ArrayList();
            double[] lead1 = data[lead];
            ArrayList<Integer> starts = segmentStarts.get(leadIdx);
            ArrayList<Integer> ends = segmentEnds.get(leadIdx);

            // Saves each segment's samples before splining, so applyNotchFilters can restore them
            // after filtering.
            for (int segIdx = 0; segIdx < ends.size(); segIdx++) {
                ArrayList seg = new ArrayList();
                for (int i = starts.get(segIdx); i < ends.get(segIdx); i++)
                    seg.add(lead1[i]);
                stitchedSegs.add(seg);
            }

            resultsAll.add(stitchedSegs);
            double[] sig = data[lead];
            ArrayList<Integer> sampleStarts = segmentStarts.get(leadIdx);
            ArrayList<Integer> sampleEnds = segmentEnds.get(leadIdx);

            // Bridge each pacemaker segment with a cubic spline fitted to the surrounding samples
            for (int sampleIdx = 0; sampleIdx < sampleEnds.size(); sampleIdx++) {
                int start = sampleStarts.get(sampleIdx);
                int end = sampleEnds.get(sampleIdx);
                // Collects up to 100 samples ending at start and up to 100 beginning at end.
                // Segments near the edges leave zeros in the 200-point frame.
                int preIdx = Math.max(start - 99, 0);
                int postIdx = Math.min(end + 100, sig.length);

                double[] preSamples = Arrays.copyOfRange(sig, preIdx, start + 1);
                double[] postSamples = Arrays.copyOfRange(sig, end, postIdx);

                double[] segSamples = new double[200];
                System.arraycopy(preSamples, 0, segSamples, 100 - preSamples.length, preSamples.length);
                System.arraycopy(postSamples, 0, segSamples, 100, postSamples.length);

                int[] step = new int[segSamples.length - 1];
                Arrays.fill(step, 1);
                // The frame has unit spacing except between points 99 (start) and 100 (end), whose
                // spacing is the gap length; for a segment from 1000 to 1040, that is 40.
                step[99] = end - start;

                double[] h = new double[step.length];
                for (int i = 0; i < step.length; i++)
                    h[i] = (segSamples[i + 1] - segSamples[i]) / step[i];

                // Tridiagonal system for the second derivatives at the 198 interior points of a
                // natural cubic spline, where both end second derivatives are taken as zero.
                double[][] matrix = new double[segSamples.length - 2][segSamples.length - 2];
                for (double[] row : matrix)
                    Arrays.fill(row, 0);
                for (int i = 0; i < matrix.length; i++) {
                    matrix[i][i] = 2 * (step[i] + step[i + 1]);
                    if (i >= 1) {
                        matrix[i][i - 1] = step[i];
                        matrix[i - 1][i] = step[i];
                    }
                }

                double[] target = new double[segSamples.length - 2];
                for (int i = 0; i < target.length; i++)
                    target[i] = 6 * (h[i + 1] - h[i]);

                double[] diag = new double[matrix[0].length];
                double[] lower = new double[matrix[0].length - 1];
                diag[0] = matrix[0][0];
                for (int i = 1; i < diag.length; i++) {
                    diag[i] = matrix[i][i];
                    lower[i - 1] = matrix[i][i - 1];
                }

                // Factorises the symmetric tridiagonal matrix in place; lower ends up holding the
                // multipliers and diag the pivots.
                for (int i = 1; i < diag.length; i++) {
                    double l = lower[i - 1];
                    double m = l / diag[i - 1];
                    lower[i - 1] = m;
                    diag[i] -= l * m;
                }

                // Forward and back substitution. x[k] is the second derivative at frame point k +
                // 1, so x[98] belongs to start and x[99] to end.
                double[] x = new double[diag.length];
                x[0] = target[0] / diag[0];
                for (int i = 1; i < x.length; i++)
                    x[i] = (target[i] - lower[i - 1] * diag[i - 1] * x[i - 1]) / diag[i];
                for (int i = x.length - 2; i > -1; i--)
                    x[i] = x[i] - lower[i] * x[i + 1];

                // Cubic on the gap interval, in offset from start: value, slope, half the
                // curvature, and the change in curvature per sample.
                double[] coeffs = new double[]{0.0, 0.0, 0.0, 0.0};
                coeffs[0] = segSamples[99];
                coeffs[1] = (h[99] - step[99] * (2 * x[98] + x[99]) / 6);
                coeffs[2] = x[98] / 2;
                coeffs[3] = (x[99] - x[98]) / (6 * step[99]);

                // Overwrites start to end - 1. At i = 0, the value equals the original sample at
                // start.
                for (int i = 0; i < step[99]; i++) {
                    double value = coeffs[0] + coeffs[1] * i + coeffs[2] * Math.pow(i, 2) + coeffs[3] * Math.pow(i, 3);
                    sig[start + i] = value;
                }
            }

            double[] baselineFiltered = new double[Limits.hardLimit];
            leadFullyOff[lead] = false;
            // Chest leads come after the two limb leads in the loop, so they start from the reset
            // flags the limb leads' IIR wrote, i.e. their union.
            if (leadIdx >= 2) {
                for (int i = 0; i < Limits.hardLimit; i++)
                    leadOffAll[leadIdx][i] = leadOffAll[0][i] || leadOffAll[1][i];
            }

            if (baselineReset) {
                // High-pass IIR whose state is reset on lead-off and on large excursions
                double alpha = 0.99937239413;
                double iirFctr = 11;
                int onTime = 500;
                boolean[] leadOff = leadOffFlags[leadIdx];
                boolean[] resetFlags = leadOffAll[leadIdx];
                int sigLength = data[lead].length;
                if (sigLength == 0)
                    throw new IllegalArgumentException("baselineResetIIRFilter:: Input signal is empty");
                if (sigLength != baselineFiltered.length)
                    throw new IllegalArgumentException("baselineResetIIRFilter:: Input signal and output signal lengths are not matching");
                if (sigLength != leadOff.length)
                    throw new IllegalArgumentException("baselineResetIIRFilter:: Input signal and lead_off status flag lengths are not matching");

                // Each sample adds its difference from the previous one to a leaky sum, giving a
                // high-pass output. The decay constant corresponds to about 1593 samples.
                double reBaseline = data[lead][0];
                boolean reset = false;
                int i = 0, iirResetStart = 0;
                double iirVal = 0;
                while (i < sigLength) {
                    double sample = data[lead][i];
                    // A lead-off sample holds the output at zero for the next 500 samples by
                    // resetting the baseline and the sum on each of them.
                    if (leadOff[i])
                        iirResetStart = onTime;
                    if (iirResetStart > 0) {
                        iirResetStart--;
                        reBaseline = sample;
                        reset = true;
                        iirVal = 0;
                    }
                    if (resetFlags[i]) {
                        reBaseline = sample;
                        reset = true;
                        iirVal = 0;
                    }
                    iirVal = iirVal * alpha + (sample - reBaseline);
                    // An output beyond ±11 is treated as an excursion: the sum is cleared and
                    // another 500-sample hold begins.
                    if (Math.abs(iirVal) > iirFctr) {
                        iirResetStart = onTime;
                        reset = true;
                        iirVal = 0;
                    }
                    // Overwrites the incoming flags with where resets actually happened; lead-off
                    // detection, derived-lead blanking and the notch filters' resets use these
                    // flags.
                    resetFlags[i] = reset;
                    if (reset)
                        reset = false;
                    baselineFiltered[i] = iirVal;
                    i++;
                    reBaseline = sample;
                }
            } else {
                // Without baseline reset, no samples count as lead-off, including any inherited
                // from the limb leads.
                Arrays.fill(leadOffAll[leadIdx], false);
            }

            boolean leadOff = false;
            boolean[] leadOffLeadSel = leadOffAll[leadIdx];
            for (boolean flag : leadOffLeadSel) {
                if (flag) {
                    leadOff = true;
                    break;
                }
            }
            EcgProcessor.leadOffFlags[leadIdx] = leadOff;

            boolean fullyDropped = true;
            boolean[] fullLeadOff = leadOffAll[leadIdx];
            for (boolean f : fullLeadOff) {
                if (!f) {
                    fullyDropped = false;
                    break;
                }
            }
            leadFullyOff[lead] = fullyDropped;

            // Flat or fully dropped leads get an empty peak list and add nothing to tonalFreq.
            boolean leadFlat = FftPeakDetector.isFlat(data[lead], Limits.hardLimit);
            ArrayList<Integer> peaks = new ArrayList<>();

            if (!(leadFlat || leadFullyOff[lead])) {
                // Search the spectrum above 40 Hz for mains-related tonal peaks
                double[] raw2 = new double[fftSize];
                double[] raw3 = new double[fftSize];
                double[] tonal = new double[fftSize / 2];
                double weightSum = 0;
                for (int i = 0; i < Limits.hardLimit; i++) {
                    raw2[i] = data[lead][i] * leadWeights[i];
                    weightSum += leadWeights[i];
                }

                FftPeakDetector.fft(fftSize, raw2, raw3);
                // Magnitude per bin, from the two output arrays of the FFT.
                for (int i = 0; i < fftSize / 2; i++)
                    tonal[i] = Math.sqrt(raw3[i] * raw3[i] + raw2[i] * raw2[i]);

                double binWidth = this.binWidth;
                int maxFreq = fftSize / 2;
                double maxPeak = 0;

                for (int i = 0; i < maxFreq; i++) {
                    double freq = i * binWidth;
                    if (freq < 40.0 && freq > 3.0 && tonal[i] > maxPeak)
                        maxPeak = tonal[i];
                }

                // The reference is the strongest bin between 3 and 40 Hz, but at least 1.25% of
                // the window sum. Only bins at 40 Hz and above are scanned, so only the 0.25×
                // threshold takes effect.
                maxPeak = Math.max(maxPeak, weightSum * 0.0125);
                double[] threshold = new double[maxFreq];
                for (int i = 0; i < maxFreq; i++) {
                    if (i * binWidth < 40.0)
                        threshold[i] = maxPeak * 1.1;
                    else
                        threshold[i] = maxPeak * 0.25;
                }

                // Starts the scan near 40 Hz, e.g. round(40 / 0.061) = 655.
                int skip = (int) Math.round(40.0 / binWidth);
                int prevPoint = -1;
                for (int i = skip; i < maxFreq; i++) {
                    int currPoint = (int) Math.round(i * binWidth);
                    // Only bins that round to a whole multiple of 25 or 30 Hz qualify. Many
                    // adjacent bins round to the same Hz, and the prevPoint test records each
                    // frequency once, at its first bin above threshold.
                    if (currPoint % 25 == 0 || currPoint % 30 == 0) {
                        if (tonal[i] > threshold[i] && currPoint > prevPoint) {
                            boolean exists = false;
                            int size = peaks.size();
                            if (size > 0) {
                                for (int j = 0; j < size; j++) {
                                    if (peaks.get(j) == currPoint) {
                                        exists = true;
                                        break;
                                    }
                                }
                            }
                            if (!exists)
                                peaks.add(currPoint);
                            prevPoint = currPoint;
                        }
                    }
                }

                tonalFreq.addAll(peaks);
            }

            notchFrequenciesPerLead.add(peaks);
            if (leadOff && baselineReset)
                System.arraycopy(baselineFiltered, 0, data[lead], 0, Limits.hardLimit);

            ArrayList<Double> notchFreq = new ArrayList<>();
            // Modes 1 and 2 always notch fixed harmonic tables; modes 3 and 4 notch only those
            // multiples of 50 or 60 Hz that this lead's spectrum showed as peaks.
            if (notchMode == 0)
                FilterCoefficients.defaultLabel = "";
            else if (notchMode == 1) {
                FilterCoefficients.defaultLabel = "50 Hz";
                for (int i = 0; i < 5; i++)
                    notchFreq.add(FilterCoefficients.harmonicFrequencies50Hz[i]);
            } else if (notchMode == 2) {
                FilterCoefficients.defaultLabel = "60 Hz";
                for (int i = 0; i < 4; i++)
                    notchFreq.add(FilterCoefficients.harmonicFrequencies60Hz[i]);
            } else if (notchMode == 3) {
                FilterCoefficients.defaultLabel = "50 Hz";
                for (int i = 1; i <= 5; i++) {
                    int frequency = 50 * i;
                    if (((List) notchFrequenciesPerLead.get(leadIdx)).contains(frequency))
                        notchFreq.add((double) frequency);
                }
            } else if (notchMode == 4) {
                FilterCoefficients.defaultLabel = "60 Hz";
                for (int i = 1; i <= 4; i++) {
                    int frequency = 60 * i;
                    if (((List) notchFrequenciesPerLead.get(leadIdx)).contains(frequency))
                        notchFreq.add((double) frequency);
                }
            } else
                throw new IllegalArgumentException("applyFiltersToCapturedData::  notch filter flag should be either 0, 1, 2, 3, or 4");
            notchFrequencyValues.add(notchFreq);

            boolean[] leadOffstatus = leadOffAll[leadIdx];
            ArrayList<Integer> pacemakerStarts = segmentStarts.get(leadIdx);
            ArrayList<Integer> pacemakerEnds = segmentEnds.get(leadIdx);
            ArrayList pacemakers = (ArrayList) resultsAll.get(leadIdx);
            boolean[] leadOffVideo = new boolean[Limits.hardLimit];
            int dropSample = 0;

            // Marks the resetHold samples before each flagged sample. A flag at 3000 with a hold
            // of 1024 marks 1976 to 2999.
            for (int i = -resetHold; i < Limits.hardLimit; i++) {
                if (i + resetHold < Limits.hardLimit && leadOffstatus[i + resetHold])
                    dropSample = resetHold;
                if (i >= 0)
                    leadOffVideo[i] = dropSample > 0;
                dropSample--;
            }

            ArrayList removeList = new ArrayList();
            for (int i = 0; i < pacemakerEnds.size(); i++) {
                if (leadOffVideo[pacemakerStarts.get(i)] || leadOffVideo[pacemakerEnds.get(i)])
                    removeList.add(i);
            }

            // Removing in descending index order keeps the remaining indices valid across all
            // three parallel lists.
            Collections.sort(removeList, Collections.reverseOrder());
            for (Object idx : removeList) {
                pacemakerStarts.remove(((Integer) idx).intValue());
                pacemakerEnds.remove(((Integer) idx).intValue());
                pacemakers.remove(((Integer) idx).intValue());
            }
        }

        Integer[] leads = {0, 1, 2, 3, 4, 5, 6, 7};
        double[][] signal = data;
        // Each of the eight positions runs on the common parallel pool. Every task gets this
        // processor, the data, the one shared buffer, the per-row lead-off table and the saved
        // pacemaker samples.
        Arrays.stream(leads).parallel().forEach(new FrameTask(this, signal, true, fftLen, buffer, 1024, fftLen, 2048, 1024,
                leadFullyOff, resetHold, qcErrCounts, resultsAll, leadOffAll));
        results.put("QCERR Detection", qcErrCounts);
        results.put("Tonal Interference", tonalFreq);

        // Derived rows start as fully off and are cleared as soon as one sample survives the
        // blanking below.
        for (int i = 3; i <= 6; i++)
            leadFullyOff[i] = true;
        int dropSample = -1;

        // With dropSample >= 0, a limb flag at k blanks k - 1024 through k, one sample more than
        // the pacemaker marking, and the flags are kept in flatLeadFlags.
        for (int i = -resetHold; i < Limits.hardLimit; i++) {
            if (i + resetHold < Limits.hardLimit && (leadOffAll[0][i + resetHold] || leadOffAll[1][i + resetHold]))
                dropSample = resetHold;
            if (i >= 0) {
                flatLeadFlags[i] = dropSample >= 0;
                data[3][i] = flatLeadFlags[i] ? 0.0 : data[2][i] - data[1][i];
                data[4][i] = flatLeadFlags[i] ? 0.0 : -(data[2][i] + data[1][i]) / 2.0;
                data[5][i] = flatLeadFlags[i] ? 0.0 : -(data[2][i] / 2.0) + data[1][i];
                data[6][i] = flatLeadFlags[i] ? 0.0 : data[2][i] - data[1][i] / 2.0;
                if (!flatLeadFlags[i])
                    for (int lead = 3; lead <= 6; lead++)
                        leadFullyOff[lead] = false;
            }
            dropSample--;
        }

        double[] absSum = new double[8];
        int lowVoltageLeads = 0;
        // Sums absolute amplitude over the same sample range as the QC windows. Any lead not fully
        // off whose sum is below 130 sets the low-voltage result.
        for (int leadIdx = 0; leadIdx < 8; leadIdx++) {
            int lead = leadIndices[leadIdx];
            for (int i = 1000; i < Limits.softLimit + 1000; i++)
                absSum[leadIdx] = Math.abs(data[lead][i]) + absSum[leadIdx];
            if (!leadFullyOff[lead] && absSum[leadIdx] < 130.0)
                lowVoltageLeads++;
        }
        results.put("LOWV Detection", lowVoltageLeads >= 1);
        return data;
    }

    /**
     * Rebuilds the live lowpass for all eight leads, clearing their histories. The buffer is sized
     * for one 32-sample block plus taps - 1 of history. The FIR delay is half the span, e.g. 50
     * for 101 taps, which feeds into liveWriteLimit.
     */
    public final void setFirLiveBuffers(int firSetting) {
        lastFilterSetting = firSetting;
        lowpassCoefficients = FilterCoefficients.getCoeffs(firSetting);
        firLiveBuffer = new double[32 + lowpassCoefficients.length - 1];
        for (int i = 0; i < 8; i++)
            firFilters[i] = new FilterState(firLiveBuffer, lowpassCoefficients, lowpassCoefficients.length);
        firDelay = (lowpassCoefficients.length - 1) / 2;
        liveWriteLimit = cicBoundary + firDelay;
    }
}
