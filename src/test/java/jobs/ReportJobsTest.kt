/*
 * Exercises report viewing, report sharing, and forwarding of reports to a partner app chosen on
 * the device, against a fresh API stub with a signed-in doctor. Report pushes reach the download
 * service through JobIntentService. The shadow scheduler collects each enqueued job and intent,
 * and runEnqueuedWork later calls the service's onHandleWork on them, in place of the system.
 * Partner delivery is checked against the broadcasts Robolectric records for the partner
 * receiver's component, reading the content URI and extras from the first clip item. setUp resets
 * the enqueued list and FileProvider's cached roots before each test, because both outlive a
 * single test in the same process.
 */
package jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.norvatra.clinics.doctor.ui.profile.MyProfileActivity
import androidx.recyclerview.widget.RecyclerView
import app.ecg3.EcgReportDialogFragment
import app.installedapps.InstalledAppModel
import app.installedapps.ScanListener
import app.prefs.SessionPrefs
import app.support.SampleReportSender
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.RemoteMessage
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.ViewReportActivity
import com.norvatra.clinics.doctor.bean.BroadcastMetaDetails
import com.norvatra.clinics.doctor.bean.BroadcastReportSettings
import com.norvatra.clinics.doctor.bean.ShareReportAppInfo
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.service.FcmMessagingService
import com.norvatra.clinics.doctor.service.ReportDownloadJobService
import com.norvatra.clinics.doctor.ui.EcgReportActivity
import com.norvatra.clinics.doctor.ui.bottomsheet.InstalledAppsListBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import stubs.api.ClinicApiStub
import testsupport.Stub
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Plays the system's job scheduler for JobIntentService: keeps the work the app enqueues, so the
 * test can hand it to the service as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler {
    /**
     * Replaces JobSchedulerImpl.enqueue. The work is kept rather than scheduled, and success is
     * returned so the caller treats it as queued.
     */
    @Implementation
    fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        enqueued.add(job to work.intent)
        return JobScheduler.RESULT_SUCCESS
    }

    companion object {
        /**
         * Lives in the companion, so it is shared process-wide and survives between tests. setUp
         * clears it for that reason.
         */
        val enqueued = mutableListOf<Pair<JobInfo, Intent>>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class ReportJobsTest {
    private lateinit var stub: ClinicApiStub
    private lateinit var user: UserBean
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val files get() = stub.baseUrl().removeSuffix("api/v2/") + "files/"

    @Before
    fun setUp() {
        stub = Stub.fresh()
        // The saved user's mobile and centerId are reused when building the partner settings.
        user = signInDoctor(stub)
        WorkKeepingJobScheduler.enqueued.clear()
        // FileProvider keeps the roots of the first test's files dir: forget them, as a fresh process would.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Picasso batches its results on its own looper for 200 ms of the (paused) clock: the clock moves on while waiting. */
    private fun waitForPicasso(cond: () -> Boolean) =
        Stub.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }

    /** Broadcast settings naming the partner app, sharing on or off. */
    private fun partnerSettings(on: Boolean) {
        // Replaces the stored share settings with a single entry. The first value is the on flag,
        // 1 or 0, and the doctor's mobile and centerId tie the entry to this doctor and clinic.
        SessionPrefs.setShareReportAppInfo(ShareReportAppInfo(listOf(BroadcastReportSettings(
            if (on) 1 else 0, "com.partner.app", "com.partner.app.ShareReportBroadcastReceiver",
            "com.partner.app.ACTION_SHARE_REPORT", user.mobile, user.centerId))))
    }

    /** Runs the enqueued report work in ReportDownloadJobService, as the scheduler would. */
    private fun runEnqueuedWork() {
        // A single created service instance handles every kept item.
        val service = Robolectric.buildService(ReportDownloadJobService::class.java).create().get()
        // onHandleWork is protected, so it is fetched by reflection and made accessible, then
        // called directly on the test thread.
        val onHandleWork = ReportDownloadJobService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        // Iterates a copy, so work enqueued while the loop runs is not run in this pass.
        for ((job, work) in WorkKeepingJobScheduler.enqueued.toList()) {
            // Each kept job must name the download service, or the test fails before that job's
            // work runs.
            assertEquals(ReportDownloadJobService::class.java.name, job.service.className)
            onHandleWork.invoke(service, work)
        }
    }

    /**
     * Only broadcasts addressed explicitly to the partner receiver's component count. Other
     * broadcasts the app sends are ignored.
     */
    private fun partnerBroadcasts() = shadowOf(app).broadcastIntents
        .filter { it.component == ComponentName("com.partner.app", "com.partner.app.ShareReportBroadcastReceiver") }

    @Test
    fun d8_viewReportThenZoom() {
        // A plain AppCompatActivity used only for its fragment manager.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val reportUrl = files + "report/E1001?resType=png"
        val dialog = EcgReportDialogFragment().newInstance("E1001", reportUrl, null)
        dialog.show(host.supportFragmentManager, "report")
        idle()
        // The AI risk assessment button is disabled for this report.
        assertTrue(!dialog.requireView().findViewById<Button>(R.id.button_ai_risk_assessment).isEnabled)
        dialog.requireView().findViewById<Button>(R.id.button_ecg_interpretation).performClick()
        idle()

        val opened = shadowOf(host).nextStartedActivity
        assertEquals(ViewReportActivity::class.java.name, opened.component!!.className)
        val viewer = Robolectric.buildActivity(ViewReportActivity::class.java, opened).setup().get()
        // The print button turning visible is taken as the image having loaded. The next lines
        // check that the image has a drawable and the spinner is gone.
        waitForPicasso { viewer.findViewById<View>(R.id.printReportButton).visibility == View.VISIBLE }
        assertNotNull(viewer.findViewById<android.widget.ImageView>(R.id.reportImage).drawable)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.progressBar).visibility)

        // Zoom: the saved image file of the case.
        val image = File(app.filesDir, "E1001.png")
        // The case image is downloaded from the stub into filesDir, because the zoom screen is
        // given a local file path rather than a URL.
        URL(files + "ecg/E1001.png").openStream().use { input -> image.outputStream().use { input.copyTo(it) } }
        val zoom = Robolectric.buildActivity(EcgReportActivity::class.java,
            Intent(app, EcgReportActivity::class.java).putExtra("KEY_IMAGE_URL", image.absolutePath)).setup().get()
        waitForPicasso { zoom.findViewById<View>(R.id.reportProgressBar).visibility == View.GONE }

        // With no path it says it cannot show the image and closes.
        val missing = Robolectric.buildActivity(EcgReportActivity::class.java).setup().get()
        idle()
        // With no image path, the screen stays open until the clock moves, then finishes within
        // three seconds.
        assertEquals(false, missing.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(missing.isFinishing)
    }

    @Test
    fun d9_shareReportCallAndEmail() {
        // Gives the case a patient email so the mail button has an address to use.
        stub.state().cases["E1001"]!!.addProperty("patientEmail", "suresh@example.com")
        val intent = Intent(app, com.norvatra.clinics.doctor.ui.EcgDetailActivity::class.java).putExtra("fromLocal", false)
            .putExtra("KEY_ECG_BUNDLE", Bundle().apply { putParcelable("KEY_ECG", com.norvatra.clinics.doctor.bean.Ecg(null).also { it.ecgid = "E1001" }) })
        // The Ecg passed carries only its id. The wait below ends once the detail screen holds a
        // reportUrl for it.
        val detail = Robolectric.buildActivity(com.norvatra.clinics.doctor.ui.EcgDetailActivity::class.java, intent).setup().get()
        Stub.waitUntil { detail.getEcg()?.reportUrl != null }

        // Share: the chosen report is downloaded and offered as a content URI.
        detail.findViewById<Button>(R.id.button_share).performClick()
        idle()
        // The share dialog is found by its fragment tag.
        val share = detail.supportFragmentManager.findFragmentByTag("Share ECG") as DialogFragment
        share.requireView().findViewById<Button>(R.id.button_share_signed_report).performClick()
        var chooser: Intent? = null
        // Polls because the report is downloaded before the chooser starts, and keeps the first
        // started activity it sees.
        Stub.waitUntil { shadowOf(detail).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The report is handed over as a content URI rather than a file path, named with the case
        // id followed by _report.pdf.
        assertEquals("content", uri.scheme)
        assertEquals("E1001_report.pdf", uri.lastPathSegment)
        // Dismissed and idled before the detail screen's call and mail buttons are clicked.
        share.dismiss()
        idle()

        // Call and email the patient.
        detail.findViewById<View>(R.id.open_call_dialer).performClick()
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial number comes from the stub's data for case E1001. The mail intent arrives
        // wrapped in a chooser, so its SENDTO intent is read from EXTRA_INTENT.
        assertEquals("tel:+919833333333", dial.data.toString())
        detail.findViewById<View>(R.id.open_mail_app).performClick()
        @Suppress("DEPRECATION")
        val mail = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:suresh@example.com", mail.data.toString())
    }

    @Test
    fun d10_j4_diagnosedCaseReportGoesToThePartnerApp() {
        partnerSettings(on = true)
        // The diagnosis push of case E1001 queues its report for the partner app.
        val push = RemoteMessage(Bundle().apply {
            // These keys mark the push as a diagnosis message for case E1001. patientId and
            // diagnosis are expected back in the partner broadcast.
            putString("origin", "NORVATRA")
            putString("notificationCategory", "ECG_DIAGNOSIS")
            putString("type", "RESTING")
            putString("ecgid", "E1001")
            putString("patientId", "P-1001")
            putString("diagnosis", "Sinus rhythm")
            putString("acquired", "2024-01-02T03:04:05.000Z")
        })
        // onMessageReceived is called directly on a created service. With sharing on, exactly one
        // job is expected to be enqueued.
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onMessageReceived(push)
        assertEquals(1, WorkKeepingJobScheduler.enqueued.size)

        // No download or broadcast happens until the kept work is run here.
        runEnqueuedWork()
        Stub.waitUntil { partnerBroadcasts().isNotEmpty() }
        // single fails unless exactly one partner broadcast went out.
        val sent = partnerBroadcasts().single()
        assertEquals("com.partner.app.ACTION_SHARE_REPORT", sent.action)
        val item = sent.clipData!!.getItemAt(0)
        assertEquals("content", item.uri.scheme)
        // The URI authority is the app's package. The diagnosis extra is the push's diagnosis, a
        // newline, then Normal ECG.
        assertEquals("com.norvatra.clinics.doctor", item.uri.authority)
        assertEquals("P-1001", item.intent.getStringExtra("uniqueId"))
        assertEquals("Sinus rhythm\nNormal ECG", item.intent.getStringExtra("diagnosis"))
        val reportFile = File(app.filesDir, "E1001_report.pdf")
        // The report is saved in filesDir under the case id and must not be empty.
        assertTrue(reportFile.length() > 0)
    }

    @Test
    fun j4_sharingOffSendsNothing() {
        partnerSettings(on = false)
        val push = RemoteMessage(Bundle().apply {
            putString("origin", "NORVATRA")
            putString("notificationCategory", "ECG_DIAGNOSIS")
            putString("type", "RESTING")
            putString("ecgid", "E1001")
        })
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onMessageReceived(push)
        // With sharing off, the push enqueues nothing, so even after idling no partner broadcast
        // appears.
        assertEquals(0, WorkKeepingJobScheduler.enqueued.size)
        idle()
        assertTrue(partnerBroadcasts().isEmpty())
    }

    @Test
    fun j2_pickAnInstalledApp() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val partner = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.partner.app"
                name = "com.partner.app.MainActivity"
                applicationInfo = ApplicationInfo().apply { packageName = "com.partner.app"; nonLocalizedLabel = "Partner" }
            }
        }
        // Robolectric's package manager lists only the apps registered with it. This entry makes
        // the partner a labelled launcher app.
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, partner)

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: InstalledAppModel? = null
        val sheet = InstalledAppsListBottomSheetFragment()
        // The listener receives the picked app.
        sheet.listener = ScanListener { picked = it }
        sheet.show(host.supportFragmentManager, "apps")
        idle()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_installed_apps)
        // The list is measured and laid out by hand so the RecyclerView binds rows and
        // findViewHolderForAdapterPosition can return one.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val names = (0 until list.adapter!!.itemCount).map { (list.adapter as app.installedapps.InstalledAppAdapter).currentList[it].packageName }
        // The listed package names serve as the failure message, so a missing partner shows what
        // was listed instead.
        assertTrue(names.toString(), names.contains("com.partner.app"))

        val row = list.findViewHolderForAdapterPosition(names.indexOf("com.partner.app"))!!.itemView
        row.performClick()
        idle()
        assertEquals("com.partner.app", picked?.packageName)
        // A pick closes the sheet: it is either being removed or already detached.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }

    @Test
    fun j3_sampleReportGoesToTheChosenApp() {
        val meta = BroadcastMetaDetails().apply {
            setPatientId("UID-42")
            setDiagnosis("Sinus Rhythm.")
            setStatus("Normal ECG")
        }
        // The broadcast is read immediately, with no waiting or idling, so the send happens within
        // this call.
        SampleReportSender(app).sendSampleReport(meta, "com.partner.app", "com.partner.app.ShareReportBroadcastReceiver",
            "com.partner.app.ACTION_SHARE_REPORT")
        val sent = partnerBroadcasts().single()
        assertEquals("com.partner.app.ACTION_SHARE_REPORT", sent.action)
        val item = sent.clipData!!.getItemAt(0)
        assertEquals("UID-42", item.intent.getStringExtra("uniqueId"))
        assertEquals("sample_report.pdf", item.uri.lastPathSegment)
        assertEquals(app.packageName, item.uri.authority)
        // The first four bytes of the saved sample must be the PDF header.
        assertEquals("%PDF", String(File(app.filesDir, "sample_report.pdf").readBytes().copyOf(4)))
    }

    @Test
    fun j1_broadcastSettingsTurnOnWithAnAppThenWarnOnTurningOff() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.partner.app"
                name = "com.partner.app.MainActivity"
                applicationInfo = ApplicationInfo().apply { packageName = "com.partner.app"; nonLocalizedLabel = "Partner" }
            }
        })
        // The profile screen opens the report-sharing settings.
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        // The settings screen opens inside the profile's nav host. After the tap, its primary
        // navigation fragment is that screen.
        val host = profile.supportFragmentManager.findFragmentById(R.id.navHostFragmentProfile) as NavHostFragment
        tap(profile.window.decorView, "Report sharing")
        val settings = host.childFragmentManager.primaryNavigationFragment!!
        val root = settings.requireView()
        // The settings load first. The loading layout turning GONE marks them ready.
        Stub.waitUntil { root.findViewById<View>(R.id.layout_fetch_notification_settings).visibility == View.GONE }

        // Choose the partner app from the installed apps.
        tap(root, "Choose app")
        val sheet = settings.parentFragmentManager.findFragmentByTag("SHOW INSTALLED APPS") as InstalledAppsListBottomSheetFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_installed_apps)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val apps = (list.adapter as app.installedapps.InstalledAppAdapter).currentList
        list.findViewHolderForAdapterPosition(apps.indexOfFirst { it.packageName == "com.partner.app" })!!.itemView.performClick()
        idle()
        assertEquals("com.partner.app", root.findViewById<android.widget.EditText>(R.id.et_package_name).text.toString())
        // The receiver and action names are derived from the chosen package rather than typed, and
        // the same derived names are the ones stored.
        assertEquals("com.partner.app.norvatra.ShareReportBroadcastReceiver",
            root.findViewById<android.widget.TextView>(R.id.tv_receiver_name).text.toString())

        // Consent, then turn sharing on: stored for this doctor and clinic.
        tap(root, app.getString(R.string.report_sharing_consent))
        tap(root, "Turn on")
        val stored = SessionPrefs.findBroadcastSettings()!!
        assertEquals(1, stored.reportSharingOn)
        assertEquals("com.partner.app", stored.packageName)
        assertEquals("com.partner.app.norvatra.ShareReportBroadcastReceiver", stored.receiverName)
        assertEquals("com.partner.app.norvatra.ACTION_SHARE_REPORT", stored.intentActionName)

        // Turning it off asks first; confirming stores it off.
        tap(root, "Turn off")
        // Turning off shows a warning dialog first. The stored flag stays 1 until Yes is tapped.
        val warning = settings.parentFragmentManager.findFragmentByTag("Show Warning") as DialogFragment
        assertEquals(1, SessionPrefs.findBroadcastSettings()!!.reportSharingOn)
        tap(warning.requireView(), "Yes")
        assertEquals(0, SessionPrefs.findBroadcastSettings()!!.reportSharingOn)
    }

    @Test
    fun j1_theTurnOffWarningStillTurnsSharingOffOnceTheProfileIsRecreated() {
        partnerSettings(on = true)
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup()
        tap(profile.get().window.decorView, "Report sharing")
        val root = LoginScreens.current(profile.get(), R.id.navHostFragmentProfile).requireView()
        Stub.waitUntil { root.findViewById<View>(R.id.layout_fetch_notification_settings).visibility == View.GONE }
        tap(root, "Turn off")
        // Recreated while the warning is showing. The restored dialog is looked up in the new nav
        // host's child fragment manager, and its Yes must still store sharing as off.
        profile.recreate()
        val warning = LoginScreens.navHost(profile.get(), R.id.navHostFragmentProfile).childFragmentManager
            .findFragmentByTag("Show Warning") as DialogFragment
        assertEquals(app.getString(R.string.are_you_sure_want_to_turn_it_off),
            warning.requireView().findViewById<android.widget.TextView>(R.id.tv_header).text.toString())
        assertEquals(1, SessionPrefs.findBroadcastSettings()!!.reportSharingOn)
        tap(warning.requireView(), "Yes")
        assertEquals(0, SessionPrefs.findBroadcastSettings()!!.reportSharingOn)
    }
}
