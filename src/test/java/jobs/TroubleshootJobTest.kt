package jobs

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TroubleShootingItemBinding
import app.prefs.SessionPrefs
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.ui.patientDetail.PatientDetailsActivity
import com.norvatra.clinics.doctor.ui.troubleshoot.TroubleShootActivity
import com.norvatra.vcardiasdk.usb.UsbReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsbManager
import setup.binding.StepStatus
import setup.binding.TroubleShootingStep
import stubs.usb.EcgBoxStandIn
import testsupport.Stub
import java.time.Duration

/** Play's update check answers "no update" (there is no Play Store under Robolectric). */
@Implements(AppUpdateManagerFactory::class)
class NoUpdateAvailableFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoUpdateAvailableFactory::class])
class TroubleshootJobTest {

    /** Runs the main looper 50 ms of its clock at a time (bindings rebind on the next frame). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Settles until [cond] holds; background work (the list differ, the step timer) runs in real time. */
    private fun waitFor(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            settle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met within $timeoutMs ms")
    }

    private fun rows(rv: RecyclerView): List<TroubleShootingItemBinding> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.adapter!!.itemCount).map {
            DataBindingUtil.getBinding<TroubleShootingItemBinding>(rv.findViewHolderForAdapterPosition(it)!!.itemView)!!
        }
    }

    @Test
    fun wizardWalksThreeStepsAndMailsTheAnswersWithTheUserIds() {
        val app = RuntimeEnvironment.getApplication()
        // The questions come from the Firestore stand-in's data file.
        System.setProperty("clinic.firestore.file", java.io.File("stubs/firestore.json").absolutePath)
        SessionPrefs.setUser(UserBean().apply { centerId = 4242; doctorId = "doc-77" })

        val activity = Robolectric.buildActivity(TroubleShootActivity::class.java).setup().get()
        val binding = activity.binding!!
        val vm = activity.viewModel
        val rv = binding.recyclerView

        // Step 1 with no device on the USB port: the OTG check is in progress.
        assertEquals(StepStatus.IN_PROGRESS, vm.getStep1StatusLive().value)

        // Plugging the box in ends the troubleshooting; unplugging it starts it again.
        val usb = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        val box = EcgBoxStandIn.device()
        (Shadow.extract(usb) as ShadowUsbManager).addOrUpdateUsbDevice(box, false)
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        settle()
        assertEquals(StepStatus.TROUBLESHOOT_COMPLETED, vm.getStep1StatusLive().value)
        assertEquals(activity.getString(R.string.device_connection_established_successfully), binding.textTwo.text.toString())
        (Shadow.extract(usb) as ShadowUsbManager).removeUsbDevice(box)
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        settle()
        assertEquals(StepStatus.IN_PROGRESS, vm.getStep1StatusLive().value)

        // The OTG questions come from the Firestore stand-in, the second one only once the first
        // is answered "Yes".
        waitFor { rv.adapter?.itemCount == 1 }
        assertFalse(binding.buttonTertiary.isEnabled)
        rows(rv)[0].firstRadio.performClick()
        waitFor { rv.adapter?.itemCount == 2 }
        rows(rv)[1].firstRadio.performClick()
        waitFor { binding.buttonTertiary.isEnabled }
        binding.buttonTertiary.performClick()

        // Step 2: the app update check runs 2 s after the step starts, then step 3 follows 3 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { vm.getStep2StatusLive().value == StepStatus.SUCCESS }
        waitFor(8000) { vm.getStepLive().value == TroubleShootingStep.STEP3 }

        // Step 3: the device questions, a comment and the confirmation enable "send logs".
        waitFor { rv.adapter?.itemCount == 3 }
        rows(rv).forEach { it.firstRadio.performClick() }
        binding.editText.setText("The machine LED stays off after plugging in")
        assertFalse(binding.buttonTertiary.isEnabled)
        binding.checkBox.performClick()
        waitFor { binding.buttonTertiary.isEnabled }
        binding.buttonTertiary.performClick()
        settle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()

        var sent = shadowOf(activity).nextStartedActivity
        if (sent.action == Intent.ACTION_CHOOSER) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        val body = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains("is_otg_option_available: YES"))
        assertTrue(body, body.contains("is_otg_option_enabled: YES"))
        assertTrue(body, body.contains("is_machine_connected_and_switch_on: YES"))
        assertTrue(body, body.contains("issue_description: The machine LED stays off after plugging in"))
        assertTrue(body, body.contains("center_id: 4242"))
        assertTrue(body, body.contains("user_id: doc-77"))
        assertFalse(body, body.contains("null"))
        assertEquals(StepStatus.SUCCESS, vm.getStep3StatusLive().value)
    }

    @Test
    fun theFormsDeviceIconOpensTroubleshootingAfterTheBoxReports() {
        val app = RuntimeEnvironment.getApplication()
        signInDoctor(Stub.fresh())
        // Robolectric's keyguard shadow calls the dismiss callback when unlocked, and the app passes none.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        ShadowUsbManager.reset()
        val box = attachBox()
        val intent = Intent(app, PatientDetailsActivity::class.java).putExtra("startSource", "ecg_list_button")
        val form = Robolectric.buildActivity(PatientDetailsActivity::class.java, intent).setup().get()
        val icon = form.getBinding()!!.iconIndicationImageView
        try {
            send(box, 128)
            Stub.waitUntil { icon.background != null }
            // The box's report leaves the reader running.
            Thread.sleep(200)
            assertTrue(Thread.getAllStackTraces().keys.any { it.name == "UsbReader" && it.isAlive })
        } finally {
            UsbReader.getInstance(app).stop()
        }
        // A finger on the indicator, after the box's first report.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        settle()
        assertEquals(TroubleShootActivity::class.java.name, shadowOf(form).nextStartedActivity?.component?.className)
    }
}
