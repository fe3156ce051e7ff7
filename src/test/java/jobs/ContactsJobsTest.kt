package jobs

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SessionPrefs
import app.support.ClinicContactSession
import com.google.gson.JsonObject
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.ui.contacts.ContactsBaseActivity
import com.norvatra.clinics.doctor.ui.profile.MyProfileActivity
import jobs.LoginScreens.destination
import jobs.LoginScreens.rows
import jobs.LoginScreens.snackbars
import jobs.LoginScreens.texts
import jobs.LoginScreens.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub

/** H1-H3: the clinic's contacts, listed, added, edited, viewed and deleted. */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {
    private lateinit var stub: ClinicApiStub
    /**
     * The nav host whose current destination the tests compare against the list, add and detail
     * fragments.
     */
    private val host = R.id.navHostFragmentContacts

    @Before
    fun setUp() {
        stub = Stub.fresh()
        // Clears stored preferences first, so nothing from an earlier test's session remains
        // beside the user written below.
        SessionPrefs.clearAll()
        stub.state().sessions["tok-5001"] = StubState.Session("tok-5001", "5001").apply { clinicId = "101" }
        SessionPrefs.setUser(UserBean().apply {
            token = "tok-5001"; doctorId = "5001"; centerId = 101; centerName = "Lotus Heart Clinic"
            doctorName = "Asha Rao"; mobile = "+919800000001"; isPrimary = 1
        })
    }

    private fun contacts(): Map<String, JsonObject> = stub.state().contacts["101"]!!

    /** Opened from the profile screen's "My team" (not from registration). */
    private fun open(): ContactsBaseActivity {
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        tap(profile.window.decorView, profile.getString(R.string.text_my_team))
        val activity = Robolectric.buildActivity(ContactsBaseActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        // Waits until the others list has at least one row, so the contacts load has landed before
        // a test taps anything.
        Stub.waitUntil { (activity.findViewById<RecyclerView>(R.id.contactOthersRV)?.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /**
     * Every text of every row in the given list, flattened into one list for membership checks.
     */
    private fun names(activity: ContactsBaseActivity, list: Int) =
        rows(activity.findViewById(list)).flatMap { texts(it) }

    @Test
    fun theListShowsTheClinicsContacts() {
        val activity = open()

        assertTrue("Asha Rao" in names(activity, R.id.contactOwnerRV))
        assertTrue("Kiran Mehta" in names(activity, R.id.contactOthersRV))
    }

    /**
     * Picks the field by its hint text; if no EditText carries that hint, first throws and the
     * test fails there.
     */
    private fun field(form: View, hint: String): EditText =
        views(form).filterIsInstance<EditText>().first { it.hint?.toString() == hint }

    /** Opens the add form through the list's add dialog. */
    private fun addForm(activity: ContactsBaseActivity): View {
        tap(activity.window.decorView, activity.getString(R.string.text_add_team_members))
        // The second tap goes into the dialog the first tap opened, choosing to create a contact
        // rather than pick an existing one.
        tap((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView, activity.getString(R.string.text_create_new_contact))
        assertEquals(R.id.addContactFragment, destination(activity, host))
        // The add form is whatever fragment the nav host now shows, so the destination check above
        // must pass first.
        return LoginScreens.current(activity, host).requireView()
    }

    private fun fill(form: View, name: String, mobile: String, email: String) {
        field(form, form.context.getString(R.string.text_contact_name)).setText(name)
        field(form, form.context.getString(R.string.text_mobile_number)).setText(mobile)
        field(form, form.context.getString(R.string.text_email)).setText(email)
    }

    @Test
    fun aNewContactIsSavedWithItsFieldsInTheirPlacesAndItsMobileCanBeEdited() {
        val activity = open()
        val form = addForm(activity)
        fill(form, "Meera Iyer", "9800000022", "meera@lotusheart.example")
        tap(form, "Nurse")
        tap(form, "Save")
        Stub.waitUntil { contacts().values.any { it.get("doctorName").asString == "Meera Iyer" } }
        val saved = contacts().values.first { it.get("doctorName").asString == "Meera Iyer" }
        // Only the end of the number is checked, because the stored mobile can carry a
        // country-code prefix, as the check at the end of this test shows.
        assertTrue(saved.get("mobile").asString.endsWith("9800000022"))
        assertEquals("meera@lotusheart.example", saved.get("email").asString)
        // The role chosen by its label is stored upper-case in the note field.
        assertEquals("NURSE", saved.get("note").asString)
        Stub.waitUntil { destination(activity, host) == R.id.contactListFragment && "Meera Iyer" in names(activity, R.id.contactOthersRV) }

        tap(activity.window.decorView, "Meera Iyer")
        assertEquals(R.id.contactDetailsFragment, destination(activity, host))
        // Edit replaces the detail with the edit form inside the same nav host, so the current
        // fragment is looked up again.
        tap(LoginScreens.current(activity, host).requireView(), "Edit")
        val edit = LoginScreens.current(activity, host).requireView()
        // The edit form opens filled in with the saved contact's values.
        assertEquals("Meera Iyer", field(edit, edit.context.getString(R.string.text_contact_name)).text.toString())
        field(edit, edit.context.getString(R.string.text_mobile_number)).setText("9800000033")
        tap(edit, "Save")
        Stub.waitUntil { saved.get("mobile").asString.endsWith("9800000033") }

        assertEquals("Meera Iyer", saved.get("doctorName").asString)
        assertEquals("meera@lotusheart.example", saved.get("email").asString)
        // The edited contact the screens go on with keeps its country code, as the server has it.
        Stub.waitUntil { ClinicContactSession.obtain().clinicContact?.mobile?.endsWith("9800000033") == true }
        // The session's contact has to equal the server's string exactly, prefix included, not
        // just end with the digits typed.
        assertEquals(saved.get("mobile").asString, ClinicContactSession.obtain().clinicContact!!.mobile)
    }

    @Test
    fun anEmptyNameShowsItsErrorAndSavesNothing() {
        val activity = open()
        val form = addForm(activity)
        // The count before saving lets the test show that the failed save added nothing.
        val before = contacts().size

        fill(form, "", "9800000022", "meera@lotusheart.example")
        tap(form, "Save")
        Stub.waitUntil { snackbars(activity).isNotEmpty() }

        // Exactly one snackbar, the empty-name error; any other message or a second snackbar
        // fails.
        assertEquals(listOf(activity.getString(R.string.text_empty_doctor_name_error)), snackbars(activity))
        assertEquals(before, contacts().size)
    }

    @Test
    fun aDuplicateMobileShowsTheServersMessage() {
        val activity = open()
        val form = addForm(activity)
        // Kiran Mehta's number, with the picker on India.
        form.findViewById<com.rilixtech.CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(91)

        fill(form, "Kiran M", "9800000011", "")
        tap(form, "Save")
        Stub.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.descriptionTextView) != null }

        // The dialog shows the server's message word for word.
        assertEquals("A contact with this mobile number already exists",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.descriptionTextView).text.toString())
    }

    @Test
    fun theDetailShowsTheContactAndDeleteRemovesIt() {
        val activity = open()
        tap(activity.window.decorView, "Kiran Mehta")
        assertEquals(R.id.contactDetailsFragment, destination(activity, host))
        val detail = LoginScreens.current(activity, host).requireView()
        // The detail's name text only has to start with the contact's name, leaving room for
        // anything shown after it.
        assertTrue(texts(detail).any { it.startsWith("Kiran Mehta") })
        // The detail shows the full stored number with its +91 prefix.
        assertTrue("+919800000011" in texts(detail))

        tap(detail, "Delete")
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertNotNull(menu)
        // The popup's listener is called directly with the delete item, as a tap on that item
        // would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.clinicContactDelete))
        // Confirms the delete in the alert dialog the menu item opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Stub.waitUntil { "6001" !in contacts() && destination(activity, host) == R.id.contactListFragment &&
                "Kiran Mehta" !in names(activity, R.id.contactOthersRV) }

        assertFalse("Kiran Mehta" in names(activity, R.id.contactOthersRV))
    }
}
