/*
 * Captures the arguments of one EcgProcessor.runFilterLead call so it can be handed to code that
 * expects a Consumer. Each field is stored exactly as given, so the arrays and the results list
 * are shared with the creator rather than copied.
 */
package dsp;

import java.util.ArrayList;
import java.util.function.Consumer;

// Forwards the accepted value together with the captured state to EcgProcessor.runFilterLead
public final class FrameTask implements Consumer {

    public final EcgProcessor processor;
    public final double[][] leads;
    public final boolean useNotch;
    public final int leadIndex;
    public final double[] filterBuffer;
    public final int offset;
    public final int length;
    public final int start;
    public final int end;
    public final boolean[] flags;
    public final int lead;
    public final Integer[] boundaries;
    public final ArrayList results;
    public final boolean[][] resetFlags;

    public FrameTask(EcgProcessor processor, double[][] leads, boolean useNotch, int leadIndex,
                     double[] filterBuffer, int offset, int length, int start, int end,
                     boolean[] flags, int lead, Integer[] boundaries, ArrayList results,
                     boolean[][] resetFlags) {
        this.processor = processor;
        this.leads = leads;
        this.useNotch = useNotch;
        this.leadIndex = leadIndex;
        this.filterBuffer = filterBuffer;
        this.offset = offset;
        this.length = length;
        this.start = start;
        this.end = end;
        this.flags = flags;
        this.lead = lead;
        this.boundaries = boundaries;
        this.results = results;
        this.resetFlags = resetFlags;
    }

    @Override
    public final void accept(Object start) {
        EcgProcessor.runFilterLead(processor, leads, useNotch, leadIndex, filterBuffer,
                offset, length, this.start, end, flags, lead, boundaries, results,
                resetFlags, (Integer) start);
    }
}
