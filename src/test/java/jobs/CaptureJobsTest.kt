package jobs

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import app.belravex.BelravexManager
import app.core.EcgDataReader
import app.core.Limits
import app.lifecycle.LifecycleApplication
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.patientDetail.PatientDetailsActivity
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
import stubs.usb.EcgBoxStandIn
import testsupport.Stub

/** The patient typed into the form, under the labels of its fields. */
internal val typedPatient = linkedMapOf(
    R.string.patient_form_patient_id to "MRN-4490", R.string.patient_form_name to "Sunita R Pillai",
    R.string.patient_form_age to "38", R.string.patient_form_mobile to "9744556677",
    R.string.patient_form_email to "sunita.p@example.net"
)

/**
 * The case list's take-ECG button: the patient form, with typedPatient typed into the fields its
 * labels name, female picked and saved. Returns the form and the capture screen it starts.
 */
internal fun takeEcg(): Pair<PatientDetailsActivity, MainNavigationActivity> {
    val app = RuntimeEnvironment.getApplication()
    // Robolectric's keyguard shadow calls the dismiss callback when unlocked, and the app passes none.
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    val intent = Intent(app, PatientDetailsActivity::class.java).putExtra("startSource", "ecg_list_button")
    val form = Robolectric.buildActivity(PatientDetailsActivity::class.java, intent).setup().get()
    val all = LoginScreens.views(form.window.decorView)
    typedPatient.forEach { (label, text) ->
        all.filterIsInstance<EditText>().single { it.hint?.toString() == form.getString(label) }.setText(text)
    }
    form.findViewById<View>(R.id.femaleRB).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    form.getBinding()!!.executePendingBindings()
    form.getBinding()!!.saveButton.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val capture = shadowOf(form).nextStartedActivity
    return form to Robolectric.buildActivity(MainNavigationActivity::class.java, capture).setup().get()
}

internal fun currentFragment(activity: MainNavigationActivity): Fragment? =
    activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull()

/** Plugs the box stand-in in. */
internal fun attachBox(): EcgBoxStandIn {
    val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
    (Shadow.extract(usb) as ShadowUsbManager).addOrUpdateUsbDevice(EcgBoxStandIn.device(), true)
    return EcgBoxStandIn()
}

/** Streams frames from the box over the reader's USB connection, as the box does. */
internal fun send(box: EcgBoxStandIn, frames: Int) {
    val reader = UsbReader.getInstance(RuntimeEnvironment.getApplication())
    var connection: UsbDeviceConnection? = null
    Stub.waitUntil { reader.connection.also { connection = it } != null }
    val shadow = Shadow.extract<ShadowUsbDeviceConnection>(connection)
    var left = frames
    while (left > 0) {
        // 128 frames make one 32-sample block of the live filters.
        val n = minOf(left, 128)
        val bytes = box.frames(n)
        while (true) {
            try {
                shadow.writeIncomingData(bytes)
                break
            } catch (e: IllegalStateException) {
                // The reader has not queued its next request yet.
                Thread.sleep(5)
            }
        }
        left -= n
    }
}

/** Takes the capture (the start button, then a full buffer from the box) and waits for its preview. */
internal fun captureAndWaitForPreview(activity: MainNavigationActivity, box: EcgBoxStandIn): PreviewFragment {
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

/** The demo capture, with no box attached, up to its preview. */
internal fun captureDemo(activity: MainNavigationActivity): PreviewFragment {
    val acquisition = currentFragment(activity) as AcquisitionFragment
    Stub.waitUntil { LiveRenderingGraphView.pendingFrames.size > 4000 }
    acquisition.binding.nextButton.performClick()
    ShadowLooper.idleMainLooper(Limits.hardLimit * 2L + 100, java.util.concurrent.TimeUnit.MILLISECONDS)
    Stub.waitUntil(120_000) { currentFragment(activity) is PreviewFragment }
    return currentFragment(activity) as PreviewFragment
}

/** The preview's finish button: the form saves the case and opens its screen, returned here. */
internal fun finishToCase(form: PatientDetailsActivity, preview: PreviewFragment): EcgDetailActivity {
    Stub.waitUntil(60_000) { preview.binding.secondaryButton.isEnabled }
    preview.binding.secondaryButton.performClick()
    var next: Intent? = null
    Stub.waitUntil(120_000) { shadowOf(form).nextStartedActivity?.also { next = it } != null }
    assertEquals(EcgDetailActivity::class.java.name, next!!.component!!.className)
    return Robolectric.buildActivity(EcgDetailActivity::class.java, next).setup().get()
}

/**
 * F3 acquisition from the USB box stand-in, F4 the demo ECG, F5 the capture check, preview and
 * measurements, each opened from the patient form.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signInDoctor(Stub.fresh())
        BelravexManager.resetDefaults()
        LiveRenderingGraphView.pendingFrames.clear()
        ShadowUsbManager.reset()
    }

    @After
    fun tearDown() {
        UsbReader.getInstance(context).stop()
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

    /** F3 and F5: live frames, a capture whose R peaks stay where the box sent them, its preview and measurements. */
    @Test
    fun acquiresFromTheUsbBox() {
        val box = attachBox()
        val activity = takeEcg().second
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
    }

    /** F5: a lead the box sends flat is flagged as low voltage before the preview opens. */
    @Test
    fun flagsAFlatLeadAsLowVoltage() {
        val box = attachBox()
        box.setFlat(4, true)
        val activity = takeEcg().second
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
        val activity = takeEcg().second
        val preview = captureDemo(activity)
        assertTrue(LifecycleApplication.isDemoRunning)
        assertTrue(preview.capturedData!!.isDemoEcg)
        val demo = EcgDataReader(context).readSamples()
        assertEquals(demo[1000][1], PreviewFragment.sharedEcgBuffer!!.values[2][1000], 1e-9)
        assertNotNull(preview.ecgState.json)
    }

    /** F4 then F3 in one run: a saved demo case, then the box plugged in and a capture from it. */
    @Test
    fun boxCaptureCompletesAfterADemoCase() {
        val (demoForm, demoCapture) = takeEcg()
        finishToCase(demoForm, captureDemo(demoCapture))

        val box = attachBox()
        val preview = captureAndWaitForPreview(takeEcg().second, box)
        assertTrue(!preview.capturedData!!.isDemoEcg)
        assertTrue(!LifecycleApplication.isDemoRunning)
        // Lead II beats at the box's 72 a minute, and is not the recording.
        val leadII = PreviewFragment.sharedEcgBuffer!!.values[2]
        val peaks = rPeaks(leadII, 1000, 6000)
        assertEquals(416.7, (peaks.last() - peaks.first()).toDouble() / (peaks.size - 1), 2.0)
        val recording = EcgDataReader(context).readSamples()
        assertTrue((1000 until 1500).any { Math.abs(recording[it][1] - leadII[it]) > 0.05 })
    }
}
