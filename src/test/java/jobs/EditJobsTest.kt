/*
 * Robolectric tests for the ECG edit screens, each run against a fresh ClinicApiStub with a
 * signed-in doctor. A case is loaded with fetchCase and handed to the screen either through the
 * EcgEchoHolder singleton or as an intent extra. The test fills the fields, saves, and waits for
 * the screen to finish. It then checks RESULT_OK and the values stored in the stub case, and where
 * relevant the case left in the holder. setUp clears the holder so a case set by one test is never
 * seen by the next.
 */
package jobs

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clinic.ui.OrdersAdapter
import app.prefs.SessionPrefs
import app.support.EcgEchoHolder
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.EditEcgDetailsActivity
import com.norvatra.clinics.doctor.ui.EditEcgVitalsActivity
import com.norvatra.clinics.doctor.ui.PatientDetailsUpdateActivity
import com.norvatra.clinics.doctor.ui.editVitals.EditPatientVitalsActivity
import com.norvatra.clinics.doctor.ui.editVitals.EditVitalsActivity
import com.norvatra.clinics.doctor.ui.editVitals.PelsaBexBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.api.ClinicApiStub
import testsupport.Stub

@RunWith(RobolectricTestRunner::class)
class EditJobsTest {
    private lateinit var stub: ClinicApiStub

    @Before
    fun setUp() {
        stub = Stub.fresh()
        signInDoctor(stub)
        // The holder is a process-wide singleton that outlives each test, so it is emptied here.
        EcgEchoHolder.getInstance().clear()
    }

    /**
     * The !! makes a test fail at once if the stub has no case with that id.
     */
    private fun case(id: String) = stub.state().cases[id]!!

    /**
     * Returns null when the case has no vitals object or no such field.
     */
    private fun vital(id: String, name: String) = case(id).getAsJsonObject("vitals")?.get(name)?.asString

    @Test
    fun d11_editPatientDetails() {
        // The flag is set before the screen is built, and the orders list below is checked with it
        // on.
        SessionPrefs.putBoolean("isOrderCreationCustomer", true)
        // No intent is passed, so the screen takes its case from the holder.
        EcgEchoHolder.getInstance().ecg = fetchCase("E1004")
        val activity = Robolectric.buildActivity(PatientDetailsUpdateActivity::class.java).setup().get()

        // The patient-id field offers the clinic's external patients.
        val orders = activity.findViewById<RecyclerView>(R.id.ordersList)
        // The stub holds two external patients for this clinic.
        Stub.waitUntil { (orders.adapter as OrdersAdapter).itemCount == 2 }

        // A name with characters outside the allowed set shows the field error and blocks saving.
        activity.findViewById<EditText>(R.id.patientName).setText("Neha <K>")
        assertTrue(activity.findViewById<TextView>(R.id.patientNameError).text.isNotEmpty())
        assertFalse(activity.findViewById<TextView>(R.id.submitButton).isEnabled)

        activity.findViewById<EditText>(R.id.patientName).setText("Neha Kulkarni Joshi")
        activity.findViewById<EditText>(R.id.ageYears).setText("31")
        // Saved below as the sex value "OTHERS".
        activity.findViewById<TextView>(R.id.genderOthers).performClick()
        assertTrue(activity.findViewById<TextView>(R.id.submitButton).isEnabled)
        activity.findViewById<TextView>(R.id.submitButton).performClick()

        Stub.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Neha Kulkarni Joshi", case("E1004").get("patientName").asString)
        assertEquals("31", case("E1004").get("age").asString)
        assertEquals("OTHERS", case("E1004").get("sex").asString)
        // The holder's copy must carry the new name as well as the stub.
        assertEquals("Neha Kulkarni Joshi", EcgEchoHolder.getInstance().ecg?.patientName)
    }

    @Test
    fun d11_emptyPatientIdMakesNoCall() {
        EcgEchoHolder.getInstance().ecg = fetchCase("E1004")
        val activity = Robolectric.buildActivity(PatientDetailsUpdateActivity::class.java).setup().get()
        // With the patient id cleared the save must not finish the screen or change the stored
        // "P-1004". idle lets posted work run before both checks.
        activity.findViewById<EditText>(R.id.patientId).setText("")
        activity.findViewById<TextView>(R.id.submitButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals("P-1004", case("E1004").get("patientid").asString)
    }

    @Test
    fun e1_editVitalsAndCardiacHistory() {
        val ecg = fetchCase("E1003")
        // Opened as EcgDetailActivity.openEditVitals opens it.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditPatientVitalsActivity::class.java)
            .putExtra("caseType", "Ecg").putExtra("hideVitals", false).putExtra("Ecg", ecg)
        val activity = Robolectric.buildActivity(EditPatientVitalsActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.pulseEt).setText("92")
        activity.findViewById<EditText>(R.id.systoleEt).setText("135")
        activity.findViewById<EditText>(R.id.diastoleEt).setText("88")
        activity.findViewById<EditText>(R.id.o2Et).setText("96")
        activity.findViewById<EditText>(R.id.rrEt).setText("18")
        // Untick "Fatigue" among the case's complaints, and add one complaint and one medication.
        val complaints = activity.findViewById<RecyclerView>(R.id.complaints_recycler_view)
        // Zero measure specs are UNSPECIFIED; layout then creates the view holders, so position 1
        // can be found.
        complaints.measure(0, 0); complaints.layout(0, 0, 1000, 1000)
        (complaints.findViewHolderForAdapterPosition(1)!!.itemView as android.widget.CheckBox).performClick()
        activity.findViewById<EditText>(R.id.complaint).setText("Giddiness")
        // Typed text is saved without any add click, which the JSON arrays below confirm.
        activity.findViewById<EditText>(R.id.medication).setText("Aspirin")

        // Add a cardiac-history entry through PelsaBexBaseActivity.
        activity.findViewById<android.view.View>(R.id.addPelsaBexButton).performClick()
        // Opened for a result, and built by hand from the recorded intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PelsaBexBaseActivity::class.java.name, started.intent.component?.className)
        val history = Robolectric.buildActivity(PelsaBexBaseActivity::class.java, started.intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val rows = history.findViewById<RecyclerView>(R.id.historyRecycler)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        // Selecting the first history entry leads to the year picker. Its positive button keeps
        // the default, which the check below shows is the current year.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.historyItemLayout).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        history.findViewById<android.view.View>(R.id.yearSelectLayout).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle() // the dialog hands the click to its listener through its handler
        assertEquals(android.view.View.VISIBLE, history.findViewById<android.view.View>(R.id.addButton).visibility)
        history.findViewById<android.view.View>(R.id.addButton).performClick()
        assertTrue(history.isFinishing)
        // Delivers the history screen's result intent back to the edit screen, as the system would
        // after it finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(history).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        activity.findViewById<TextView>(R.id.save).performClick()
        Stub.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("92", vital("E1003", "pulse"))
        assertEquals("135/88", vital("E1003", "bp"))
        assertEquals("96", vital("E1003", "oxygen"))
        assertEquals("18", vital("E1003", "rr"))
        // The remaining case complaint plus the typed one, stored inside vitals as a JSON array
        // string; "Fatigue" is gone.
        assertEquals("[\"Palpitations\",\"Giddiness\"]", vital("E1003", "complaint"))
        assertEquals("[\"Aspirin\"]", vital("E1003", "medication"))
        val saved = case("E1003").getAsJsonArray("pelsaBex")
        assertEquals(1, saved.size())
        // Compared with the current calendar year, so the expected value follows the date the test
        // runs on.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR).toString(), saved[0].asJsonObject.get("year").asString)
        // The edited case is handed back to the detail screen through the holder.
        assertEquals("92", EcgEchoHolder.getInstance().ecg?.vitals?.pulse)
    }

    @Test
    fun e2_editVitalsActivitySaves() {
        EcgEchoHolder.getInstance().ecg = fetchCase("E1001")
        // Only caseType is passed; the case comes from the holder.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditVitalsActivity::class.java).putExtra("caseType", "Ecg")
        val activity = Robolectric.buildActivity(EditVitalsActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.pulse).setText("66")
        activity.findViewById<EditText>(R.id.systoleBP).setText("118")
        activity.findViewById<EditText>(R.id.diastoleBP).setText("76")
        activity.findViewById<TextView>(R.id.save).performClick()
        Stub.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("66", vital("E1001", "pulse"))
        // Systole 118 and diastole 76 are joined into the single bp value "118/76".
        assertEquals("118/76", vital("E1001", "bp"))
    }

    @Test
    fun e2_editEcgVitalsActivitySaves() {
        EcgEchoHolder.getInstance().ecg = fetchCase("E1001")
        // Built without an intent; the case comes from the holder.
        val activity = Robolectric.buildActivity(EditEcgVitalsActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.pulseInput).setText("70")
        activity.findViewById<EditText>(R.id.oxygenInput).setText("97")
        activity.findViewById<TextView>(R.id.submitButton).performClick()
        Stub.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("70", vital("E1001", "pulse"))
        assertEquals("97", vital("E1001", "oxygen"))
    }

    @Test
    fun e2_editEcgDetailsActivitySaves() {
        EcgEchoHolder.getInstance().ecg = fetchCase("E1001")
        val activity = Robolectric.buildActivity(EditEcgDetailsActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.pulse).setText("81")
        // On this screen one field takes the whole "125/82", stored unchanged as bp.
        activity.findViewById<EditText>(R.id.systoleBP).setText("125/82")
        activity.findViewById<EditText>(R.id.patientName).setText("Suresh R Patil")
        activity.findViewById<TextView>(R.id.save).performClick()
        Stub.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("81", vital("E1001", "pulse"))
        assertEquals("125/82", vital("E1001", "bp"))
        assertEquals("Suresh R Patil", case("E1001").get("patientName").asString)
    }
}
