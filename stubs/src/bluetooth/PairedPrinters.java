// Stand-in for the ESC/POS thermal printer library (not served by the registry): the bonded Bluetooth
// devices whose class says "printer" (major class IMAGING, device class 0x0680).
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PairedPrinters {
    private static final int PRINTER_DEVICE_CLASS = 0x0680;

    /** The bonded printers, or null when there is no Bluetooth adapter or it is off. */
    public BluetoothPrinterConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return null;
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null) return null;
        List<BluetoothPrinterConnection> printers = new ArrayList<>();
        for (BluetoothDevice device : bonded) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null
                    && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
                    && (bluetoothClass.getDeviceClass() == PRINTER_DEVICE_CLASS
                        || bluetoothClass.getDeviceClass() == BluetoothClass.Device.Major.IMAGING)) {
                printers.add(new BluetoothPrinterConnection(device));
            }
        }
        return printers.toArray(new BluetoothPrinterConnection[0]);
    }
}
