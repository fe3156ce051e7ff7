/*
 * Drives the doctor app's sign-in, clinic choice and update checks under Robolectric against a
 * fresh API stub. It then checks where navigation lands, what SessionPrefs keeps and what the stub
 * records. Each test starts from a new stub and cleared preferences, builds LoginActivity through
 * login(), types into fields and clicks, then polls with Stub.waitUntil or drains the main looper
 * with idle() before asserting. Helpers seed stub state and preferences before the activity is
 * built, because the activity reads them as it starts. Update tests put a FakeAppUpdateManager
 * into AppUpdateHelper by reflection and give AppUpdateViewModel a temporary release file through
 * a system property.
 */
package jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SessionPrefs
import app.support.AppUpdateHelper
import app.update.AppUpdateViewModel
import app.update.UpdateType
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.gson.JsonArray
import com.norvatra.clinics.doctor.BuildConfig
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.SplashActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import com.rilixtech.CountryCodePicker
import jobs.LoginScreens.destination
import jobs.LoginScreens.idle
import jobs.LoginScreens.rows
import jobs.LoginScreens.snackbars
import jobs.LoginScreens.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub
import java.io.File

/** A2-A5 sign-in and clinic choice, O4 update checks and the update route of A1. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Replaced in setUp for every test, so state seeded by one test does not carry into the next.
     */
    private lateinit var stub: ClinicApiStub
    /**
     * The full number the stub keys codes, sessions and outbox by; requestOtp types it without the
     * 91 prefix and sets the country picker to 91, so the two must agree.
     */
    private val phone = "+919800000001"
    /**
     * The NavHostFragment whose current destination the assertions read.
     */
    private val host = R.id.navHostFragment

    @Before
    fun setUp() {
        stub = Stub.fresh()
        // Each test starts signed out; tests that need a session put the token back before
        // building the activity.
        SessionPrefs.clearAll()
    }

    @After
    fun tearDown() {
        // Removes the path set by releases(), so a later test does not pick up a stale temporary
        // file.
        System.clearProperty("clinic.firestore.file")
    }

    private fun login(): ActivityController<LoginActivity> {
        // setup() runs the activity through create, start and resume; idle() then lets posted
        // navigation and bindings settle before views are touched.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        idle()
        return controller
    }

    /** Asha Rao (doctor 5001) keeps only clinic 101 and has no pending order. */
    private fun oneClinicOnly() {
        // Replaces the doctor's clinics with just 101; with one clinic and no orders the OTP test
        // expects the clinic choice to be skipped.
        stub.state().doctors["5001"]!!.add("clinics", JsonArray().apply { add(101) })
        stub.state().orders.clear()
    }

    private fun requestOtp(activity: LoginActivity, number: String) {
        // The country code is set before the number, so the request carries the full number the
        // stub looks codes up by.
        activity.findViewById<CountryCodePicker>(R.id.countrycodepicker_view).setCountryForPhoneCode(91)
        activity.findViewById<EditText>(R.id.et_phone_number).setText(number)
        activity.findViewById<Button>(R.id.login).performClick()
    }

    @Test
    fun phoneOtpLoginWithOneClinicOpensTheCaseListAndSavesTheToken() {
        oneClinicOnly()
        val activity = login().get()

        requestOtp(activity, "9800000001")
        // Waits for both conditions: the code can arrive before navigation reaches the OTP screen
        // and its fields exist.
        Stub.waitUntil { stub.lastCode(phone) != null && destination(activity, host) == R.id.verifyOTP }
        val otp = stub.lastCode(phone)!!
        // The whole code goes into the first OTP box, and the test expects that to be accepted.
        activity.findViewById<EditText>(R.id.et_otp_1).setText(otp)
        activity.findViewById<Button>(R.id.verify_otp).performClick()
        Stub.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        // Unlike the peek in the wait, this consumes the recorded intent.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EcgListActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("doResumeUsbReader", false))
        val token = SessionPrefs.getPreference("userToken")
        assertNotNull(token)
        // The stored token must match the saved user and be a live stub session bound to 101, the
        // only clinic left by oneClinicOnly.
        assertEquals(token, SessionPrefs.getUser()?.token)
        assertEquals(101, SessionPrefs.getUser()?.centerId)
        assertEquals("101", stub.state().sessions[token]!!.clinicId)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongOtpShowsItsErrorAndStaysOnTheOtpScreen() {
        oneClinicOnly()
        val activity = login().get()
        requestOtp(activity, "9800000001")
        Stub.waitUntil { stub.lastCode(phone) != null && destination(activity, host) == R.id.verifyOTP }
        // Picks whichever of two fixed codes differs from the issued one, so the guess cannot
        // match by chance.
        val wrong = if (stub.lastCode(phone) == "1111") "2222" else "1111"

        activity.findViewById<EditText>(R.id.et_otp_1).setText(wrong)
        activity.findViewById<Button>(R.id.verify_otp).performClick()
        Stub.waitUntil { snackbars(activity).isNotEmpty() }

        assertEquals(listOf(activity.getString(R.string.error_invalid_otp)), snackbars(activity))
        assertEquals(R.id.verifyOTP, destination(activity, host))
        // A failed code stores no user.
        assertNull(SessionPrefs.getUser())
    }

    @Test
    fun aBlankPhoneNumberShowsTheFieldErrorWithoutACall() {
        val activity = login().get()

        // A number of only spaces counts as blank.
        requestOtp(activity, "       ")
        idle()

        assertEquals(activity.getString(R.string.enter_valid_mobile_number),
            activity.findViewById<EditText>(R.id.et_phone_number).error?.toString())
        // No OTP request reached the stub, so validation stopped the call before it was sent.
        assertTrue(stub.state().otpRequests.isEmpty())
        assertEquals(R.id.loginUsingOTP, destination(activity, host))
    }

    private fun openUsernameLogin(activity: LoginActivity) {
        // This click moves navigation to the username form, which the assert below checks.
        activity.findViewById<Button>(R.id.mobile_number_login).performClick()
        idle()
        assertEquals(R.id.loginUsingUsernameFragment, destination(activity, host))
    }

    private fun signIn(activity: LoginActivity, password: String) {
        // The stub links this address to doctor 5001, as the first username test asserts.
        activity.findViewById<EditText>(R.id.et_email).setText("asha.rao@lotusheart.example")
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<Button>(R.id.login).performClick()
    }

    @Test
    fun usernameAndRightPasswordSaveTheTokenAndGoOnToTheClinics() {
        val activity = login().get()
        openUsernameLogin(activity)

        signIn(activity, "Heart@123")
        Stub.waitUntil { destination(activity, host) == R.id.centerSelectionFragment }

        val token = SessionPrefs.getPreference("userToken")
        assertEquals("5001", stub.state().sessions[token]!!.doctorId)
        // Username sign-in also stores the doctor's phone, the same number the OTP tests use.
        assertEquals(phone, SessionPrefs.getPreference("userPhone"))
    }

    @Test
    fun aWrongPasswordShowsItsError() {
        val activity = login().get()
        openUsernameLogin(activity)

        signIn(activity, "Wrong@123")
        Stub.waitUntil { snackbars(activity).isNotEmpty() }

        assertEquals(listOf(activity.getString(R.string.error_invalid_username_password)), snackbars(activity))
        assertNull(SessionPrefs.getPreference("userToken"))
        assertEquals(R.id.loginUsingUsernameFragment, destination(activity, host))
    }

    @Test
    fun resetPasswordSendsTheLinkAndConfirms() {
        val activity = login().get()
        openUsernameLogin(activity)
        // Looked up as a plain View, so the test does not depend on its widget class.
        activity.findViewById<View>(R.id.reset_password).performClick()
        idle()
        assertEquals(R.id.resetPasswordFragment, destination(activity, host))

        activity.findViewById<EditText>(R.id.et_email).setText("asha.rao@lotusheart.example")
        activity.findViewById<Button>(R.id.send_link).performClick()
        Stub.waitUntil { snackbars(activity).isNotEmpty() }

        // The stub files the reset message under the doctor's phone, not under the address typed.
        assertEquals("reset", stub.state().outbox[phone]!!.last().get("type").asString)
        assertEquals(listOf("Reset link sent"), snackbars(activity))
        // After the confirmation, navigation is back on the username form.
        assertEquals(R.id.loginUsingUsernameFragment, destination(activity, host))
    }

    /** A signed-in doctor who has not picked a clinic yet, as LoginActivity finds it. */
    private fun clinicChoice(): LoginActivity {
        // A session with no clinic, seeded straight into the stub; LoginActivity finds its token
        // in prefs and goes to the clinic choice.
        stub.state().sessions["tok-5001"] = StubState.Session("tok-5001", "5001")
        // Suspending 102 puts one clinic in each section of the list.
        stub.state().clinics["102"]!!.addProperty("suspended", 1)
        stub.state().orders.clear()
        SessionPrefs.putString("userToken", "tok-5001")
        SessionPrefs.putString("userPhone", phone)
        val activity = login().get()
        // Waits for rows as well, because the destination is reached before the clinics load.
        Stub.waitUntil { destination(activity, host) == R.id.centerSelectionFragment &&
                (activity.findViewById<RecyclerView>(R.id.centers_rv).adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    @Test
    fun theClinicsShowGroupedByStatusAndTheChosenOneOpensTheCaseList() {
        val activity = clinicChoice()
        // rows() lays the list out so its row views exist; blank texts are dropped.
        val list = rows(activity.findViewById(R.id.centers_rv)).flatMap { texts(it) }.filter { it.isNotEmpty() }

        // Keeping only the four known strings checks their order alone: active header, its clinic,
        // suspended header, its clinic.
        assertEquals(listOf(activity.getString(R.string.text_active_centers), "Lotus Heart Clinic",
            activity.getString(R.string.text_suspended_centers), "Harbor Cardiac Centre"),
            list.filter { it in setOf("Lotus Heart Clinic", "Harbor Cardiac Centre",
                activity.getString(R.string.text_active_centers), activity.getString(R.string.text_suspended_centers)) })

        rows(activity.findViewById(R.id.centers_rv)).first { "Lotus Heart Clinic" in texts(it) }.performClick()
        Stub.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EcgListActivity::class.java.name, next.component?.className)
        // Choosing binds the existing session to clinic 101 and saves a user carrying the same
        // token.
        assertEquals("101", stub.state().sessions["tok-5001"]!!.clinicId)
        assertEquals(101, SessionPrefs.getUser()?.centerId)
        assertEquals("tok-5001", SessionPrefs.getUser()?.token)
        assertNotNull(SessionPrefs.getPreference("billingToken"))
    }

    @Test
    fun logoutFromTheClinicChoiceClearsTheSession() {
        val activity = clinicChoice()

        activity.findViewById<TextView>(R.id.logout).performClick()
        // Confirms the logout dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertNull(SessionPrefs.getPreference("userToken"))
        assertNull(SessionPrefs.getPreference("userPhone"))
        // After logout LoginActivity is started again.
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }

    private fun fakeUpdates(helper: AppUpdateHelper, activity: Activity): FakeAppUpdateManager {
        val fake = FakeAppUpdateManager(activity)
        // The private appUpdateManager field is overwritten, so the helper's checks reach the
        // fake.
        AppUpdateHelper::class.java.getDeclaredField("appUpdateManager").apply {
            isAccessible = true
            set(helper, fake)
        }
        return fake
    }

    @Test
    fun theUpdateHelperReportsAnAvailableUpdate() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = AppUpdateHelper(activity)
        // The fake now reports an update with this version code, which the last assert reads back
        // from appUpdateInfo.
        fakeUpdates(helper, activity).setUpdateAvailable(905000)
        var outcome = ""

        // The callbacks are available, none and error in that order; each overwrites outcome.
        helper.checkForUpdate({ outcome = "available" }, { outcome = "none" }, { outcome = "error" })
        idle()

        assertEquals("available", outcome)
        assertEquals(905000, helper.appUpdateInfo!!.availableVersionCode())
    }

    @Test
    fun theSplashFetchesTheVersionDetailsAndStartsTheUpdateFlow() {
        // Built but not yet set up, so the helper can be injected before onCreate runs.
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        val helper = AppUpdateHelper(controller.get())
        val fake = fakeUpdates(helper, controller.get())
        fake.setUpdateAvailable(905000)
        // Replaces the splash's private updateManager before setup, so its update check runs
        // against the fake.
        SplashActivity::class.java.getDeclaredField("updateManager").apply {
            isAccessible = true
            set(controller.get(), helper)
        }

        controller.setup()
        // The fake showing its immediate flow is the sign that the splash started the update.
        Stub.waitUntil { fake.isImmediateFlowVisible }

        assertTrue(fake.isImmediateFlowVisible)
    }

    private fun releases(vararg release: String): AppUpdateViewModel {
        // The releases go to a temporary JSON file whose path reaches the view model through the
        // clinic.firestore.file property; tearDown clears it.
        val file = File.createTempFile("firestore", ".json")
        // The releases sit in the entry whose appId is this build's APPLICATION_ID.
        file.writeText("""{"android_releases": [{"appId": "${BuildConfig.APPLICATION_ID}", "releases": [${release.joinToString(",")}]}]}""")
        System.setProperty("clinic.firestore.file", file.path)
        val viewModel = AppUpdateViewModel()
        viewModel.fetchReleases()
        // updateState is only set once the main looper has run.
        idle()
        return viewModel
    }

    @Test
    fun anImmediateReleaseAfterTheInstalledVersionAsksForAnImmediateUpdate() {
        val installed = BuildConfig.VERSION_CODE
        // Only what comes after the installed version counts, whatever comes after 903000.
        val viewModel = releases("""{"versionNumber": $installed}""",
            """{"versionNumber": ${installed + 1}, "updateType": "Immediate"}""",
            """{"versionNumber": 903000}""", """{"versionNumber": 904000, "updateType": "Flexible"}""")

        // The one release right after the installed version is Immediate, and the expected state
        // follows it.
        assertEquals(UpdateType.IMMEDIATE, viewModel.updateState.value)
    }

    @Test
    fun onlyFlexibleReleasesAfterTheInstalledVersionAskForAFlexibleUpdate() {
        val installed = BuildConfig.VERSION_CODE
        // The Immediate release is older than the installed one and must not count. The installed
        // version is written as a string here. That leaves only the newer Flexible release to
        // decide the state.
        val viewModel = releases("""{"versionNumber": ${installed - 1}, "updateType": "Immediate"}""",
            """{"versionNumber": "$installed"}""", """{"versionNumber": ${installed + 1}, "updateType": "Flexible"}""")

        assertEquals(UpdateType.FLEXIBLE, viewModel.updateState.value)
    }
}
