/*
 * Handles the USB permission broadcast sent under a custom action string and forwards the grant or
 * denial to the shared UsbReader. A grant also restarts the reader with stop then start.
 */
package app.usb2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import com.norvatra.vcardiasdk.usb.UsbReader

class UsbPermissionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent ends the call at once.
        intent ?: return
        if ("com.android.example.USB_PERMISSION" == intent.action) {
            synchronized(this) {
                // A missing grant extra counts as a denial.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    UsbReader.getInstance(context).run {
                        onUsbPermissionAction(true)
                        stop()
                        start()
                    }
                } else {
                    UsbReader.getInstance(context).onUsbPermissionAction(false)
                }
            }
        }
    }

}
