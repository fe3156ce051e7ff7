package jobs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog2.RetryDialog
import app.prefs.SessionPrefs
import app.support.EcgEchoHolder
import app.telvodex.EcgUploadCache
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.PatientDetailActivityLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import plan.SelectivePlanType
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/** Loads a case through the app's own client, as the detail screen does (GET ecg/{id}). */
internal fun fetchCase(id: String): Ecg {
    var got: Ecg? = null
    NetworkClient.getMethod(RuntimeEnvironment.getApplication(), object : CallBack {
        // A success stores the parsed Ecg; the wait below returns once it is set.
        override fun <T> successResponse(response: T, apiNumber: Int, status: Int) { got = response as Ecg }
        override fun failureResponse(message: String, apiNumber: Int, status: Int) { throw AssertionError(message) }
    }, "ecg/$id", 560005, SessionPrefs.getUser(), Ecg::class.java)
    Stub.waitUntil { got != null }
    return got!!
}

@RunWith(RobolectricTestRunner::class)
class EcgDetailJobsTest {
    private lateinit var stub: ClinicApiStub

    @Before
    fun setUp() {
        stub = Stub.fresh()
        signInDoctor(stub)
        // Clears the shared holder so a case left by an earlier test cannot satisfy the landscape
        // test's wait on its referred-by value.
        EcgEchoHolder.getInstance().clear()
    }

    private fun case(id: String) = stub.state().cases[id]!!

    /**
     * Runs the main-looper tasks posted so far, so views are bound before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens a case as the case list does: the list's Ecg in KEY_ECG_BUNDLE, fromLocal false. */
    private fun open(id: String, ready: (Ecg) -> Boolean = { it.patientName != null }): EcgDetailActivity =
        launch(id, ready).get()

    private fun launch(id: String, ready: (Ecg) -> Boolean = { it.patientName != null }): ActivityController<EcgDetailActivity> {
        // The listed Ecg carries only its id, as a list row would, so everything else on screen
        // has to come from the screen's own fetch.
        val listed = Ecg(null).also { it.ecgid = id }
        val intent = Intent(RuntimeEnvironment.getApplication(), EcgDetailActivity::class.java)
            .putExtra("fromLocal", false)
            .putExtra("KEY_ECG_BUNDLE", Bundle().apply { putParcelable("KEY_ECG", listed) })
        val controller = Robolectric.buildActivity(EcgDetailActivity::class.java, intent).setup()
        // Waits until the loaded Ecg passes ready, which by default means it has a patient name;
        // the failed-lookup test passes its own check instead.
        Stub.waitUntil { controller.get().getEcg()?.let(ready) == true }
        idle()
        // The controller is returned rather than the activity, so a test can recreate the screen.
        return controller
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun d1_viewCase() {
        val a = open("E1001")
        assertEquals("Normal", text(a, R.id.ecgStatusTV))
        assertEquals("Suresh Patil", text(a, R.id.patientNameValueTV))
        // The second name view shows the name wrapped in parentheses.
        assertEquals("(Suresh Patil)", text(a, R.id.patientNameTV))
        assertEquals("72", text(a, R.id.pulseTV))
        assertEquals("120/80", text(a, R.id.bpTV))
        assertEquals("Dr. Joshi", text(a, R.id.referred_by_name_edit_text))
    }

    @Test
    fun d1_localCaseShowsUploadState() {
        val captured = """{"Age":"44","Gender":"M","timestamp":${System.currentTimeMillis()},"PatientID":"L-9",
            "meta":{"PatientDetails":{"mobile":"","email":"","name":"Local Patient"}}}"""
        EcgUploadCache.insertEcg(captured, "LOCAL-1")
        // As the capture screen and the case list open a case captured here.
        val intent = Intent(RuntimeEnvironment.getApplication(), EcgDetailActivity::class.java)
            .putExtra("fromLocal", true).putExtra("ecgLocalId", "LOCAL-1")
        val a = Robolectric.buildActivity(EcgDetailActivity::class.java, intent).setup().get()
        idle()
        assertEquals("Local Patient", text(a, R.id.patientNameValueTV))
        assertEquals(a.getString(R.string.text_uploading_failed), text(a, R.id.uploadStatusTextView))
        // A local case that has not been uploaded shows the failed-upload status and the sync
        // button.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.button_sync).visibility)
    }

    @Test
    fun d2_prioritize() {
        val a = open("E1003")
        a.findViewById<TextView>(R.id.prioritize_text).performClick()
        Stub.waitUntil { text(a, R.id.prioritize_text) == a.getString(R.string.ecg_prioritized) }
        assertEquals(1, case("E1003").get("prioritizedId").asInt)
    }

    @Test
    fun d2_prioritizeOffBeforeItsWindow() {
        // Marks the case as sent one minute before it is opened; the screen then keeps
        // prioritizing disabled, shows when it becomes available, and nothing is sent.
        case("E1003").addProperty("sentToAtlasAt", StubState.iso(System.currentTimeMillis() - 60_000))
        val a = open("E1003")
        // The prioritize entry is checked only after the menu is opened.
        a.findViewById<View>(R.id.menu_iv).performClick()
        assertFalse(a.findViewById<TextView>(R.id.prioritize_text).isEnabled)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.available_after_text).visibility)
        assertEquals(0, case("E1003").get("prioritizedId").asInt)
    }

    /** Test-only: gives clinic 101 an active selective-submission plan with ECGs left. */
    private fun payForSelectivePlan() {
        val usage = JsonObject()
        usage.add("selectiveSubmissionUsageDetails", JsonParser.parseString(
            """{"isActive":1,"expiryDate":"${StubState.iso(System.currentTimeMillis() + 30L * 86_400_000)}","numberOfEcgs":5,"ecgsConsumed":0}"""))
        stub.state().clinics["101"]!!.add("selectiveSubmissionUsage", usage)
    }

    @Test
    fun d3_requestDoctorDiagnosis() {
        payForSelectivePlan()
        case("E1003").addProperty("showRequestDoctorDiagnosisButton", true)
        val a = open("E1003")
        a.findViewById<Button>(R.id.button_request_diagnosis).performClick()
        Stub.waitUntil { !case("E1003").get("showRequestDoctorDiagnosisButton").asBoolean }
        // The stand-in has recorded it; the screen changes once its reply arrives.
        Stub.waitUntil { text(a, R.id.button_request_diagnosis) == a.getString(R.string.text_requested_doctor_diagnosis) }
    }

    @Test
    fun d3_unpaidPlanShowsPlanError() {
        case("E1003").addProperty("showRequestDoctorDiagnosisButton", true)
        val a = open("E1003")
        a.findViewById<Button>(R.id.button_request_diagnosis).performClick()
        Stub.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(SelectivePlanType.SELECTIVE_SUBMISSION_PLAN_UNAVAILABLE.title, dialog.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(case("E1003").get("showRequestDoctorDiagnosisButton").asBoolean)
        assertEquals(a.getString(R.string.text_request_doctor_diagnosis), text(a, R.id.button_request_diagnosis))
    }

    @Test
    fun d4_requestAiRiskReport() {
        val a = open("E1003")
        a.findViewById<Button>(R.id.button_lvef).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The request goes out only after the confirm dialog's OK.
        dialog.findViewById<Button>(R.id.ok_btn).performClick()
        Stub.waitUntil { a.findViewById<View>(R.id.lvefLayout).visibility == View.VISIBLE }
        assertEquals("IN_PROGRESS", case("E1003").getAsJsonObject("lvef").getAsJsonObject("report").get("assessmentStatus").asString)
        assertEquals(View.GONE, a.findViewById<View>(R.id.button_lvef).visibility)
    }

    @Test
    fun d5_editReferredBy() {
        val a = open("E1001")
        a.findViewById<TextView>(R.id.edit_referred_by).performClick()
        idle()
        // The referred-by sheet is found by its fragment tag, and its fields are read from the
        // sheet's dialog.
        val sheet = a.supportFragmentManager.findFragmentByTag("REFERRED_BY_FRAGMENT") as DialogFragment
        val d: Dialog = sheet.dialog!!
        d.findViewById<EditText>(R.id.doctorNameTV).setText("Dr. Rao")
        d.findViewById<TextView>(R.id.nextBtn).performClick()
        Stub.waitUntil { text(a, R.id.referred_by_name_edit_text) == "Dr. Rao" }
        assertEquals("Dr. Rao", case("E1001").get("referredBy").asString)
    }

    @Test
    fun d5_editReferredByAfterTheScreenIsRecreated() {
        val controller = launch("E1001")
        controller.get().findViewById<TextView>(R.id.edit_referred_by).performClick()
        idle()
        // Recreating while the sheet is open makes the fragment manager restore the sheet on the
        // new activity, so the tag lookup below finds the restored sheet.
        controller.recreate()
        val a = controller.get()
        Stub.waitUntil { a.getEcg()?.patientName != null }
        val sheet = a.supportFragmentManager.findFragmentByTag("REFERRED_BY_FRAGMENT") as DialogFragment
        val d: Dialog = sheet.dialog!!
        // The restored sheet is filled in with the case's current referred-by value.
        assertEquals("Dr. Joshi", d.findViewById<EditText>(R.id.doctorNameTV).text.toString())
        d.findViewById<EditText>(R.id.doctorNameTV).setText("Dr. Rao")
        d.findViewById<TextView>(R.id.nextBtn).performClick()
        Stub.waitUntil { text(a, R.id.referred_by_name_edit_text) == "Dr. Rao" }
        assertEquals("Dr. Rao", case("E1001").get("referredBy").asString)
        // The sheet closes once the update is saved, as it does when not recreated.
        Stub.waitUntil { !sheet.isAdded }
    }

    @Test
    fun d5_editReferredByFromLandscapePanel() {
        // Adds the landscape qualifier, so editing patient details opens the landscape panel.
        RuntimeEnvironment.setQualifiers("+land")
        val detail = open("E1001")
        tap(detail.window.decorView, detail.getString(R.string.text_edit_patient_details))
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(PatientDetailActivityLandscape::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(PatientDetailActivityLandscape::class.java, intent).setup().get()
        // The first click on editButton makes the field editable; the second click below saves.
        a.findViewById<TextView>(R.id.editButton).performClick()
        a.findViewById<EditText>(R.id.referredByInput).setText("Dr. Mehta")
        a.findViewById<TextView>(R.id.editButton).performClick()
        Stub.waitUntil { EcgEchoHolder.getInstance().ecg?.referredBy == "Dr. Mehta" }
        assertEquals("Dr. Mehta", case("E1001").get("referredBy").asString)
    }

    @Test
    fun d6_stopTimerAndManualSubmit() {
        val a = open("E1004")
        Stub.waitUntil { a.findViewById<View>(R.id.stop_timer_btn).visibility == View.VISIBLE }
        a.findViewById<Button>(R.id.stop_timer_btn).performClick()
        Stub.waitUntil { case("E1004").get("caseSubmissionType").asString == "Manual Submission" }
        Stub.waitUntil { a.findViewById<View>(R.id.stop_timer_btn).visibility == View.GONE }
        // An absent timeout gives null, which the elvis turns into true, and a JSON null gives
        // isJsonNull true, so both count as cleared.
        assertTrue(case("E1004").get("caseSubmissionTimeout")?.isJsonNull ?: true)

        assertEquals(a.getString(R.string.text_pending_submission), text(a, R.id.ecgStatusTV))
        a.findViewById<Button>(R.id.mark_manually_btn).performClick()
        Stub.waitUntil { text(a, R.id.ecgStatusTV) == a.getString(R.string.text_pending_diagnosing) }
        assertEquals(0, case("E1004").get("pendingUpload").asInt)
    }

    @Test
    fun d7_patientApiRetryAndStatus() {
        // The failed lookup left the case without a patient name.
        val a = open("E1005") { it.erroredStatus != null }
        assertEquals(a.getString(R.string.text_api_failure), text(a, R.id.check_retry_status))

        // West of UTC too, the last try shows on the day the server gives.
        val zone = TimeZone.getDefault()
        // A zone behind UTC checks that the dialog keeps the server's day for the last try and
        // does not shift it to the local one.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            a.findViewById<Button>(R.id.check_retry_status).performClick()
            Stub.waitUntil { ShadowDialog.getLatestDialog() is RetryDialog }
            val status = ShadowDialog.getLatestDialog()
            assertEquals("Hospital system timed out", status.findViewById<TextView>(R.id.cause).text.toString())
            assertTrue(status.findViewById<TextView>(R.id.response_error_details).text.contains("timeout"))
            // The first 10 characters of the stored ISO timestamp are its yyyy-MM-dd date, the day
            // the dialog must show.
            val day = LocalDate.parse(case("E1005").get("_apiLastTry").asString.take(10))
            assertEquals(day.format(DateTimeFormatter.ofPattern("dd MMM yyyy")), status.findViewById<TextView>(R.id.retry_api_date).text.toString())
            // The dialog is dismissed so it does not stay open over the retry below.
            status.dismiss()
        } finally {
            // Restored in finally so a failing assertion cannot leave the New York zone set for
            // later tests.
            TimeZone.setDefault(zone)
        }

        a.findViewById<Button>(R.id.button_retry_api).performClick()
        Stub.waitUntil { text(a, R.id.patientNameValueTV) == "Ravi Kumar" }
        assertEquals("SUCCESS", case("E1005").get("erroredStatus").asString)
    }
}
