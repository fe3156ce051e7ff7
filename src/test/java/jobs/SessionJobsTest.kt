/*
 * Checks two session paths. A case list opened with an ended token shows one dialog whose positive
 * button starts login and finishes the list. A NetworkClient GET made with no active network fails
 * through its CallBack. Recorder keeps the failure text, action id and status code passed to that
 * callback.
 */
package jobs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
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
import org.robolectric.shadows.ShadowDialog
import testsupport.Stub

/** A6 session expiry on the case list, and A7 offline notice through NetworkClient as the repositories call it. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Records what NetworkClient reports, as a screen's CallBack would. */
    private class Recorder : CallBack {
        // Each field holds only the latest failure, and successes are ignored.
        var failure: String? = null
        var failureCode = 0
        var status = 0
        override fun <T> successResponse(o: T, actionId: Int, responseCode: Int) {}
        override fun failureResponse(jsonResponse: String, actionId: Int, responseCode: Int) {
            failure = jsonResponse
            failureCode = actionId
            status = responseCode
        }
    }

    @Before
    fun setUp() {
        // Reset here and again inside the expiry test, which needs the stub object itself.
        Stub.fresh()
        SessionPrefs.clearAll()
    }

    @Test
    fun eachExpiryOnTheCaseListShowsOneDialogThatClearsTheSessionAndOpensLogin() {
        val stub = Stub.fresh()
        // Two rounds, each with a new sign-in, show that a second expiry also produces exactly one
        // showing dialog.
        repeat(2) { round ->
            val user = signInDoctor(stub)
            stub.state().sessions[user.token]!!.ended = true
            val list = Robolectric.buildActivity(EcgListActivity::class.java).setup().get()
            // The ended session makes the list's server call fail and the user is cleared. The
            // idle that follows lets the dialog appear.
            Stub.waitUntil { SessionPrefs.getUser() == null }
            shadowOf(Looper.getMainLooper()).idle()

            // Only dialogs still showing are counted, since the shadow's list keeps earlier ones,
            // including the first round's.
            val shown = ShadowDialog.getShownDialogs().filter { it.isShowing }
            assertEquals(1, shown.size)
            (shown.single() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
            assertTrue(list.isFinishing)
        }
    }

    @Test
    fun withoutNetworkTheCallReportsOfflineAndNeverReachesTheServer() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what the client treats as offline here.
        shadowOf(cm).setActiveNetworkInfo(null)
        // An address nothing listens on: a call that went out would fail as "unable to connect".
        System.setProperty("clinic.api.url", "http://127.0.0.1:9/api/v2/")
        val recorder = Recorder()

        // The asserts run right after this call, so the offline failure is delivered before it
        // returns.
        NetworkClient.getMethod(app, recorder, "me", 5600020, null, UserBean::class.java)

        assertEquals(app.getString(R.string.text_please_check_network), recorder.failure)
        assertEquals(5600020, recorder.failureCode)
        // The status passed for the offline case is expected to be 101. A connectivity-change
        // broadcast, whose action is a string resource, is sent as well.
        assertEquals(101, recorder.status)
        val broadcast = shadowOf(app).broadcastIntents.last()
        assertEquals(app.getString(R.string.text_connectivity_change), broadcast.action)
    }
}
