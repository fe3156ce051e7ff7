/*
 * Starts the splash activity with its update helper replaced by one backed by Play Core's
 * FakeAppUpdateManager, then checks where the saved session routes it. With no user, it shows a
 * login button. With a token and doctorId, it goes straight to the case list. With a token but no
 * doctorId, it first fetches the profile from the stub. launch must inject the helper after
 * building and before setup, because setup runs the activity's lifecycle.
 */
package jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import app.prefs.SessionPrefs
import app.support.AppUpdateHelper
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.SplashActivity
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub

/** A1: the launcher routes by the saved session, after an update check that finds no update. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private lateinit var stub: ClinicApiStub

    @Before
    fun setUp() {
        stub = Stub.fresh()
        // Each test starts with no saved user unless it sets one.
        SessionPrefs.clearAll()
    }

    /** Builds the splash the way the launcher does, with Play's fake update manager (no update). */
    private fun launch(): ActivityController<SplashActivity> {
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // get before setup returns the instance without running onCreate, so its fields can be
        // replaced first.
        val activity = controller.get()
        val helper = AppUpdateHelper(activity)
        // Both fields are private, so they are set by reflection. A renamed field fails here with
        // NoSuchFieldException.
        AppUpdateHelper::class.java.getDeclaredField("appUpdateManager").apply {
            isAccessible = true
            set(helper, FakeAppUpdateManager(activity))
        }
        SplashActivity::class.java.getDeclaredField("updateManager").apply {
            isAccessible = true
            set(activity, helper)
        }
        controller.setup()
        // Lets the update check and routing finish before a test reads the started activity.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun started(controller: ActivityController<SplashActivity>): Intent? =
        shadowOf(controller.get()).nextStartedActivity

    @Test
    fun withoutSessionTheLoginButtonOpensLogin() {
        val controller = launch()
        val login = controller.get().findViewById<Button>(R.id.loginButton)
        assertEquals(View.VISIBLE, login.visibility)

        login.performClick()

        assertEquals(LoginActivity::class.java.name, started(controller)?.component?.className)
    }

    @Test
    fun withTokenAndDoctorTheCaseListOpens() {
        // This token is not registered in the stub, yet the case list still opens on launch.
        SessionPrefs.setUser(UserBean().apply { token = "any"; doctorId = "5001"; centerId = 101 })

        val controller = launch()

        val next = started(controller)!!
        assertEquals(EcgListActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("doResumeUsbReader", false))
        assertTrue(next.getBooleanExtra("doUploadPendingECGs", false))
        assertTrue(controller.get().isFinishing)

        // With the ECG box on the USB port, the case list opens all the same.
        attachBox()
        // A second launch from the same saved user, checked by its first started activity.
        assertEquals(EcgListActivity::class.java.name, started(launch())?.component?.className)
    }

    @Test
    fun withTokenButNoDoctorTheProfileIsFetchedFirst() {
        // The token is known to the stub as doctor 5001, so the profile fetch can fill in
        // doctorId.
        stub.state().sessions["tok-5001"] = StubState.Session("tok-5001", "5001")
        SessionPrefs.setUser(UserBean().apply { token = "tok-5001" })

        val controller = launch()
        // Polls until the fetched profile is saved, then checks that the case list was started.
        Stub.waitUntil { SessionPrefs.getUser()?.doctorId != null }

        assertEquals("5001", SessionPrefs.getUser()?.doctorId)
        assertEquals(EcgListActivity::class.java.name, started(controller)?.component?.className)
    }
}
