package jobs

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import app.belravex.BelravexManager
import app.core.EcgDataReader
import app.core.Limits
import app.device.DeviceType
import app.lifecycle.LifecycleApplication
import com.norvatra.vcardiasdk.components.LiveRenderingGraphView
import com.norvatra.vcardiasdk.ui.MainNavigationActivity
import com.norvatra.vcardiasdk.ui.acquisition.AcquisitionFragment
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import com.norvatra.vcardiasdk.usb.UsbReader
import dsp.AdcConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager
import patient.PatientDetails
import stubs.usb.EcgBoxStandIn
import testsupport.Stub

/**
 * F3 acquisition from the USB box stand-in, F4 the demo ECG, F5 the capture check, preview,
 * measurements and report bitmaps, and the demo recording the SDK ships.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var printed: Array<Bitmap>? = null
    private var printedDocument: String? = null

    @Before
    fun setUp() {
        BelravexManager.resetDefaults()
        LiveRenderingGraphView.pendingFrames.clear()
        ShadowUsbManager.reset()
        printed = null
        printedDocument = null
    }

    @After
    fun tearDown() {
        UsbReader.getInstance(context).stop()
    }

    /** Opens the capture screen the way the patient form does, for a patient. */
    private fun openCapture(): MainNavigationActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val patient = PatientDetails("P-17", "Asha", "Rao", "9876543210", "asha@example.com", "")
        patient.age = "54"
        patient.gender = "Female"
        BelravexManager.openMainNavigation(host, patient, DeviceType.STANDARD, object : BelravexManager.PrintCallback {
            override fun onPrintData(patientData: String?, reportTypeCode: String?, images: Array<Bitmap>?, calibrationEntries: Array<Bitmap>?) {
                printedDocument = patientData
                printed = images
            }
        })
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MainNavigationActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java, intent).setup().get()
        assertEquals("P-17", activity.patientDetails?.patientId)
        return activity
    }

    private fun currentFragment(activity: MainNavigationActivity): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull()

    private fun attachBox(): EcgBoxStandIn {
        val usb = context.getSystemService(Context.USB_SERVICE) as UsbManager
        (Shadow.extract(usb) as ShadowUsbManager).addOrUpdateUsbDevice(EcgBoxStandIn.device(), true)
        return EcgBoxStandIn()
    }

    /** Sends frames from the box over the reader's USB connection, as the box would stream them. */
    private fun send(box: EcgBoxStandIn, frames: Int) {
        val reader = UsbReader.getInstance(context)
        var connection: UsbDeviceConnection? = null
        Stub.waitUntil { reader.connection.also { connection = it } != null }
        val shadow = Shadow.extract<ShadowUsbDeviceConnection>(connection)
        var left = frames
        while (left > 0) {
            // 128 frames make one 32-sample block of the live filters; the box streams in real time,
            // so blocks come no faster than the status monitor scans them.
            val n = minOf(left, 128)
            val bytes = box.frames(n)
            var sent = false
            while (!sent) {
                try {
                    shadow.writeIncomingData(bytes)
                    sent = true
                } catch (e: IllegalStateException) {
                    // The reader has not queued its first request yet.
                    Thread.sleep(10)
                }
            }
            left -= n
            Thread.sleep(2)
        }
    }

    /** Indices of R peaks: local maxima above 0.6 mV, at least 100 samples apart. */
    private fun rPeaks(x: DoubleArray, from: Int, to: Int): List<Int> {
        val peaks = ArrayList<Int>()
        var i = from + 1
        while (i < to - 1) {
            if (x[i] > 0.6 && x[i] >= x[i - 1] && x[i] >= x[i + 1]) {
                peaks.add(i)
                i += 100
            } else i++
        }
        return peaks
    }

    private fun captureAndWaitForPreview(activity: MainNavigationActivity, box: EcgBoxStandIn): PreviewFragment {
        send(box, 2000)
        val acquisition = currentFragment(activity) as AcquisitionFragment
        acquisition.binding.nextButton.performClick()
        send(box, (Limits.hardLimit + 50) * Limits.downsampleFactor)
        Stub.waitUntil(120_000) { currentFragment(activity) is PreviewFragment || acquisition.currentDialog != null }
        return (currentFragment(activity) as? PreviewFragment) ?: run {
            // The check found a problem; the user goes on to the preview.
            acquisition.onDialogResult(true)
            Stub.waitUntil { currentFragment(activity) is PreviewFragment }
            currentFragment(activity) as PreviewFragment
        }
    }

    /** F3 and F5: live frames, a capture whose R peaks stay where the box sent them, preview and report. */
    @Test
    fun acquiresFromTheUsbBoxAndPrintsTheReport() {
        val box = attachBox()
        val activity = openCapture()
        assertTrue(currentFragment(activity) is AcquisitionFragment)

        send(box, 4000)
        Stub.waitUntil { LiveRenderingGraphView.pendingFrames.size >= 900 }
        assertTrue(LiveRenderingGraphView.pendingFrames.all { it.size == 12 })

        val preview = captureAndWaitForPreview(activity, box)
        val captured = PreviewFragment.sharedEcgBuffer!!
        // The raw ADC rows are what the box sent; the filtered lead II keeps its R peaks there.
        val sentLeadII = PreviewFragment.adcBuffers[1].map { it * AdcConstants.adcFactor }.toDoubleArray()
        val sentPeaks = rPeaks(sentLeadII, 1000, 6000)
        val filteredPeaks = rPeaks(captured.values[2], 1000, 6000)
        assertTrue(sentPeaks.size >= 10)
        assertEquals(sentPeaks.size, filteredPeaks.size)
        sentPeaks.zip(filteredPeaks).forEach { (s, f) -> assertTrue("peak $s moved to $f", Math.abs(s - f) <= 2) }
        // 72 beats a minute at 500 samples a second.
        val rr = (sentPeaks.last() - sentPeaks.first()).toDouble() / (sentPeaks.size - 1)
        assertEquals(416.7, rr, 2.0)

        // The measurements reach the preview's list.
        Stub.waitUntil(60_000) { (preview.binding.list.adapter?.itemCount ?: 0) == 7 }
        assertEquals("VR", preview.viewModel.filterResults.value!![0].first)
        assertEquals("72 bpm", preview.viewModel.filterResults.value!![0].second)

        Stub.waitUntil { preview.binding.secondaryButton.isEnabled }
        preview.binding.secondaryButton.performClick()
        Stub.waitUntil(120_000) { printed != null }
        val page = printed!![0]
        assertTrue(page.width > 1000 && page.height > 500)
        assertTrue("the report page is blank", darkPixels(page) > 1000)
        assertTrue(printedDocument!!.contains("\"AcquisitionDevice\""))
        assertTrue(activity.isFinishing)
    }

    /** F5: a lead the box sends flat is flagged as low voltage before the preview opens. */
    @Test
    fun flagsAFlatLeadAsLowVoltage() {
        val box = attachBox()
        box.setFlat(4, true)
        val activity = openCapture()
        send(box, 2000)
        val acquisition = currentFragment(activity) as AcquisitionFragment
        acquisition.binding.nextButton.performClick()
        send(box, (Limits.hardLimit + 50) * Limits.downsampleFactor)
        Stub.waitUntil(120_000) { acquisition.currentDialog != null }
        assertTrue(UsbReader.getInstance(context).applyFilters!!.results["LOWV Detection"] as Boolean)
        assertTrue(currentFragment(activity) is AcquisitionFragment)
    }

    /** F4: without a box the demo recording runs through the same capture and preview. */
    @Test
    fun demoModeRunsWithoutTheBox() {
        val activity = openCapture()
        val acquisition = currentFragment(activity) as AcquisitionFragment
        Stub.waitUntil { LiveRenderingGraphView.pendingFrames.size > 4000 }
        assertTrue(LifecycleApplication.isAppResumed)

        acquisition.binding.nextButton.performClick()
        ShadowLooper.idleMainLooper(Limits.hardLimit * 2L + 100, java.util.concurrent.TimeUnit.MILLISECONDS)
        Stub.waitUntil(120_000) { currentFragment(activity) is PreviewFragment }
        val preview = currentFragment(activity) as PreviewFragment
        assertTrue(preview.capturedData!!.isDemoEcg)
        val demo = EcgDataReader(context).readSamples()
        assertEquals(demo[1000][1], PreviewFragment.sharedEcgBuffer!!.values[2][1000], 1e-9)
        assertNotNull(preview.ecgState.json)
    }

    private fun darkPixels(bitmap: Bitmap): Int {
        var count = 0
        for (y in 0 until bitmap.height step 2) for (x in 0 until bitmap.width step 2) {
            val p = bitmap.getPixel(x, y)
            if (Color.red(p) < 100 && Color.green(p) < 100 && Color.blue(p) < 100) count++
        }
        return count
    }
}
