package com.norvatra.clinics.doctor.ui

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.TextView
import com.norvatra.clinics.doctor.network.CallBack
import app.ecg3.ReloginActivity
import app.bluetooth2.PrintUtil
import printer.ThermalPrinter
import app.resources.ViewIds
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Only the exact success text below clears the loading state. Any other success message leaves it
 * on. The timer keeps running on success so the status countdown can hide the text; only the error
 * path cancels it.
 */
class EcgDetailActivity : ReloginActivity(), CallBack, NetworkConstants, OnClickListener {

    private suspend fun printWithBluetooth(
        printer: ThermalPrinter,
        image: Bitmap
    ) {
        PrintUtil.printImage(
            printer, image,
            { resultMessage ->
                if (resultMessage == "Image sent for printing") {
                    Log.d(
                        "PRINTIMAGE",
                        "Print complete: isThermalPrintingInProgress = false"
                    )
                    setReportLoading(false)
                }
            },
            { errorMessage ->
                timer.cancel()
                Log.d(
                    "PRINTIMAGE",
                    "PrintImage OnError: isThermalPrintingInProgress = false"
                )
                setReportLoading(false)
                showPrintMessage(errorMessage)
            },
            applicationContext
        )
    }

    /**
     * Keeps the print status shown while printing and hides it once the countdown runs out.
     */
    class PrintStatusTask(
        private val activity: EcgDetailActivity
    ) : TimerTask() {
        /**
         * Counts down from 10. Runs 1 to 10 take it to 0, and the 11th run sees 0, cancels the
         * timer and hides the status.
         */
        private var remainingTicks = 10

        /**
         * Timer callbacks run off the main thread, so view updates are posted to the UI thread.
         */
        override fun run() {
            activity.runOnUiThread { updatePrintStatus() }
        }

        private fun updatePrintStatus() {
            val statusId = ViewIds.printStatusText
            // Rewrites the message only when it differs, so each tick does not reset the text.
            if ((activity.getCachedView(statusId) as TextView).text != "Printing started") {
                activity.showPrintMessage("Printing started")
            }
            if (remainingTicks == 0) {
                activity.timer.cancel()
                (activity.getCachedView(statusId) as TextView).visibility = View.INVISIBLE
            }
            remainingTicks--
        }
    }

    private class BluetoothEnableCallback(
        private val activity: EcgDetailActivity
    ) : (Boolean) -> Unit {
        override fun invoke(isEnabled: Boolean) {
            Log.e("TAG", "isEnable : $isEnabled")
            activity.refreshContent()
        }
    }

    private fun printIncompleteCleanup() {
        Log.d(
            "PRINTIMAGE",
            "Print Incomplete: isThermalPrintingInProgress = false"
        )
        setReportLoading(false)
        timer.cancel()
        showPrintMessage("Print incomplete. Retry Printing")
    }

    private fun printIncompleteRetry() {
        Log.d(
            "PRINTIMAGE",
            "Print Incomplete: isThermalPrintingInProgress = false"
        )
        setReportLoading(false)
        timer.cancel()
        showPrintMessage("Print incomplete. Retry Printing")
    }

    /**
     * Throws NullPointerException if no bitmap has been set.
     */
    private suspend fun printBitmapCoroutine(currentBitmap: Ref.ObjectRef<Bitmap?>) {
        bluetoothPrint(currentBitmap.element!!)
    }
}
