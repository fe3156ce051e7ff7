package dsp;

/**
 * Working values of one ADS frame: the eight raw channels, the leads derived from them and the
 * downsampling state. The ADC reads ±400 mV full scale (2.4 V reference, gain 6) in 24 bits.
 */
public final class AdcConstants {
    /** Millivolts per ADC count: 400 mV over 2^23. */
    public static final double adcFactor = 4.7683721504655064e-05;
    public static final double scale = adcFactor;
    /** ADC channel of lead I, lead II and V1..V6: channels 1 and 2 carry the limb leads. */
    public static final int[] channelOrder = {0, 1, 2, 3, 4, 5, 6, 7};

    public final int[] rawValues = new int[8];
    public double lead1;
    public double lead2;
    public double v1;
    public double v2;
    public double v3;
    public double v4;
    public double v5;
    public double v6;
    public double leadIII;
    public double aVR;
    public double aVL;
    public double aVF;

    public boolean downsamplingEnabled = false;
    public int downsamplingFactor = 1;
    public int[][] downsampleHistory = new int[8][1];
    public int historyIndex = 0;
    public boolean outputReady = false;
    public ChannelDcFilter[] dcFilters = new ChannelDcFilter[8];
}
