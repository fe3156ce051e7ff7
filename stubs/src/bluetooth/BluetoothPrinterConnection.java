// Stand-in for the ESC/POS thermal printer library (not served by the registry): a paired Bluetooth
// printer reached over an RFCOMM (serial port profile) socket.
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import device.PrinterDevice;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPrinterConnection extends PrinterDevice {
    /** The serial port profile every Bluetooth ESC/POS printer offers. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinterConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && out != null;
    }

    @Override
    public void connect() throws IOException {
        if (isConnected()) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            s.connect();
            out = s.getOutputStream();
            socket = s;
        } catch (IOException e) {
            try { s.close(); } catch (IOException ignored) { }
            throw e;
        }
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (!isConnected()) throw new IOException("Printer is not connected");
        out.write(data);
        out.flush();
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            try { socket.close(); } catch (IOException ignored) { }
        }
        socket = null;
        out = null;
    }
}
