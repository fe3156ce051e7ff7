package jobs

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageAnalysis
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.belravex.BelravexManager
import app.databinding.PatientDetailsActivityBinding
import app.lead.selection.LayoutTypeAdapter
import app.lead.selection.LayoutTypeListener
import app.lead.selection.NotchFilterAdapter
import app.lead.selection.OnNotchChangedListener
import app.lead.selection.SingleLeadNameAdapter
import app.lead.selection.SingleLeadNameListener
import app.prefs.SessionPrefs
import app.telvodex.EcgUploadCache
import app.prefs2.PrintPreferences
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.FormErrors
import com.norvatra.clinics.doctor.service.ECGUploadService
import com.norvatra.clinics.doctor.ui.codeScanner.CodeScannerActivity
import com.norvatra.clinics.doctor.ui.patientDetail.PatientDetailsActivity
import com.norvatra.vcardiasdk.ui.MainNavigationActivity
import com.norvatra.vcardiasdk.usb.UsbReader
import ecg.layout.EcgPrintData
import ecg.layout.Lead
import ecg.layout.NotchFilter
import ecg.layout.PrintLayout
import ecg.layout.TypeKey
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbManager
import stubs.api.ClinicApiStub
import stubs.camera.CameraFrame
import stubs.usb.EcgBoxStandIn
import testsupport.Stub
import java.util.concurrent.Executor
import org.robolectric.android.controller.ActivityController

/** Keeps the analyzer the scanner sets, so the camera stand-in can hand it a frame. */
@Implements(ImageAnalysis::class)
class CapturingImageAnalysis {
    /**
     * Takes the place of the real setAnalyzer: the analyzer is not run, only stored with its
     * executor.
     */
    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        last = executor to analyzer
    }

    companion object {
        /**
         * Static so the test can read what the scanner set; setUp resets it, so non-null means
         * this test's scanner has set its analyzer.
         */
        var last: Pair<Executor, ImageAnalysis.Analyzer>? = null
    }
}

/**
 * instrumentedPackages lets Robolectric apply the shadow to androidx.camera.core, which it does
 * not instrument by default.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CapturingImageAnalysis::class], instrumentedPackages = ["androidx.camera.core"])
class PatientFormJobsTest {
    private lateinit var stub: ClinicApiStub
    /**
     * A getter, so every use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        stub = Stub.fresh()
        // Every test starts with a signed-in doctor on the new stub.
        signInDoctor(stub)
        CapturingImageAnalysis.last = null
        // Robolectric's keyguard shadow calls the dismiss callback when unlocked, and the app passes none.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike LoginScreens.rows this does not idle, and it always lays out 4000 pixels high;
     * callers idle themselves.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun formController(): ActivityController<PatientDetailsActivity> {
        // Every form is opened with this startSource value.
        val intent = Intent(app, PatientDetailsActivity::class.java).putExtra("startSource", "ecg_list_button")
        return Robolectric.buildActivity(PatientDetailsActivity::class.java, intent).setup()
    }

    private fun openForm(): PatientDetailsActivity = formController().get()

    /** Types patient P-55, 30, male, with [name], and lets the form rebind. */
    private fun fill(b: PatientDetailsActivityBinding, name: String) {
        // The binding's fields are used as the code fills them: phoneEditText takes the id,
        // firstNameEditText the age and emailEditText the name.
        b.phoneEditText.setText("P-55")
        b.firstNameEditText.setText("30")
        b.maleRadioButton.performClick()
        b.emailEditText.setText(name)
        idle()
        // idle lets the text watchers post their changes; executePendingBindings then applies them
        // at once, so bound state such as save can be read.
        b.executePendingBindings()
    }

    @Test
    fun f1_orderLookupFillsTheForm() {
        // Turns on orders for this customer, so the form loads the stub's orders into
        // ordersRecyclerView.
        SessionPrefs.putBoolean("isOrderCreationCustomer", true)
        val form = openForm()
        val b = form.getBinding()!!
        // The clinic had take-ECG off: the form turns it on.
        Stub.waitUntil { stub.state().clinics.getValue("101").get("isTakeECGEnabled").asBoolean }
        // The orders of the stand-in; typing part of an id filters them, and one is picked.
        Stub.waitUntil { (b.ordersRecyclerView.adapter?.itemCount ?: 0) > 0 }
        // Part of an id; the wait below expects it to match exactly one order.
        b.phoneEditText.setText("77")
        Stub.waitUntil { b.ordersRecyclerView.adapter!!.itemCount == 1 }
        // single() fails unless the filter left exactly one row.
        rows(b.ordersRecyclerView).single().performClick()
        idle()
        b.executePendingBindings()
        // Picking the order fills the id and name fields from it.
        assertEquals("EXT-77", b.phoneEditText.text.toString())
        assertEquals("Ravi Kumar", b.emailEditText.text.toString())
    }

    /** F1 and F6: the typed form, a capture from the box, finish: the saved case, its screen, and its refused upload. */
    @Test
    fun f1_f6_typedPatientReachesTheSavedCaseAndItsScreen() {
        // Removes USB devices that earlier tests left attached.
        ShadowUsbManager.reset()
        val box = attachBox()
        val (form, capture) = takeEcg()
        val case = try {
            finishToCase(form, captureAndWaitForPreview(capture, box))
        } finally {
            // In finally, so the reader stops even when capture or finish throws.
            UsbReader.getInstance(app).stop()
        }
        // The stored capture is looked up by the case's local ECG id.
        val saved = EcgUploadCache.getCapturedEcgJson(case.getEcg()!!.localEcgId!!)
        val meta = saved.getJSONObject("meta")
        // Id, age and gender are top-level keys; name, mobile and email sit under
        // meta.PatientDetails.
        assertEquals("MRN-4490/38/F", "${saved["PatientID"]}/${saved["Age"]}/${saved["Gender"]}")
        assertEquals("Sunita R Pillai/9744556677/sunita.p@example.net",
            meta.getJSONObject("PatientDetails").run { "${get("name")}/${get("mobile")}/${get("email")}" })
        assertEquals(EcgBoxStandIn.SERIAL, meta["DeviceSerialNumber"])
        fun shown(id: Int) = case.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("MRN-4490", "Sunita R Pillai", "38 Year(s)", "FEMALE", "9744556677"),
            listOf(R.id.patientIdValueTV, R.id.patientNameValueTV, R.id.ageValueTV, R.id.genderValueTV, R.id.contactValueTV).map(::shown))

        // The upload starts, and the encoder's refusal leaves the case local, offered for a retry.
        Robolectric.buildService(ECGUploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Waits up to 30000 ms instead of the default for the failed status.
        Stub.waitUntil(30_000) { shown(R.id.uploadStatusTextView) == case.getString(R.string.text_uploading_failed) }
        assertEquals(View.VISIBLE, case.findViewById<View>(R.id.button_sync).visibility)
    }

    @Test
    fun f1_emptyOrInvalidNameKeepsSaveOffWithTheFieldError() {
        // The landscape form has a binding of its own, with its own save rule.
        for (orientation in listOf("port", "land")) {
            // Adds the orientation to the current qualifiers, so openForm inflates that
            // orientation's layout.
            RuntimeEnvironment.setQualifiers("+$orientation")
            val form = openForm()
            val b = form.getBinding()!!
            fill(b, "")
            // An empty name keeps save off.
            assertFalse(b.saveButton.isEnabled)
            b.emailEditText.setText("Ravi <x>")
            idle()
            b.executePendingBindings()
            assertFalse(b.saveButton.isEnabled)
            // Angle brackets break the name rule: save stays off and the label shows the
            // allowed-characters message.
            assertEquals(FormErrors.ALLOWED_CHARACTER_PATIENT_NAME.errorMessage, b.emailLabelTextView.text.toString())
            b.emailEditText.setText("Ravi")
            idle()
            b.executePendingBindings()
            assertTrue(b.saveButton.isEnabled)
            // A plain name clears the label and turns save on.
            assertEquals("", b.emailLabelTextView.text.toString())
        }
    }

    @Test
    fun f2_scannedQrCodeReturnsThePatientIdToTheForm() {
        // With CAMERA granted up front, the click goes straight to the scanner, as the next assert
        // expects.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val form = openForm()
        form.getBinding()!!.scanCodeButton.performClick()
        // The request is kept so its intent can build the scanner and later route the result back.
        val request = shadowOf(form).nextStartedActivityForResult
        assertEquals(CodeScannerActivity::class.java.name, request.intent.component!!.className)

        val scanner = Robolectric.buildActivity(CodeScannerActivity::class.java, request.intent).setup().get()
        // The analyzer appears only once the scanner has bound its camera use case.
        Stub.waitUntil { CapturingImageAnalysis.last != null }
        // The camera stand-in hands the analyzer one frame showing a QR code of a patient id.
        val matrix = QRCodeWriter().encode("P-7788", BarcodeFormat.QR_CODE, 240, 240)
        // Grayscale in row order: byte i is module (i % 240, i / 240), set modules 0 and others
        // 255; for example i = 241 reads module (1, 1).
        val luminance = ByteArray(240 * 240) { i -> if (matrix.get(i % 240, i / 240)) 0 else 255.toByte() }
        val frame = CameraFrame(luminance, 240, 240)
        val (executor, analyzer) = CapturingImageAnalysis.last!!
        frame.deliverTo(executor, analyzer)
        // The scanner finishes itself once a code is decoded.
        Stub.waitUntil { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        val result = shadowOf(scanner).resultIntent
        assertEquals("P-7788", result.getStringExtra("ScannedCode"))
        // The analyzer also closed the frame it read.
        assertTrue(frame.isClosed)

        // Robolectric does not pass results between activities, so the scanner's result is handed
        // to the form by hand.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
        assertEquals("P-7788", form.getBinding()!!.phoneEditText.text.toString())
    }

    @Test
    fun f7_layoutLeadAndNotchChoicesAreStoredAndReadBack() {
        val prefs = app.getSharedPreferences("userData", Context.MODE_PRIVATE)
        // PrintPreferences is pointed at the userData file, so the reopen below reads what the
        // adapters wrote.
        PrintPreferences.prefs = prefs
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each call sets a new RecyclerView as the host's content, replacing the last; idle lets
        // the submitted list reach the adapter before rows() lays it out.
        fun <T> show(adapter: ListAdapter<T, *>, items: List<T>): RecyclerView {
            val rv = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
            rv.adapter = adapter
            host.setContentView(rv)
            adapter.submitList(items)
            idle()
            return rv
        }
        fun label(row: View): TextView =
            if (row is TextView) row else (row as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<TextView>().first() }

        // Layout type 6x2 for the standard print; the settings screen stores what the adapter reports.
        val layouts = PrintLayout.values().map { TypeKey.ShapeTypeKey(it) }
        // Starts on the first layout; the listener stores the chosen layout's name as the standard
        // print layout.
        val layoutAdapter = LayoutTypeAdapter(layouts[0], object : LayoutTypeListener {
            override fun onLayoutTypeSelected(layoutType: TypeKey) =
                PrintPreferences.setStandardPrintLayoutType((layoutType as TypeKey.ShapeTypeKey).type.name)
        })
        // Indexing rows by ordinal works because the list is values() in declared order and every
        // row fits in 4000 pixels.
        label(rows(show(layoutAdapter, layouts))[PrintLayout.T6X2.ordinal]).performClick()

        // The long lead: aVF.
        val leadAdapter = SingleLeadNameAdapter(Lead.II, object : SingleLeadNameListener {
            override fun onLeadSelected(lead: Lead) = PrintPreferences.setStandardPrintLongLead(lead)
        }, null, false)
        label(rows(show(leadAdapter, Lead.values().toList()))[Lead.AVF.ordinal]).performClick()

        // The notch filter: 60 Hz (the adapter stores it itself).
        var notchChanged = false
        val notchAdapter = NotchFilterAdapter(NotchFilter.FIXED_50, object : OnNotchChangedListener {
            override fun onNotchChanged() { notchChanged = true }
        })
        // This listener only records the change; the adapter stores the notch filter itself.
        label(rows(show(notchAdapter, NotchFilter.values().toList()))[NotchFilter.FIXED_60.ordinal]).performClick()
        assertTrue(notchChanged)

        // A restart: the preferences are opened again from the file.
        PrintPreferences.prefs = null
        // Setting prefs to null and reopening the file checks that the choices come back from what
        // was stored.
        PrintPreferences.prefs = app.getSharedPreferences("userData", Context.MODE_PRIVATE)
        assertEquals("T6X2", PrintPreferences.getStandardPrintLayoutType())
        assertEquals(Lead.AVF, PrintPreferences.getStandardPrintLongLead())
        // The stored notch value is its values() index plus one; for example, if FIXED_60 were at
        // index 1 it would read back as 2.
        assertEquals(NotchFilter.values().indexOf(NotchFilter.FIXED_60) + 1, PrintPreferences.getNotchFilter())
    }

    @Test
    fun f6_cannotSaveDialogStillTakesAnotherEcgAfterTheScreenIsRecreated() {
        // The controller is kept so the activity can be recreated later.
        val controller = formController()
        val b = controller.get().getBinding()!!
        fill(b, "Ravi")
        // Save opens MainNavigationActivity to take the ECG.
        b.saveButton.performClick()
        idle()
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // The capture comes back too short to keep.
        BelravexManager.ecgState(EcgPrintData().apply { json = """{"CapturedBufferSize":3000}""" })
        idle()
        // Recreating the activity checks that the dialog survives and is found again by its tag.
        controller.recreate()
        val form = controller.get()
        val dialog = form.supportFragmentManager.findFragmentByTag("ECG cannot be uploaded dialog") as DialogFragment
        val root = dialog.requireView()
        assertEquals(form.getString(R.string.ecg_cant_be_saved_warning_title), root.findViewById<TextView>(R.id.tv_header).text.toString())
        val takeEcg = root.findViewById<TextView>(R.id.button_positive)
        assertEquals(form.getString(R.string.take_ecg), takeEcg.text.toString())
        // Take ECG on the restored dialog must still start MainNavigationActivity from the new
        // activity.
        takeEcg.performClick()
        idle()
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }
}
