package com.norvatra.vcardiasdk.application

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norvatra.vcardiasdk.usb.UsbReader

/**
 * Starts and stops the shared UsbReader instance in step with the owner's resume and pause events,
 * so reading stops while the app is backgrounded.
 */
class VCAppLifeCycleObserver(
    val appContext: Context) :
    DefaultLifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // The app went to background so stop the usb reader
        UsbReader.getInstance(appContext).stop()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // The app went to foreground so start the usb reader
        UsbReader.getInstance(appContext).start()
    }

}
