/*
 * Reacts to USB attach and detach broadcasts by passing the new device state to the shared
 * UsbReader. On attach it also resets BelravexManager defaults and restarts the reader with stop
 * then start; any other action is ignored.
 */
package app.usb2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.belravex.BelravexManager
import com.norvatra.vcardiasdk.usb.UsbReader

class UsbAttachReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        when (action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                BelravexManager.resetDefaults()
                UsbReader.getInstance(context).run {
                    onDeviceStateChange(true)
                    stop()
                    start()
                }
            }
            UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                UsbReader.getInstance(context).onDeviceStateChange(false)
            }
        }
    }

}
