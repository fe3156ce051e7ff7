/*
 * Robolectric tests of the profile screen, the billing web page and its invoice download, the
 * notification preferences dialog and the contact support dialog, all against ClinicApiStub.
 * Before each test setUp resets the stub and signs a doctor in; tests then change the stub's JSON
 * state before opening a screen. Each test asserts both on what the screen shows and on what the
 * stub recorded, such as ended sessions, billing tokens and saved preferences. The top-level tap
 * and profileFromCaseList helpers are internal, so other tests in the module can use them.
 * tearDown puts back the default locale, because the language test changes it for the whole JVM.
 */
package jobs

import android.app.AlertDialog
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.clinic.ui.CentreBillingAdapter
import app.dialog.ContactSupportDialog
import app.dialog.NotificationPreferencesDialog
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.BillingPlanType
import com.norvatra.clinics.doctor.ui.billing.BillingActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.login.LoginActivity
import com.norvatra.clinics.doctor.ui.profile.MyProfileActivity
import com.norvatra.clinics.doctor.ui.profile.ProfileFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub
import java.net.URL
import java.time.Duration
import java.util.Locale

/** Taps what a user sees as [text] (a label, or an icon's description) under [root]: it must show with a size, and the view under it takes the tap. */
internal fun tap(root: View, text: String) {
    // Idles first so any pending layout and posted updates have run before views are searched.
    LoginScreens.idle()
    val shown = LoginScreens.views(root).filter { it.isShown }
    // Matches a TextView's text or any view's content description exactly, taking the first match
    // in the order LoginScreens.views returns.
    val label = shown.firstOrNull { (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text }
        ?: throw AssertionError("'$text' is not shown")
    assertTrue("'$text' has no size", label.width > 0 && label.height > 0)
    // Scrolls any scrolling parent immediately so the label is inside the visible window before
    // its position is read.
    label.requestRectangleOnScreen(Rect(0, 0, label.width, label.height), true)
    // Gives a view's top-left corner in window coordinates, so views in different parents can be
    // compared.
    fun at(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { Point(it[0], it[1]) }
    val c = at(label).apply { offset(label.width / 2, label.height / 2) }
    // Of all shown clickable views whose bounds contain the label's centre, the last one in the
    // list is clicked; this may be the label itself. With none, last() throws and the test fails.
    shown.last { v -> v.isClickable && at(v).let { c.x - it.x in 0 until v.width && c.y - it.y in 0 until v.height } }.performClick()
    LoginScreens.idle()
}

/** The profile as the case list's profile button opens it, once the list has the clinic's config. */
internal fun profileFromCaseList(): MyProfileActivity {
    val list = Robolectric.buildActivity(EcgListActivity::class.java).setup().get()
    // The profile button is pressed only after the list's view model has loaded the clinic's
    // config value.
    Stub.waitUntil { list.viewModel.getManagedByMq().value != null }
    list.findViewById<View>(R.id.imagebutton_profile).performClick()
    // Takes started intents one by one until one targets MyProfileActivity; earlier ones are
    // consumed. The sequence ends at null, so first() throws when no such intent was started.
    val started = generateSequence { shadowOf(list).nextStartedActivity }.first { it.component?.className == MyProfileActivity::class.java.name }
    // Building from the captured intent passes on whatever extras the case list gave the profile.
    return Robolectric.buildActivity(MyProfileActivity::class.java, started).setup().get()
}

/** I1-I5: the profile (MyProfileActivity as the case list starts it), billing, preferences, support. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: ClinicApiStub
    /**
     * The session token from sign-in; the logout test looks the session up by it in the stub.
     */
    private lateinit var token: String
    /**
     * Captured when the test instance is built, before any test runs, so tearDown can restore it.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        stub = Stub.fresh()
        token = signInDoctor(stub).token!!
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    /** Test code only: clinic 101 gets an active prepaid plan, 120 of 500 ECGs used. */
    private fun payPrepaidPlan() {
        // Edits the stub's clinic JSON in place; it must run before a screen fetches the billing
        // info, or the change is not seen.
        val info = stub.state().clinics["101"]!!.getAsJsonObject("billingInfo")
        info.addProperty("prepaid", 1)
        info.getAsJsonObject("prepaidDetails").apply {
            // 30 days ahead, at 86,400,000 ms a day.
            addProperty("expiryDate", StubState.iso(System.currentTimeMillis() + 30L * 86_400_000L))
            addProperty("countOfEcg", 120)
            // 120 used of 500 leaves 380 ECGs, or 380 / 500 = 76%, the figures the profile test
            // expects.
            addProperty("numberOfEcgs", 500)
        }
    }

    /**
     * Advances the main looper's clock by 100 ms, so tasks posted with short delays also run, not
     * only those due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun openProfile(): Pair<MyProfileActivity, ProfileFragment> {
        val activity = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        // The profile fragment sits in the nav host's child fragment manager; single() fails if
        // there are none, or more than one.
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragmentProfile)!!
        return activity to host.childFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
    }

    private fun billingCards(fragment: ProfileFragment): CentreBillingAdapter {
        // Waits for billing rows to arrive, then idles so the adapter's current list and its bound
        // views are settled.
        Stub.waitUntil { (fragment.binding.historyList.adapter?.itemCount ?: 0) > 0 }
        idle()
        return fragment.binding.historyList.adapter as CentreBillingAdapter
    }

    @Test
    fun i1_profileShowsDoctorClinicAndUsage_changesLanguage_logsOut() {
        payPrepaidPlan()
        val (activity, fragment) = openProfile()

        // With one prepaid plan set up there must be exactly one billing card.
        val card = billingCards(fragment).currentList.single()
        // The test expects the signed-in doctor's name in this view and the clinic's name in the
        // next.
        assertEquals("Asha Rao", fragment.binding.billingStatusText.text.toString())
        assertEquals("Lotus Heart Clinic", fragment.binding.usageValueText.text.toString())
        assertEquals(BillingPlanType.PREPAID, card.planType)
        assertEquals(380, card.numberOfEcgLeft)
        assertEquals("76%", card.ecgQuotaLeft)

        // Selecting position 1 must store "zh", switch the default locale and start the case list
        // again.
        fragment.binding.printerSpinner.setSelection(1)
        idle()
        assertEquals("zh", SessionPrefs.getString("selectedLanguage"))
        assertEquals("zh", Locale.getDefault().language)
        assertEquals(EcgListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        tap(activity.window.decorView, "Log out")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        // Polls until the activity starts something, keeping the intent.
        Stub.waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        // Logging out must end the session on the server side, not only clear local state.
        assertTrue(stub.state().sessions[token]!!.ended)
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertNull(SessionPrefs.getUser())
    }

    @Test
    fun i2_rechargeFetchesABillingTokenAndOpensTheBillingPage() {
        val activity = profileFromCaseList()
        // Goes through profileFromCaseList, so recharge is tried with the extras the case list
        // passes.
        tap(activity.window.decorView, "Recharge")
        var started: Intent? = null
        Stub.waitUntil { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(BillingActivity::class.java.name, started!!.component!!.className)
        val billingToken = started!!.getStringExtra("billing_token")!!
        // The stub maps each billing token it issued to a clinic id; this one must belong to
        // clinic 101.
        assertEquals("101", stub.state().billingTokens[billingToken])

        val billing = Robolectric.buildActivity(BillingActivity::class.java, started).setup().get()
        val url = shadowOf(billing.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertEquals(stub.billingBaseUrl() + "login?token=" + billingToken, url)
        // The page is fetched from the stub directly; no plan was paid in this test, so it reads
        // UNPAID.
        val page = URL(url).readText()
        assertTrue(page.contains("Lotus Heart Clinic"))
        assertTrue(page.contains("UNPAID"))
    }

    @Test
    fun i3_theBillingPagesInvoiceIsSavedToDownloadsWithANotificationThatOpensIt() {
        // Registers a billing token in the stub directly, so the billing page opens without going
        // through recharge.
        stub.state().billingTokens["invoice-101"] = "101"
        val billing = Robolectric.buildActivity(BillingActivity::class.java,
            Intent(app, BillingActivity::class.java).putExtra("billing_token", "invoice-101")).setup().get()
        val resolver = shadowOf(billing.contentResolver)
        val web = shadowOf(billing.findViewById<WebView>(R.id.web_view))
        // The page's invoice link, handed to the app's download listener as the WebView does on a tap.
        val link = Regex("href=\"(data:application/pdf;base64,[^\"]+)\"").find(URL(web.lastLoadedUrl).readText())!!.groupValues[1]
        // The base64 payload starts after the first comma of the data URL.
        val pdf = Base64.decode(link.substringAfter(','), Base64.DEFAULT)
        assertTrue(String(pdf).contains("Clinic: Lotus Heart Clinic"))

        web.downloadListener.onDownloadStart(link, "WebView", "attachment", "application/pdf", pdf.size.toLong())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The save and its notification may finish after onDownloadStart returns, so the test
        // waits for the notification.
        Stub.waitUntil { notifications.allNotifications.isNotEmpty() }

        // The last insert the activity made through its content resolver is the saved invoice.
        val values = resolver.insertStatements.last().contentValues
        assertEquals("Download/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val notification = notifications.allNotifications.single()
        // The notification's title is the file's display name.
        assertEquals(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), notification.extras.getString(Notification.EXTRA_TITLE))
        // The notification's content intent must view the saved file as a PDF, by a URI under the
        // external files collection.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.data.toString().startsWith(MediaStore.Files.getContentUri("external").toString() + "/"))
        assertEquals("application/pdf", open.type)
        // Robolectric's media provider holds what was written there (left open: closing its descriptor
        // needs --add-opens java.base/java.io on this JVM).
        assertArrayEquals(pdf, billing.contentResolver.openInputStream(open.data!!)!!.readBytes())
    }

    @Test
    fun i4_notificationPreferencesShowTheServersAndSaveAChange() {
        val (activity, fragment) = openProfile()
        tap(activity.window.decorView, "Notification preferences")
        // The dialog is found by its tag in the profile fragment's parent fragment manager.
        val dialog = fragment.parentFragmentManager.findFragmentByTag("Manage Notifications") as NotificationPreferencesDialog
        val view = dialog.requireView()
        // The preferences layout becomes visible once the settings have loaded; only then are the
        // spinners read.
        Stub.waitUntil { view.findViewById<View>(R.id.layoutPreferences).visibility == View.VISIBLE }
        idle()
        // These three values match what the stub holds for the doctor before any change.
        assertEquals("ALL", view.findViewById<Spinner>(R.id.spinnerApp).selectedItem)
        assertEquals("CRITICAL", view.findViewById<Spinner>(R.id.spinnerSms).selectedItem)
        assertEquals("NONE", view.findViewById<Spinner>(R.id.spinnerEmail).selectedItem)

        // Position 0 on the email spinner and position 1 on the case-arrival spinner must save as
        // "ALL" and "NONE".
        view.findViewById<Spinner>(R.id.spinnerEmail).setSelection(0)
        view.findViewById<Spinner>(R.id.spinnerCaseArrival).setSelection(1)
        idle()
        view.findViewById<Button>(R.id.buttonSave).performClick()

        val prefs = stub.state().doctors["5001"]!!.getAsJsonObject("notificationPreferences")
        // The dialog leaves the fragment manager once saving is done; only then are the stub's
        // values checked.
        Stub.waitUntil { !dialog.isAdded }
        assertEquals("ALL", prefs.get("emailNotification").asString)
        // The SMS setting is left unchanged, so it must keep its loaded value.
        assertEquals("CRITICAL", prefs.get("smsNotification").asString)
        assertEquals("NONE", prefs.get("caseArrivalNotification").asString)
        // The case-arrival choice is also kept on the device, where push handling reads it.
        assertEquals("NONE", SessionPrefs.getCaseArrival())
    }

    @Test
    fun i4_notificationPreferencesOutliveARestoreAndARotation() {
        // The controller is kept so the same activity can save its state and be recreated later.
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup()
        tap(profile.get().window.decorView, "Notification preferences")
        fun dialog(activity: MyProfileActivity) = LoginScreens.navHost(activity, R.id.navHostFragmentProfile).childFragmentManager
            .findFragmentByTag("Manage Notifications") as NotificationPreferencesDialog
        // Waits for the dialog to finish loading and returns the SMS spinner's value.
        fun loaded(view: View): Any {
            Stub.waitUntil { view.findViewById<View>(R.id.layoutPreferences).visibility == View.VISIBLE }
            idle()
            return view.findViewById<Spinner>(R.id.spinnerSms).selectedItem
        }
        // Restored in a new process, the dialog is made anew and loads the settings again.
        val restored = Robolectric.buildActivity(MyProfileActivity::class.java).setup(Bundle().also { profile.saveInstanceState(it) })
        assertEquals("CRITICAL", loaded(dialog(restored.get()).requireView()))
        // Kept across a rotation, it saves and reports on the recreated screen.
        profile.recreate()
        val dialog = dialog(profile.get())
        val view = dialog.requireView()
        assertEquals("CRITICAL", loaded(view))
        view.findViewById<Spinner>(R.id.spinnerEmail).setSelection(0)
        idle()
        view.findViewById<Button>(R.id.buttonSave).performClick()
        Stub.waitUntil { !dialog.isAdded }
        assertEquals("ALL", stub.state().doctors["5001"]!!.getAsJsonObject("notificationPreferences").get("emailNotification").asString)
        // The confirmation snackbar must appear on the recreated activity, exactly once.
        Stub.waitUntil { LoginScreens.snackbars(profile.get()).isNotEmpty() }
        assertEquals(listOf(app.getString(R.string.notification_preferences_saved)), LoginScreens.snackbars(profile.get()))
    }

    @Test
    fun i5_contactSupportStillEmailsOnceTheProfileIsRecreated() {
        payPrepaidPlan()
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup()
        // The current nav-host destination must be the profile fragment.
        val fragment = LoginScreens.current(profile.get(), R.id.navHostFragmentProfile) as ProfileFragment
        billingCards(fragment)
        // Taps Recharge inside the first billing card's own view, which opens the support dialog.
        tap(fragment.binding.historyList.findViewHolderForAdapterPosition(0)!!.itemView, "Recharge")
        // Looked up on each call, because after recreate() the dialog and its view are new
        // instances.
        fun dialog() = (LoginScreens.navHost(profile.get(), R.id.navHostFragmentProfile).childFragmentManager
            .findFragmentByTag("Contact Support") as ContactSupportDialog).requireView()
        val shown = LoginScreens.texts(dialog())
        assertTrue(shown.contains(app.getString(R.string.ecg_recharge_needed)))
        profile.recreate()
        val view = dialog()
        // The recreated dialog must show the same texts as before.
        assertEquals(shown, LoginScreens.texts(view))
        view.findViewById<Button>(R.id.buttonMessage).performClick()
        @Suppress("DEPRECATION")
        val mail = shadowOf(profile.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The decoded mailto URI must carry the recharge request text, the clinic's name and its
        // contact number.
        assertTrue(Uri.decode(mail.dataString).contains(
            app.getString(R.string.action_recharge_request) + " from -  Lotus Heart Clinic, Contact: +919800000001"))
    }

    @Test
    fun i5_contactSupportCallsAndEmailsTheSupportDesk() {
        payPrepaidPlan()
        val (activity, fragment) = openProfile()
        val cards = fragment.binding.historyList
        billingCards(fragment)

        // Opens the support dialog anew from the first card for each button tested.
        fun askForRecharge(): View {
            tap(cards.findViewHolderForAdapterPosition(0)!!.itemView, "Recharge")
            return (fragment.parentFragmentManager.findFragmentByTag("Contact Support") as ContactSupportDialog).requireView()
        }

        askForRecharge().findViewById<Button>(R.id.buttonCall).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The call button dials the support number without placing the call.
        assertEquals("tel:" + app.getString(R.string.call_support_phone_number), dial.dataString)
        // Lets the first dialog's work settle before the second recharge tap.
        idle()

        askForRecharge().findViewById<Button>(R.id.buttonMessage).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // A mailto to the support address with a query part, which holds the subject and body
        // checked next.
        assertTrue(mail.dataString!!.startsWith("mailto:" + app.getString(R.string.norvatra_support_email) + "?"))
        assertTrue(Uri.decode(mail.dataString).contains(
            app.getString(R.string.action_recharge_request) + " from -  Lotus Heart Clinic, Contact: +919800000001"))
    }
}
