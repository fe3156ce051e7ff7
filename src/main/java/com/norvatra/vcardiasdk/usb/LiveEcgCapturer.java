/*
 * Builds a fixed-length ECG recording from USB frames. captureFrame decodes eight 24-bit channels
 * per frame and can downsample them. For each output sample it derives four extra limb leads and
 * writes one column to the SampleBuffer, together with lead-off and header flags and the raw ADC
 * counts. Once the last column is written, every later frame resets the downsampling state and
 * notifies the listener. applyFiltersToCapturedBuffer builds a per-sample mask from the stored
 * flags and replaces the values with the processor's output. setDownSamplingFactor sets
 * outputReady, which gates every write, so it belongs before capture.
 */
package com.norvatra.vcardiasdk.usb;

import app.core.Limits;
import app.core.SampleBuffer;
import dsp.AdcConstants;
import dsp.ChannelDcFilter;
import dsp.EcgProcessor;
import leads.Defaults;
import leads.HeaderFlagRegistry;
import app.lifecycle.LifecycleApplication;

import java.util.Arrays;
import java.util.HashMap;

public class LiveEcgCapturer {

    /**
     * These defaults seed the two static switches below. The switches are shared by all instances
     * and passed unchanged to the processor.
     */
    public final static Boolean PCK_DETECTION_DEFAULT_VALUE = false;
    public final static Boolean BL_RESET_DEFAULT_VALUE = true;
    public static boolean enable_pck_detection = PCK_DETECTION_DEFAULT_VALUE;
    /**
     * Decoding state that persists between frames: raw and scaled channel values, plus the
     * downsampling history, filters, slot index and ready flag.
     */
    private final AdcConstants adsData = new AdcConstants();
    public static boolean enable_bl_reset = BL_RESET_DEFAULT_VALUE;
    private SampleBuffer capturedBuffer = new SampleBuffer(Limits.getHardLimit(), true);
    private final LiveEcgCaptureListener listener;
    private int[][] adcCapturedBuffer = new int[8][Limits.getHardLimit()];

    public LiveEcgCapturer(LiveEcgCaptureListener listener) {
        this.listener = listener;
    }


    private void clearVoltagesForSoftLeadOffs() {
        if (Defaults.leadStates.get("L1")) {
            capturedBuffer.clearRow(1);

            for (int i = 3; i < 13; i++)
                capturedBuffer.clearRow(i);
        }

        if (Defaults.leadStates.get("L2")) {
            capturedBuffer.clearRow(2);

            for (int i = 3; i < 13; i++)
                capturedBuffer.clearRow(i);
        }

        if (Defaults.leadStates.get("V1")) {
            capturedBuffer.clearRow(7);
        }

        if (Defaults.leadStates.get("V2")) {
            capturedBuffer.clearRow(8);
        }

        if (Defaults.leadStates.get("V3")) {
            capturedBuffer.clearRow(9);
        }

        if (Defaults.leadStates.get("V4")) {
            capturedBuffer.clearRow(10);
        }

        if (Defaults.leadStates.get("V5")) {
            capturedBuffer.clearRow(11);
        }

        if (Defaults.leadStates.get("V6")) {
            capturedBuffer.clearRow(12);
        }


    }

    /**
     * Reorders raw counts through channelOrder in the same order captureFrame uses for lead I,
     * lead II and V1 to V6.
     */
    private void insertIntoAdcCapturedBuffer(int i) {

        adcCapturedBuffer[0][i] = adsData.rawValues[AdcConstants.channelOrder[0]];
        adcCapturedBuffer[1][i] = adsData.rawValues[AdcConstants.channelOrder[1]];
        adcCapturedBuffer[2][i] = adsData.rawValues[AdcConstants.channelOrder[2]];
        adcCapturedBuffer[3][i] = adsData.rawValues[AdcConstants.channelOrder[3]];
        adcCapturedBuffer[4][i] = adsData.rawValues[AdcConstants.channelOrder[4]];
        adcCapturedBuffer[5][i] = adsData.rawValues[AdcConstants.channelOrder[5]];
        adcCapturedBuffer[6][i] = adsData.rawValues[AdcConstants.channelOrder[6]];
        adcCapturedBuffer[7][i] = adsData.rawValues[AdcConstants.channelOrder[7]];

    }

    /**
     * Builds an eight-row mask (lead I, lead II, then V1 to V6) over every column up to
     * Limits.hardLimit. Array clone copies only the outer level, so the cloned flag arrays still
     * share their rows with the buffer. The processor receives the header flags as leadResetFlags.
     */
    public void applyFiltersToCapturedBuffer(EcgProcessor proc, int rem) {
        int i;
        Boolean lm_bool;
        Boolean f_bool;
        
        boolean[][] leadOffsArray = capturedBuffer.leadFlags.clone();
        boolean[][] flagsArray = capturedBuffer.headerFlags.clone();
        proc.leadResetFlags = flagsArray;

        // declaring auxiliary structures
        double[][] filteredEcg;
        boolean[][] m_boolG4 = new boolean[8][Limits.hardLimit];
        String[] m_names1 = Defaults.leadNames;
        String[] m_names2 = HeaderFlagRegistry.flagNames;
        HashMap<String, Boolean> lm_bool2 = new HashMap<>();
        HashMap<String, Boolean> f_bool2 = new HashMap<>();

        // performing various resets
        for (i = 0; i < 8; i++) lm_bool2.put(m_names1[i], false);
        for (i = 0; i < 9; i++) f_bool2.put(m_names2[i], false);
        // The processor's static maps are cleared here and latched below. statusFlags turns true
        // if any sample has that lead off, and detectionFlags turns true if any sample has that
        // flag false.
        for (i = 0; i < 8; i++) EcgProcessor.statusFlags.put(m_names1[i], false);
        for (i = 0; i < 9; i++) EcgProcessor.detectionFlags.put(m_names2[i], false);

        // For each column, the two local maps hold only that column's flags. Every key read below
        // must exist, or unboxing a null throws NullPointerException.
        for (i = 0; i < Limits.hardLimit; i++) {
            for (int chNo = 0; chNo < 8; chNo++) {

                lm_bool = leadOffsArray[chNo][i];

                if (lm_bool) EcgProcessor.statusFlags.put(m_names1[chNo], true);

                lm_bool2.put(m_names1[chNo], lm_bool);
            }

            for (int chNo = 0; chNo < 9; chNo++) {
                f_bool = flagsArray[chNo][i];

                if (!f_bool) EcgProcessor.detectionFlags.put(m_names2[chNo], true);

                f_bool2.put(m_names2[chNo], f_bool);
            }

            // A V row is masked when its header flag is false or its lead-off flag is true.
            if (!f_bool2.get("V1") || lm_bool2.get("V1")) m_boolG4[2][i] = true;
            if (!f_bool2.get("V2") || lm_bool2.get("V2")) m_boolG4[3][i] = true;
            if (!f_bool2.get("V3") || lm_bool2.get("V3")) m_boolG4[4][i] = true;
            if (!f_bool2.get("V4") || lm_bool2.get("V4")) m_boolG4[5][i] = true;
            if (!f_bool2.get("V5") || lm_bool2.get("V5")) m_boolG4[6][i] = true;
            if (!f_bool2.get("V6") || lm_bool2.get("V6")) m_boolG4[7][i] = true;

            // LL and LA problems mask their own limb row plus all six V rows, and a false RA masks
            // all eight rows. For example, with only LA false, rows 0 and 2 to 7 are set and row 1
            // stays false.
            if (!f_bool2.get("LL") || lm_bool2.get("L2")) {
                m_boolG4[1][i] = true;
                for (int chNo = 2; chNo < 8; chNo++) m_boolG4[chNo][i] = true;
            }

            if (!f_bool2.get("LA") || lm_bool2.get("L1")) {
                m_boolG4[0][i] = true;
                for (int chNo = 2; chNo < 8; chNo++) m_boolG4[chNo][i] = true;
            }

            if (!f_bool2.get("RA")) {
                for (int chNo = 0; chNo < 8; chNo++) m_boolG4[chNo][i] = true;
            }
        }
        // The processor receives a top-level copy of the values, and its result becomes the
        // buffer's values.
        filteredEcg = proc.applyFiltersToCapturedData(
                capturedBuffer.values.clone(),
                rem,
                enable_pck_detection,
                enable_bl_reset,
                m_boolG4
        );
        capturedBuffer.values = filteredEcg;
    }

    /**
     * Each channel reads three big-endian bytes from offsets 3 to 26, so a frame needs at least 27
     * bytes.
     */
    public void captureFrame(byte[] buffer) {

        // Frames are dropped while isDemoRunning() returns true.
        if (LifecycleApplication.Companion.isDemoRunning()) return;

        // Writing continues until lastIndex reaches size - 1. From then on, every frame takes the
        // else branch.
        if (capturedBuffer.lastIndex != capturedBuffer.size - 1) {

            int i;

            // historyIndex cycles through 0 to factor - 1, and a sample is emitted only on the
            // last slot. With factor 4 and a start value of 3, frames 1 to 3 fill slots 0 to 2,
            // and frame 4 fills slot 3 and emits.
            if(adsData.downsamplingEnabled) {
                adsData.historyIndex = (adsData.historyIndex + 1) % adsData.downsamplingFactor;
                adsData.outputReady = (adsData.historyIndex == adsData.downsamplingFactor - 1);
            }

            for (int chNo = 0; chNo < 8; chNo++) {
                // Sign-extends the 24-bit two's-complement value by filling the top byte with ones
                // when the high bit is set. Bytes FF FF FE give -2, and 00 00 02 give 2.
                if ((buffer[(chNo * 3) + 3] & 0x80) == 128) {
                    adsData.rawValues[chNo] = ((buffer[(chNo * 3) + 5] & 0xFF))
                            | ((buffer[(chNo * 3) + 4] & 0xFF) << 8)
                            | ((buffer[(chNo * 3) + 3] & 0xFF) << 16)
                            | (0xFF << 24);
                } else {
                    adsData.rawValues[chNo] = ((buffer[(chNo * 3) + 5] & 0xFF))
                            | ((buffer[(chNo * 3) + 4] & 0xFF) << 8)
                            | ((buffer[(chNo * 3) + 3] & 0xFF) << 16);
                }

                // Every frame's raw value is stored in the history. On the emitting frame,
                // rawValues is replaced by the filter's downsample of the whole group.
                if(adsData.downsamplingEnabled) {
                    adsData.downsampleHistory[chNo][adsData.historyIndex] = adsData.rawValues[chNo];

                    if(adsData.outputReady) {
                        adsData.rawValues[chNo] = adsData.dcFilters[chNo].downsample(adsData.downsampleHistory[chNo]);
                    }
                }
            }
            // Without downsampling, outputReady keeps the true value set by setDownSamplingFactor,
            // so every frame is stored.
            if(adsData.outputReady) {
                adsData.lead1 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[0]];
                adsData.lead2 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[1]];

                adsData.v1 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[2]];
                adsData.v2 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[3]];
                adsData.v3 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[4]];
                adsData.v4 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[5]];
                adsData.v5 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[6]];
                adsData.v6 = AdcConstants.scale * adsData.rawValues[AdcConstants.channelOrder[7]];


                // Each lead's state is judged from the magnitude of its scaled value, then copied
                // into leadFlags for this column below.
                Defaults.leadStates.put(Defaults.leadNames[0], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.lead1)));
                Defaults.leadStates.put(Defaults.leadNames[1], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.lead2)));
                Defaults.leadStates.put(Defaults.leadNames[2], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.v1)));
                Defaults.leadStates.put(Defaults.leadNames[3], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.v2)));
                Defaults.leadStates.put(Defaults.leadNames[4], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.v3)));
                Defaults.leadStates.put(Defaults.leadNames[5], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.v4)));
                Defaults.leadStates.put(Defaults.leadNames[6], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.v5)));
                Defaults.leadStates.put(Defaults.leadNames[7], Defaults.LeadStatusEvaluator.evaluate(Math.abs(adsData.v6)));


                // For example, I = 2 and II = 4 give III = 2, aVR = -3, aVL = 0 and aVF = 3.
                adsData.leadIII = adsData.lead2 - adsData.lead1;
                adsData.aVR = -(adsData.lead1 + adsData.lead2) / 2;
                adsData.aVL = adsData.lead1 - (adsData.lead2) / 2;
                adsData.aVF = adsData.lead2 - (adsData.lead1) / 2;


                // The index advances before the writes, so lastIndex always names the newest
                // filled column.
                capturedBuffer.lastIndex = (capturedBuffer.lastIndex + 1) % capturedBuffer.size;

                // Row 0 holds 2 + 2 × index, so column 5 holds 12.
                capturedBuffer.values[0][capturedBuffer.lastIndex] = 2 + (capturedBuffer.lastIndex * 2);
                capturedBuffer.values[1][capturedBuffer.lastIndex] = adsData.lead1;
                capturedBuffer.values[2][capturedBuffer.lastIndex] = adsData.lead2;

                capturedBuffer.values[3][capturedBuffer.lastIndex] = adsData.leadIII;
                capturedBuffer.values[4][capturedBuffer.lastIndex] = adsData.aVR;
                capturedBuffer.values[5][capturedBuffer.lastIndex] = adsData.aVL;
                capturedBuffer.values[6][capturedBuffer.lastIndex] = adsData.aVF;
                capturedBuffer.values[7][capturedBuffer.lastIndex] = adsData.v1;
                capturedBuffer.values[8][capturedBuffer.lastIndex] = adsData.v2;
                capturedBuffer.values[9][capturedBuffer.lastIndex] = adsData.v3;
                capturedBuffer.values[10][capturedBuffer.lastIndex] = adsData.v4;
                capturedBuffer.values[11][capturedBuffer.lastIndex] = adsData.v5;
                capturedBuffer.values[12][capturedBuffer.lastIndex] = adsData.v6;

                if(capturedBuffer.withHistory) {
                    for (i = 0; i < 8; i++) {
                        capturedBuffer.leadFlags[i][capturedBuffer.lastIndex] = Defaults.leadStates.get(capturedBuffer.leadNames[i]);
                    }
                }


                if(capturedBuffer.withHistory) {
                    for (i = 0; i < 9; i++) {
                        capturedBuffer.headerFlags[i][capturedBuffer.lastIndex] = HeaderFlagRegistry.flagStates.get(capturedBuffer.flagNames[i]);
                    }
                }

                // Raw counts go into the same column, which keeps both buffers aligned.
                insertIntoAdcCapturedBuffer(capturedBuffer.lastIndex);
            }




        } else {

            // this would be reached when buffer is filled
            if(adsData.downsamplingEnabled) {
                // Clears the history and filter state of each channel and restores historyIndex to
                // factor - 1, so the next capture starts a fresh group at slot 0.
                for(int i=0;i<8;i++) {
                    Arrays.fill(adsData.downsampleHistory[i], 0);

                    ChannelDcFilter channelFilter = adsData.dcFilters[i];
                    Arrays.fill(channelFilter.buffer, 0);
                    channelFilter.first = true;
                }
                adsData.historyIndex = adsData.downsamplingFactor - 1;
            }

            // Runs again for every frame that arrives while lastIndex stays at size - 1.
            listener.onCaptureComplete();

        }

    }

    /**
     * Returns the live array. reset swaps in a new one, so references taken earlier keep the old
     * data.
     */
    public int[][] getAdcCapturedBuffer() {
        return adcCapturedBuffer;
    }

    public SampleBuffer getCapturedEcg() {
        return capturedBuffer;
    }

    public int getMaxSize(){
        return capturedBuffer.size;
    }

    public int getWritingIndex(){
        return capturedBuffer.lastIndex;
    }

    /**
     * Replaces both sample buffers but leaves the decoding and downsampling state in adsData
     * unchanged.
     */
    public void reset() {
        int hardLimit = Limits.hardLimit;
        adcCapturedBuffer = new int[8][hardLimit];
        capturedBuffer = new SampleBuffer(hardLimit, true);
    }

    /**
     * A factor above 1 enables downsampling with fresh per-channel history and filters, while 1 or
     * less disables it. historyIndex starts at factor - 1 so that the first frame wraps to slot 0.
     */
    public void setDownSamplingFactor(int downSamplingFactor) {
        adsData.downsamplingFactor = downSamplingFactor;
        adsData.downsamplingEnabled = downSamplingFactor > 1;
        if (adsData.downsamplingEnabled) {
            adsData.downsampleHistory = new int[8][downSamplingFactor];
            adsData.historyIndex = downSamplingFactor - 1;

            adsData.dcFilters = new ChannelDcFilter[8];
            for (int ch = 0; ch < 8; ch++) {
                adsData.dcFilters[ch] = new ChannelDcFilter(adsData.downsamplingFactor);
            }
        }
        adsData.outputReady = true;
    }

}
