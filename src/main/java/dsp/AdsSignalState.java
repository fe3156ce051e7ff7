package dsp;

/**
 * Electrode events of the current block, set by the USB reader before each live filter call.
 * resetCounts counts reconnections per filter input (V1..V6, then lead II and lead I); resetAll is
 * set when the common electrode comes back.
 */
public final class AdsSignalState {
    public final int[] resetCounts = new int[8];
    public boolean resetAll;
}
