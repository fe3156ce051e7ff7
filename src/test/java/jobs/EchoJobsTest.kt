/*
 * Robolectric tests that drive the echo case screens against the in-memory ClinicApiStub and check
 * both what the screens show and what ends up in the stub's state. setUp gives every test a fresh
 * stub and a signed-in doctor. Some tests then seed or strip fields on a case before opening it.
 * openEcho builds the details screen for a case id and waits until the case has loaded. rows
 * forces a RecyclerView to lay out its children, and texts gathers the strings inside them, so
 * list content can be asserted as plain text.
 */
package jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.dialog2.ReferredByDialog
import echo.media.ImageMediaFragment
import echo.media.VideoMediaFragment
import app.receiver.EchoAttachmentProgressReceiver
import com.google.gson.JsonParser
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.service.EchoAttachmentUploadService
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity
import com.norvatra.clinics.doctor.ui.echo.submitDiagnosis.EchoSubmitDiagnosisActivity
import com.norvatra.clinics.doctor.ui.echoGallery.MediaGalleryActivity
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ClinicApiStub
import testsupport.Stub
import java.io.File
import java.io.ByteArrayOutputStream
import android.graphics.Bitmap
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class EchoJobsTest {
    /**
     * Replaced in every setUp; tests read and edit its cases and attachments maps directly to seed
     * data and to check what the screens sent.
     */
    private lateinit var stub: ClinicApiStub
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The fresh stub must exist before signInDoctor, which is handed it.
        stub = Stub.fresh()
        signInDoctor(stub)
    }

    /**
     * Runs the tasks queued on the paused main looper, for clicks and page changes whose work is
     * posted rather than run inline.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The case id goes under "KEY_ECHO", and setup() runs the full create-start-resume lifecycle.
     * The wait on a non-empty tvPatientName keeps every later assertion from running against an
     * unloaded screen.
     */
    private fun openEcho(id: String): EchoDetailsActivity {
        val intent = Intent(app, EchoDetailsActivity::class.java).putExtra("KEY_ECHO", id)
        val activity = Robolectric.buildActivity(EchoDetailsActivity::class.java, intent).setup().get()
        Stub.waitUntil { activity.findViewById<TextView>(R.id.tvPatientName).text.isNotEmpty() }
        return activity
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * A RecyclerView has no child views until it is measured and laid out. It is given exactly
     * 1080 wide and at most 4000 high, so only the rows that fit in that height are returned, in
     * adapter order.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Walks the tree depth-first and returns the text of each TextView in child order. A TextView
     * ends the walk for its branch, and other leaf views add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun g1_echoDetailsShowPatientVitalsMeasurementsAndObservations() {
        // Vitals and meta are added to case H2002 before the screen opens, so the first load
        // already carries them.
        stub.state().cases.getValue("H2002").apply {
            add("vitals", JsonParser.parseString("""{"pulse":"70","bp":"118/76","rr":"15","oxygen":"99"}"""))
            add("meta", JsonParser.parseString("""{"measurements":{"LV":[{"name":"EF","value":"60","units":"%"}]},
                "observations":{"lv":{"name":"Left ventricle","options":[{"statement":"Normal size"}]}}}"""))
        }
        val activity = openEcho("H2002")

        assertEquals("Sunita Iyer", activity.view<TextView>(R.id.tvPatientName).text.toString())
        assertEquals("(P-2002)", activity.view<TextView>(R.id.tvPatientId).text.toString())
        assertEquals(activity.getString(R.string.text_diagnosed), activity.view<TextView>(R.id.tvStatus).text.toString())
        // The impression block is expected to be visible for this diagnosed case.
        assertEquals(View.VISIBLE, activity.view<View>(R.id.layoutImpression).visibility)
        // Vitals tab: patient and the vitals strip of four cards.
        Stub.waitUntil { activity.view<TextView>(R.id.patientNameTV).text.toString() == "Sunita Iyer" }
        assertEquals("P-2002", activity.view<TextView>(R.id.patientIdTv).text.toString())
        // Four cards, one for each of the four vitals keys seeded above.
        assertEquals(4, activity.view<RecyclerView>(R.id.vitalsRV).adapter!!.itemCount)
        // Measurements tab: the section heading and its row.
        val measurements = rows(activity.view(R.id.measurementList)).flatMap { texts(it) }
        // The heading "LV", the name "EF" and the value joined to its units as "60 %" must all
        // appear as separate texts.
        assertTrue(measurements.toString(), measurements.containsAll(listOf("LV", "EF", "60 %")))
        // Observations tab, opened by its tab.
        activity.view<ViewPager>(R.id.viewPager).currentItem = 2
        idle()
        Stub.waitUntil { activity.findViewById<RecyclerView>(R.id.observationList)?.adapter != null }
        val observations = rows(activity.view(R.id.observationList)).flatMap { texts(it) }
        assertTrue(observations.toString(), observations.contains("Left ventricle"))
        // Checked with contains because the statement may be shown inside longer text.
        assertTrue(observations.toString(), observations.any { it.contains("Normal size") })
    }

    @Test
    fun g2_mediaGalleryPagesThroughImagesAndVideo() {
        val details = openEcho("H2001")
        Stub.waitUntil { details.view<TextView>(R.id.tvMediaCount).text.isNotEmpty() }
        // The stub's case H2001 carries two images and one video.
        assertEquals("2 images, 1 videos", details.view<TextView>(R.id.tvMediaCount).text.toString())
        details.view<View>(R.id.btnGallery).performClick()
        // Robolectric records the intent instead of launching, so the gallery is built by hand
        // from that same intent.
        val opened = shadowOf(details).nextStartedActivity
        assertEquals(MediaGalleryActivity::class.java.name, opened.component!!.className)

        val gallery = Robolectric.buildActivity(MediaGalleryActivity::class.java, opened).setup().get()
        assertEquals("apical4.png", gallery.view<TextView>(R.id.mediaFileName).text.toString())
        // The image page shows the downloaded picture.
        Stub.waitUntil { gallery.view<ImageView>(R.id.mediaImage).drawable != null }
        assertEquals(View.VISIBLE, gallery.view<View>(R.id.mediaImage).visibility)

        // The third thumbnail is the video: the player takes over.
        val thumbnails = rows(gallery.view(R.id.mediaThumbnails))
        // All three media items fit in the forced layout; index 2 is the video.
        assertEquals(3, thumbnails.size)
        thumbnails[2].performClick()
        idle()
        assertEquals("loop1.mp4", gallery.view<TextView>(R.id.mediaFileName).text.toString())
        assertEquals(View.VISIBLE, gallery.view<View>(R.id.mediaPlayerView).visibility)
        // The image is hidden as INVISIBLE, not GONE, when the player is shown.
        assertEquals(View.INVISIBLE, gallery.view<View>(R.id.mediaImage).visibility)
        val player = gallery.view<PlayerView>(R.id.mediaPlayerView).player!!
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().contains("loop1.mp4"))
    }

    @Test
    fun g2_mediaPagesKeepTheirMediaWhenTheScreenIsRecreated() {
        // Built through a controller rather than openEcho so recreate() can be called on it.
        val intent = Intent(app, EchoDetailsActivity::class.java).putExtra("KEY_ECHO", "H2001")
        val controller = Robolectric.buildActivity(EchoDetailsActivity::class.java, intent).setup()
        Stub.waitUntil { controller.get().view<TextView>(R.id.tvMediaCount).text.isNotEmpty() }
        // Jumping to page 2 without smooth scrolling makes the pager create the video page before
        // recreation, which the next wait confirms.
        controller.get().view<ViewPager2>(R.id.mediaPager).setCurrentItem(2, false)
        Stub.waitUntil { controller.get().supportFragmentManager.fragments.any { it is VideoMediaFragment } }
        // Destroys and rebuilds the activity; the fragment manager restores the pages, and the
        // checks below require them to load their media again.
        controller.recreate()
        val pages = controller.get().supportFragmentManager.fragments
        val image = pages.filterIsInstance<ImageMediaFragment>().first().requireView() as ImageView
        Stub.waitUntil { image.drawable != null }
        // single() fails if the restored manager holds no video page or more than one.
        val video = pages.filterIsInstance<VideoMediaFragment>().single()
        val player = video.requireView().findViewById<PlayerView>(R.id.mediaPlayerView).player!!
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().contains("loop1.mp4"))
    }

    @Test
    fun g2_playOnACaseWithNoMediaLeavesTheScreenAsItIs() {
        // With "_media" gone the case has no media, so the play button must neither hide itself
        // nor start any screen.
        stub.state().cases.getValue("H2001").remove("_media")
        val details = openEcho("H2001")
        idle()
        details.view<View>(R.id.btnPlay).performClick()
        idle()
        assertEquals(View.VISIBLE, details.view<View>(R.id.btnPlay).visibility)
        assertNull(shadowOf(details).nextStartedActivity)
    }

    /**
     * Native graphics mode lets the test encode a real JPEG and lets the screen decode it for its
     * tile.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked image is decoded for its tile
    fun g3_addJpegAttachmentUploadsListsAndDeletes() {
        val activity = openEcho("H2001")
        Stub.waitUntil { activity.findViewById<View>(R.id.uploadsRV) != null }
        // A JPEG picked through the document picker.
        val bytes = ByteArrayOutputStream().also { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val jpeg = File(app.cacheDir, "scan.jpg").apply { writeBytes(bytes) }
        activity.view<View>(R.id.imgPdf).performClick()
        // The document picker is only recorded, so receiveResult hands back RESULT_OK with the
        // file's URI as the picker would.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
        idle()

        // Robolectric records a started service without running it, so the service is built from
        // that intent and onStartCommand is called by hand with start id 1.
        val started = shadowOf(app).nextStartedService
        assertEquals(EchoAttachmentUploadService::class.java.name, started.component!!.className)
        assertEquals("H2001", started.getStringExtra("echoId"))
        val service = Robolectric.buildService(EchoAttachmentUploadService::class.java, started).create().get()
        service.onStartCommand(started, 0, 1)

        // Given a longer limit of 20000, since the upload runs off the main thread.
        Stub.waitUntil(20000) { stub.state().attachments["H2001"]?.containsKey("scan.jpg") == true }
        assertArrayEquals(bytes, stub.state().attachments.getValue("H2001").getValue("scan.jpg"))
        Stub.waitUntil {
            shadowOf(app).broadcastIntents.any { it.action == "KEY_ECHO_ATTACHMENT_PROGRESS" && it.getIntExtra("progress", 0) == 100 }
        }
        val progress = shadowOf(app).broadcastIntents.filter { it.action == "KEY_ECHO_ATTACHMENT_PROGRESS" }.map { it.getIntExtra("progress", 0) }
        // The progress broadcasts must be exactly 5, 15, 85 and 100 in that order; a missing or
        // extra step fails.
        assertEquals(listOf(5, 15, 85, 100), progress)
        // On a device the screen's receiver gets the screen as its context; Robolectric hands it
        // the base context, so the broadcasts are handed to the app's receiver as the device would.
        shadowOf(app).broadcastIntents.filter { it.action == "KEY_ECHO_ATTACHMENT_PROGRESS" }
            .forEach { EchoAttachmentProgressReceiver().onReceive(activity, it) }
        // The list is fetched again and shows the stored attachment (then the add tile).
        val list = activity.view<RecyclerView>(R.id.uploadsRV)
        // Two items are the stored attachment and the add tile, and the first row must show its
        // file icon.
        Stub.waitUntil { list.adapter!!.itemCount == 2 && rows(list).first().findViewById<View>(R.id.fileIcon).visibility == View.VISIBLE }

        // Deleting it from its preview.
        rows(list).first().findViewById<View>(R.id.fileIcon).performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertNotNull(preview)
        preview.findViewById<View>(R.id.removeAttachmentButton).performClick()
        Stub.waitUntil { stub.state().attachments.getValue("H2001").isEmpty() && list.adapter!!.itemCount == 1 }
    }

    @Test
    fun g4_submitDiagnosisSubmitsTheCase() {
        val details = openEcho("H2001")
        details.view<View>(R.id.tvSubmitDiagnosis).performClick()
        // The submit button opens EchoSubmitDiagnosisActivity, which is then built from the
        // recorded intent.
        val opened = shadowOf(details).nextStartedActivity
        assertEquals(EchoSubmitDiagnosisActivity::class.java.name, opened.component!!.className)

        val submit = Robolectric.buildActivity(EchoSubmitDiagnosisActivity::class.java, opened).setup().get()
        // Waiting for the patient name makes sure the case has loaded before submitting.
        Stub.waitUntil { submit.view<TextView>(R.id.submitPatientName).text.toString() == "Vinay Gupta" }
        submit.view<View>(R.id.submitDiagnosisButton).performClick()
        // The first click opens a confirming dialog, and its submit button sends the case.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.submitButton).performClick()
        // After the screen finishes, the stub case must show pendingUpload 0 and a sentToAtlasAt
        // field.
        Stub.waitUntil { submit.isFinishing }
        val case = stub.state().cases.getValue("H2001")
        assertEquals(0, case.get("pendingUpload").asInt)
        assertTrue(case.has("sentToAtlasAt"))
    }

    @Test
    fun g5_editReferralUpdatesTheCase() {
        val activity = openEcho("H2001")
        Stub.waitUntil { activity.view<TextView>(R.id.patientNameTV).text.toString() == "Vinay Gupta" }
        activity.view<View>(R.id.editReferredByTV).performClick()
        idle()
        // The sheet is looked for in the activity's fragments and in each one's child fragments,
        // and single() demands exactly one.
        val sheet = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<ReferredByDialog>().single()
        val dialog = sheet.dialog!!
        dialog.findViewById<EditText>(R.id.doctorNameTV).setText("Dr. Mehra")
        dialog.findViewById<View>(R.id.nextBtn).performClick()
        // The new name must reach both the stub and the screen's referredByET field.
        Stub.waitUntil { stub.state().cases.getValue("H2001").get("referredBy")?.asString == "Dr. Mehra" }
        Stub.waitUntil { activity.view<EditText>(R.id.referredByET).text.toString() == "Dr. Mehra" }
    }

    @Test
    fun g5_editReferralAfterTheScreenIsRecreated() {
        // Seeds a referral so the restored sheet's prefilled field can be checked.
        stub.state().cases.getValue("H2001").addProperty("referredBy", "Dr. Shah")
        val intent = Intent(app, EchoDetailsActivity::class.java).putExtra("KEY_ECHO", "H2001")
        val controller = Robolectric.buildActivity(EchoDetailsActivity::class.java, intent).setup()
        Stub.waitUntil { controller.get().view<TextView>(R.id.patientNameTV).text.toString() == "Vinay Gupta" }
        controller.get().view<View>(R.id.editReferredByTV).performClick()
        idle()
        // Recreates while the sheet is open. Afterwards it must be restored directly in the
        // activity's fragment manager, still prefilled with "Dr. Shah", and still able to save.
        controller.recreate()
        val activity = controller.get()
        Stub.waitUntil { activity.view<TextView>(R.id.patientNameTV).text.toString() == "Vinay Gupta" }
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ReferredByDialog>().single()
        val dialog = sheet.dialog!!
        assertEquals("Dr. Shah", dialog.findViewById<EditText>(R.id.doctorNameTV).text.toString())
        dialog.findViewById<EditText>(R.id.doctorNameTV).setText("Dr. Mehra")
        dialog.findViewById<View>(R.id.nextBtn).performClick()
        Stub.waitUntil { stub.state().cases.getValue("H2001").get("referredBy")?.asString == "Dr. Mehra" }
        Stub.waitUntil { activity.view<EditText>(R.id.referredByET).text.toString() == "Dr. Mehra" }
    }
}
