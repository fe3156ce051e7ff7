/*
 * Drives the clinic registration activity under Robolectric against a fresh API stub, from the
 * form through activation to the add-team intro. Each test opens the activity with a phone number
 * and token, fills the two form steps, accepts the terms, and checks the order the stub recorded.
 * The helpers build on each other in order. register opens the activity. order fills both steps
 * and waits for a new order. activationScreen advances the clock to the verification fragment.
 * teamIntro enters the stub's last code to reach the add-team intro. The current screen is read
 * from the nav host through LoginScreens.destination. The paused main-looper clock is moved by
 * later wherever a screen changes only after a delay.
 */
package jobs

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.prefs.SessionPrefs
import com.google.gson.JsonObject
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.contacts.ContactsBaseActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.register.RegisterClinicActivity
import jobs.LoginScreens.destination
import jobs.LoginScreens.idle
import jobs.LoginScreens.snackbars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub
import java.time.Duration

/** B1-B3: register a clinic, activate it with its code, then the add-team intro. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest {
    /**
     * Replaced in setUp before every test, so orders, sessions and codes from one test never reach
     * the next.
     */
    private lateinit var stub: ClinicApiStub
    /**
     * Passed to the activity as its phoneNumber extra. The activation code is looked up by this
     * number through stub.lastCode, and the order's phoneNumber must echo it.
     */
    private val phone = "+919800000001"
    private val host = R.id.navHostFragment

    @Before
    fun setUp() {
        stub = Stub.fresh()
        SessionPrefs.clearAll()
        // Session tok-5001 for doctor 5001 is registered so the token that register passes is one
        // the stub knows. clearAll just before it removes any saved user or userToken, which the
        // null-user checks depend on.
        stub.state().sessions["tok-5001"] = StubState.Session("tok-5001", "5001")
    }

    /** Opened as NewClinicIntroFragment and CenterSelectionFragment open it. */
    private fun register(): RegisterClinicActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), RegisterClinicActivity::class.java)
            .putExtra("phoneNumber", phone).putExtra("token", "tok-5001")
        val activity = Robolectric.buildActivity(RegisterClinicActivity::class.java, intent).setup().get()
        // Lets the work posted during setup finish before a test reads views or the nav
        // destination.
        idle()
        return activity
    }

    private fun type(activity: RegisterClinicActivity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    /**
     * Unlike idle, this moves the paused clock forward, so callbacks posted with delays up to ms
     * run.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Steps 1, 2 and the terms; returns the order the stand-in made. */
    private fun order(activity: RegisterClinicActivity): JsonObject {
        // Keys are taken before the clicks, so the new order is found by difference even when the
        // stub already holds others.
        val before = stub.state().orders.keys.toSet()
        type(activity, R.id.edittext_clinic_name, "Maple Heart Clinic")
        type(activity, R.id.edittext_full_name, "Ravi Kumar Shah")
        type(activity, R.id.edittext_email, "ravi@maple.example")
        activity.findViewById<TextView>(R.id.nextBtn).performClick()
        idle()
        // Next navigates only once the step-one fields are filled. Landing on the second step
        // shows they were accepted.
        assertEquals(R.id.registerNewUserFragment2, destination(activity, host))
        type(activity, R.id.edittext_address, "12 Park Street")
        type(activity, R.id.edittext_landmark, "Near the lake")
        type(activity, R.id.edittext_city, "Pune")
        type(activity, R.id.edittext_state, "Maharashtra")
        type(activity, R.id.edittext_pincode, "411001")
        activity.findViewById<TextView>(R.id.nextBtn).performClick()
        idle()
        assertEquals(R.id.termsAndConditionsFragment, destination(activity, host))
        activity.findViewById<TextView>(R.id.acceptButton).performClick()
        // The order is placed asynchronously. The test polls first for a new order key and then
        // for the completion text before reading the order.
        Stub.waitUntil { stub.state().orders.keys.any { it !in before } }
        Stub.waitUntil { activity.findViewById<TextView>(R.id.registrationStatusText)?.text?.toString() ==
                activity.getString(R.string.register_clinic_complete) }
        // The new order is found by its orderId field against the earlier map keys, so this relies
        // on orders being stored under their own orderId.
        return stub.state().orders.values.first { it.get("orderId").asString !in before }
    }

    @Test
    fun registeringPlacesTheOrderWithTheFormsFields() {
        val activity = register()

        val order = order(activity)

        assertEquals("Maple Heart Clinic", order.get("centerName").asString)
        // The full name is split at its first space. The first word becomes firstName and the
        // remaining two words become lastName.
        assertEquals("Ravi", order.get("firstName").asString)
        assertEquals("Kumar Shah", order.get("lastName").asString)
        assertEquals("ravi@maple.example", order.get("email").asString)
        assertEquals("12 Park Street", order.get("address").asString)
        assertEquals("Near the lake", order.get("landmark").asString)
        assertEquals("411001", order.get("pincode").asString)
        assertEquals(phone, order.get("phoneNumber").asString)
        // The token from the intent extras has been saved as userToken by the time the order
        // completes.
        assertEquals("tok-5001", SessionPrefs.getPreference("userToken"))
        // The move to the verification screen happens only after the clock advances.
        later(1600)
        assertEquals(R.id.clinicVerificationFragment, destination(activity, host))
    }

    @Test
    fun anEmptyClinicNameShowsItsErrorAndPlacesNoOrder() {
        val activity = register()
        // Counted after the activity opens, so only orders placed by later actions would change
        // it.
        val orders = stub.state().orders.size

        type(activity, R.id.edittext_full_name, "Ravi Kumar Shah")
        type(activity, R.id.edittext_email, "ravi@maple.example")
        idle()

        // Typing the other fields is enough to run validation. The empty clinic name gets its
        // error text, Next stays disabled, and the first step remains.
        assertEquals(activity.getString(R.string.clinic_name_required),
            activity.findViewById<EditText>(R.id.edittext_clinic_name).error?.toString())
        assertFalse(activity.findViewById<TextView>(R.id.nextBtn).isEnabled)
        assertEquals(R.id.registerNewUser, destination(activity, host))
        assertEquals(orders, stub.state().orders.size)
    }

    private fun activationScreen(): Pair<RegisterClinicActivity, JsonObject> {
        val activity = register()
        val order = order(activity)
        later(1600)
        assertEquals(R.id.clinicVerificationFragment, destination(activity, host))
        return activity to order
    }

    @Test
    fun theActivationCodeActivatesThatOrdersClinicAndGoesOnToTheTeamIntro() {
        val (activity, order) = activationScreen()
        // The code the stub issued for this phone. The test fails here with a NullPointerException
        // if none was issued.
        val code = stub.lastCode(phone)!!
        // A second pending order with the same code, made later: only the orderId tells them apart.
        stub.state().orders["7999"] = order.deepCopy().apply {
            addProperty("orderId", "7999"); addProperty("centerName", "Other Clinic")
        }

        type(activity, R.id.editText_verification_code, code)
        activity.findViewById<TextView>(R.id.verifyClinicBtn).performClick()
        // The user is saved in the background, so polling for it keeps the asserts below from
        // running too early.
        Stub.waitUntil { SessionPrefs.getUser() != null }

        // The copy under 7999 stays PENDING and the saved user carries this order's clinic name,
        // showing that activation picked the original order.
        assertEquals("ACCEPTED", order.get("accepted").asString)
        assertEquals("PENDING", stub.state().orders["7999"]!!.get("accepted").asString)
        assertEquals("Maple Heart Clinic", SessionPrefs.getUser()!!.centerName)
        assertEquals("tok-5001", SessionPrefs.getUser()!!.token)
        assertTrue(SessionPrefs.getBoolean("isNewClinicRegistered"))
        later(1600)
        assertEquals(R.id.addContactsIntroFragment, destination(activity, host))
    }

    @Test
    fun aWrongActivationCodeShowsItsMessage() {
        val (activity, _) = activationScreen()
        // Picks whichever of two codes differs from the issued one, so the entered code is always
        // wrong.
        val wrong = if (stub.lastCode(phone) == "111111") "222222" else "111111"

        type(activity, R.id.editText_verification_code, wrong)
        activity.findViewById<TextView>(R.id.verifyClinicBtn).performClick()
        // The failure shows as a snackbar. Exactly one message, the invalid-order string, is
        // expected, and no user is saved.
        Stub.waitUntil { snackbars(activity).isNotEmpty() }

        assertEquals(listOf(activity.getString(R.string.error_invalid_order)), snackbars(activity))
        assertEquals(null, SessionPrefs.getUser())
    }

    /**
     * Repeats the successful activation without the extra order, so both team tests start on the
     * add-team intro.
     */
    private fun teamIntro(): RegisterClinicActivity {
        val (activity, _) = activationScreen()
        type(activity, R.id.editText_verification_code, stub.lastCode(phone)!!)
        activity.findViewById<TextView>(R.id.verifyClinicBtn).performClick()
        Stub.waitUntil { SessionPrefs.getUser() != null }
        later(1600)
        assertEquals(R.id.addContactsIntroFragment, destination(activity, host))
        return activity
    }

    @Test
    fun addingTheTeamOpensTheContactsFromRegistration() {
        val activity = teamIntro()
        // The title is the order's clinic name, a space, then the team label string.
        assertEquals("Maple Heart Clinic " + activity.getString(R.string.label_team),
            activity.findViewById<TextView>(R.id.clinicNameText).text.toString())

        activity.findViewById<TextView>(R.id.addTeamMembersBtn).performClick()

        // Robolectric records started activities instead of launching them, so the next one is
        // read from the activity's shadow.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ContactsBaseActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("isComingFromRegister", false))
    }

    @Test
    fun skippingTheTeamOpensTheCaseList() {
        val activity = teamIntro()

        activity.findViewById<TextView>(R.id.skipBtn).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EcgListActivity::class.java.name, next.component?.className)
        // Skipping still passes doUploadPendingECGs to the case list.
        assertTrue(next.getBooleanExtra("doUploadPendingECGs", false))
    }
}
