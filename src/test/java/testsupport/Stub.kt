package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.api.ClinicApiStub

/** Starts the clinic API stand-in (stubs/) on 127.0.0.1 and points the app's address settings at it. */
object Stub {
    private var current: ClinicApiStub? = null

    /** A new stand-in with the seed state; the previous one is stopped. */
    @JvmStatic
    fun fresh(): ClinicApiStub {
        current?.stop()
        val s = ClinicApiStub.start()
        System.setProperty("clinic.api.url", s.baseUrl())
        System.setProperty("clinic.attachment.url", s.attachmentBaseUrl())
        System.setProperty("clinic.device.url", s.deviceBaseUrl())
        System.setProperty("clinic.billing.url", s.billingBaseUrl())
        current = s
        return s
    }

    /** Runs the main looper until [cond] holds (calls to the stand-in answer on other threads). */
    @JvmStatic
    @JvmOverloads
    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met within $timeoutMs ms")
    }
}
