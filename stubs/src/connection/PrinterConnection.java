// Stand-in for the ESC/POS thermal printer library (not served by the registry): an ESC/POS command
// session on one printer device.
package connection;

import device.PrinterDevice;
import java.io.IOException;

public class PrinterConnection {
    /** ESC @ : clears the print buffer and resets the printer's modes. */
    public static final byte[] INITIALIZE = {0x1B, 0x40};

    private final PrinterDevice device;

    public PrinterConnection(PrinterDevice device) {
        this.device = device;
    }

    /** Opens the link to the device. */
    public void initialize() throws IOException {
        device.connect();
    }

    /** Resets the printer so the next data starts on a clean line. */
    public void open() throws IOException {
        device.write(INITIALIZE);
    }

    public void write(byte[] data) throws IOException {
        device.write(data);
    }

    public void close() {
        device.disconnect();
    }
}
