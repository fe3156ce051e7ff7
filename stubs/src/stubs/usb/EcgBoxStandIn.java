// Stand-in for the USB ECG acquisition box (ADS 8-channel front end). Tests register device() with
// Robolectric's UsbManager shadow and deliver frames() through the USB connection's shadow.
package stubs.usb;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

/**
 * Samples SyntheticEcg at 2000 frames a second into 27-byte ADS frames: the status word (1100,
 * LOFF_STATP, LOFF_STATN, keypad code in the GPIO bits) and lead I, lead II, V1..V6 as 24-bit
 * big-endian counts of 400 mV / 2^23. Electrodes can be taken off, channels made flat, and
 * baseline wander or mains hum added.
 */
public final class EcgBoxStandIn {
    public static final int FRAME_RATE = 2000;
    public static final int FRAME_SIZE = 27;
    public static final double MV_PER_COUNT = 400.0 / 8388608.0;
    public static final String SERIAL = "BOR001-0042";

    /** Electrodes in the lead-off bits: RA on IN1N, LA on IN1P, LL on IN2P, V1..V6 on IN3P..IN8P. */
    public static final String[] ELECTRODES = {"RA", "LA", "LL", "V1", "V2", "V3", "V4", "V5", "V6"};

    private long frameIndex = 0;
    private long startNanos = 0;
    private final boolean[] electrodeOff = new boolean[9];
    private final boolean[] flatChannel = new boolean[8];
    private double wanderMv = 0, wanderHz = 0, humMv = 0, humHz = 50;
    private int keyCode = 0;

    /** A USB device as the box presents itself: one interface with a bulk IN and a bulk OUT endpoint. */
    public static UsbDevice device() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "ECG", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "ECG", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1209, 0x0ec6, 0, 0, 0,
                "BelraVex", "VC100", "1.0", new UsbConfiguration[]{configuration}, SERIAL,
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
    }

    public void setElectrodeOff(String electrode, boolean off) {
        for (int i = 0; i < ELECTRODES.length; i++)
            if (ELECTRODES[i].equals(electrode)) electrodeOff[i] = off;
    }

    /** Channel 0 is lead I, 1 lead II, 2..7 V1..V6; a flat channel reads 0 mV. */
    public void setFlat(int channel, boolean flat) {
        flatChannel[channel] = flat;
    }

    public void setBaselineWander(double amplitudeMv, double hz) {
        wanderMv = amplitudeMv;
        wanderHz = hz;
    }

    public void setMainsHum(double amplitudeMv, double hz) {
        humMv = amplitudeMv;
        humHz = hz;
    }

    /** Keypad code 1..7 (left, right, up, down, OK, start ECG, escape) held until released with 0. */
    public void setKey(int code) {
        keyCode = code;
    }

    /** Frames sent so far. */
    public long frameIndex() {
        return frameIndex;
    }

    /**
     * The next count frames, back to back, handed out no sooner than the box has sampled them:
     * the box streams in real time from the first call.
     */
    public byte[] frames(int count) {
        if (startNanos == 0) startNanos = System.nanoTime();
        byte[] out = new byte[count * FRAME_SIZE];
        for (int f = 0; f < count; f++) writeFrame(out, f * FRAME_SIZE);
        long wait = (startNanos + frameIndex * 1_000_000_000L / FRAME_RATE - System.nanoTime()) / 1_000_000;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return out;
    }

    private void writeFrame(byte[] out, int at) {
        double t = frameIndex++ / (double) FRAME_RATE;
        double[] leads = SyntheticEcg.recorded(t);
        double common = wanderMv * Math.sin(2 * Math.PI * wanderHz * t) + humMv * Math.sin(2 * Math.PI * humHz * t);
        int statP = 0, statN = 0;
        if (electrodeOff[0]) statN |= 1;
        for (int e = 1; e < 9; e++) if (electrodeOff[e]) statP |= 1 << (e - 1);
        int status = (0xC << 20) | (statP << 12) | (statN << 4) | (keyCode & 0x0F);
        put24(out, at, status);
        for (int ch = 0; ch < 8; ch++) {
            int counts;
            if (channelOff(ch)) counts = 8388607;
            else if (flatChannel[ch]) counts = 0;
            else counts = (int) Math.round((leads[ch] + common) / MV_PER_COUNT);
            put24(out, at + 3 + ch * 3, counts);
        }
    }

    /** A channel whose electrode is off rails to full scale. */
    private boolean channelOff(int ch) {
        if (electrodeOff[0]) return true;
        if (ch == 0) return electrodeOff[1];
        if (ch == 1) return electrodeOff[2];
        return electrodeOff[ch + 1];
    }

    private static void put24(byte[] out, int at, int value) {
        out[at] = (byte) (value >> 16);
        out[at + 1] = (byte) (value >> 8);
        out[at + 2] = (byte) value;
    }
}
