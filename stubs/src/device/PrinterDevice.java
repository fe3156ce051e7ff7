// Stand-in for the ESC/POS thermal printer library (not served by the registry): a printer the app
// can connect to and send bytes to. The Bluetooth kind is bluetooth.BluetoothPrinterConnection.
package device;

import java.io.IOException;

public abstract class PrinterDevice {
    /** Opens the link to the printer. */
    public abstract void connect() throws IOException;

    /** Sends bytes to the printer. */
    public abstract void write(byte[] data) throws IOException;

    /** Closes the link. */
    public abstract void disconnect();

    public abstract boolean isConnected();
}
