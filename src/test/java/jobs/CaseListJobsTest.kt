package jobs

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.clinic.ui.EcgListAdapter
import app.prefs.SessionPrefs
import app.support.SoldaTecHolder
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.SoldaTecData
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity
import com.norvatra.clinics.doctor.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ClinicApiStub
import stubs.api.StubState
import testsupport.Stub
import java.net.HttpURLConnection
import java.net.URL

/** Signs the seed doctor in at the stand-in (POST login) and stores the user as the app does. */
internal fun signInDoctor(stub: ClinicApiStub): UserBean {
    val conn = URL(stub.baseUrl() + "login").openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    // The body is form-encoded to match the Content-Type header; reading inputStream on the next
    // line sends the request, and HttpURLConnection throws there on an error status, so a failed
    // sign-in fails the test at this point.
    conn.outputStream.use { it.write("username=asha&password=Heart%40123".toByteArray()) }
    val reply = JsonParser.parseString(conn.inputStream.bufferedReader().readText()).asJsonObject
    // Only the first entry of the reply's centers array becomes the user; an empty or missing
    // array makes this line fail.
    val user = Gson().fromJson(reply.getAsJsonArray("centers")[0], UserBean::class.java)
    // Stored through SessionPrefs so the app's later calls find this user, as fetchCase in the
    // detail tests does with SessionPrefs.getUser().
    SessionPrefs.setUser(user)
    return user
}

/**
 * Delivers [intent] to the receivers [activity] registered, with the activity as their context, as a
 * device does (Robolectric hands them its ContextImpl, which the app's `context is X` checks skip).
 */
internal fun broadcastToScreen(activity: android.app.Activity, intent: Intent) {
    // Robolectric keeps every registered receiver together with the context that registered it;
    // comparing against activity.baseContext by identity keeps only this screen's receivers, and
    // hasAction keeps those listening for the intent's action. Each onReceive runs synchronously
    // here, but any load it starts still has to be waited for.
    shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        .filter { it.context === activity.baseContext && it.intentFilter.hasAction(intent.action) }
        .forEach { it.broadcastReceiver.onReceive(activity, intent) }
}

@RunWith(RobolectricTestRunner::class)
class CaseListJobsTest {
    private lateinit var stub: ClinicApiStub

    @Before
    fun setUp() {
        stub = Stub.fresh()
        signInDoctor(stub)
        // Resets the shared singleton's filter data to an empty SoldaTecData, so filters applied
        // in one test do not narrow the lists of the next.
        SoldaTecHolder.getInstance().filterData = SoldaTecData()
    }

    /**
     * Ids in adapter order, so order-sensitive checks can compare lists.
     */
    private fun ids(adapter: EcgListAdapter) = adapter.getEcgs().map { it.ecgid }

    private fun rowOf(rv: RecyclerView, ecgId: String): View {
        val adapter = rv.adapter as EcgListAdapter
        val position = adapter.getEcgs().indexOfFirst { it.ecgid == ecgId }
        // An id that is not in the adapter gives position -1 here and makes the lookup below fail.
        rv.scrollToPosition(position)
        // Idling lets the RecyclerView lay the scrolled-to row out;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which the
        // !! turns into a failure.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun c1_caseListPagesCountdownRefreshAndOpen() {
        // 30 more, older cases, so the stand-in's list runs to a second page (30 a page).
        val template = stub.state().cases["E1001"]!!
        // With the 10 seeded cases this gives 40 in all: a full first page of 30 and a second page
        // of 10.
        for (i in 1..30) {
            val c = template.deepCopy()
            c.addProperty("ecgid", "X$i")
            c.addProperty("patientName", "Older Patient $i")
            // One day is 86,400,000 ms, so copy i is dated 10 + i days back: X1 is 11 days old and
            // X30 is 40 days old, the oldest case of all.
            c.addProperty("acquiredon", StubState.iso(System.currentTimeMillis() - (10L + i) * 86_400_000L))
            stub.state().cases["X$i"] = c
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), EcgListActivity::class.java)
            .putExtra("doResumeUsbReader", true).putExtra("doUploadPendingECGs", true)
        val activity = Robolectric.buildActivity(EcgListActivity::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.ecgRV)
        val adapter = rv.adapter as EcgListAdapter

        // Only the first page arrives on opening: 30 rows, not 40.
        Stub.waitUntil { adapter.getEcgs().size == 30 }
        // Pins the order the first page shows; none of the older copies may appear among the first
        // five.
        assertEquals(listOf("E1004", "E1008", "E1003", "E1005", "H2001"), ids(adapter).take(5))
        val critical = rowOf(rv, "E1002")
        assertEquals("Lata Deshmukh", critical.findViewById<TextView>(R.id.patientNameText).text.toString())
        // Compared with the app's own string resource, so the check does not depend on the status
        // wording.
        assertEquals(activity.getString(R.string.text_critical), critical.findViewById<TextView>(R.id.statusText).text.toString())

        // The auto-submitted case counts down to its submission.
        val countdown = rowOf(rv, "E1004").findViewById<TextView>(R.id.subStatusText)
        assertEquals(View.VISIBLE, countdown.visibility)
        // The regex accepts 20:00 through 25:59; any other text, such as a status word, fails with
        // the text itself as the assertion message.
        assertTrue(countdown.text.toString(), countdown.text.matches(Regex("2[0-5]:\\d\\d")))

        // Scrolling to the end brings the second page.
        rv.scrollToPosition(adapter.itemCount - 1)
        // Reaching 40 shows that the second page was appended to the first rather than replacing
        // it.
        Stub.waitUntil { adapter.getEcgs().size == 40 }
        // X30, dated 40 days back, is the oldest case and therefore the last row.
        assertEquals("X30", adapter.getEcgs().last().ecgid)

        // A new case arrives: the broadcast makes the list reload from the first page.
        val fresh = stub.state().cases["E1003"]!!.deepCopy()
        fresh.addProperty("ecgid", "E1999")
        fresh.addProperty("patientName", "Newest Patient")
        fresh.addProperty("acquiredon", StubState.iso(System.currentTimeMillis()))
        stub.state().cases["E1999"] = fresh
        broadcastToScreen(activity, Intent("KEY_NEW_ECG_ARRIVED").putExtra("ecgId", "E1999"))
        Stub.waitUntil { adapter.getEcgs().firstOrNull()?.ecgid == "E1999" }
        assertEquals(30, adapter.getEcgs().size)

        // Tapping a row opens its detail: the ECG screen, or the echo screen for an echo.
        rowOf(rv, "E1002").performClick()
        // nextStartedActivity removes and returns the oldest intent not yet read, so each tap's
        // intent is read straight after that tap.
        val ecgIntent = shadowOf(activity).nextStartedActivity
        assertEquals(EcgDetailActivity::class.java.name, ecgIntent.component!!.className)
        @Suppress("DEPRECATION")
        val opened = ecgIntent.getBundleExtra("KEY_ECG_BUNDLE")!!.getParcelable<Ecg>("KEY_ECG")!!
        assertEquals("E1002", opened.ecgid)
        rowOf(rv, "H2001").performClick()
        val echoIntent = shadowOf(activity).nextStartedActivity
        assertEquals(EchoDetailsActivity::class.java.name, echoIntent.component!!.className)
        // An echo row passes only the case id, as a string extra.
        assertEquals("H2001", echoIntent.getStringExtra("KEY_ECHO"))
    }

    @Test
    fun c1_cachedListStaysWhenServerIsDown() {
        val first = Robolectric.buildActivity(EcgListActivity::class.java).setup()
        val firstAdapter = first.get().findViewById<RecyclerView>(R.id.ecgRV).adapter as EcgListAdapter
        // This first screen exists only to fill the cache: it waits for the 10 seeded cases and is
        // then destroyed.
        Stub.waitUntil { firstAdapter.getEcgs().size == 10 }
        first.pause().stop().destroy()

        stub.stop()
        val activity = Robolectric.buildActivity(EcgListActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.ecgRV).adapter as EcgListAdapter
        // The cached cases show at once, and the failed load leaves them (no retry view).
        assertEquals(10, adapter.getEcgs().size)
        // Waits up to 60 s for the view model to report the failed load, then checks that the
        // failure removed nothing.
        Stub.waitUntil(60000) { activity.viewModel.getErrors().value != null }
        assertEquals(10, adapter.getEcgs().size)
        // The retry control sits inside a parent view, and that parent is the one that stays
        // hidden.
        assertEquals(View.GONE, (activity.findViewById<View>(R.id.actionRetry).parent as View).visibility)
    }

    @Test
    fun c2_filterByStatusAndGender() {
        val activity = Robolectric.buildActivity(EcgListActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.ecgRV).adapter as EcgListAdapter
        Stub.waitUntil { adapter.getEcgs().size == 10 }

        activity.findViewById<View>(R.id.filterLL).performClick()
        // The filter panel's views exist only after it opens, and the ECG type box must be checked
        // by its default before the test changes the others.
        Stub.waitUntil { activity.findViewById<View>(R.id.checkbox_ecg_pending) != null }
        Stub.waitUntil { activity.findViewById<CheckBox>(R.id.checkbox_ecg).isChecked }
        activity.findViewById<CheckBox>(R.id.checkbox_echo).isChecked = false
        activity.findViewById<CheckBox>(R.id.checkbox_ecg_pending).isChecked = true
        activity.findViewById<CheckBox>(R.id.checkbox_ecg_male).isChecked = true
        activity.findViewById<View>(R.id.applyFiltersBtn).performClick()

        Stub.waitUntil { adapter.getEcgs().size == 2 }
        // Compared as a set, because only membership is asserted, not order.
        assertEquals(setOf("E1003", "E1008"), ids(adapter).toSet())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.appliedFiltersLl).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.filterContainerLl).visibility)

        // Removing the filters lists every case again.
        activity.findViewById<View>(R.id.removeFiltersBtn).performClick()
        Stub.waitUntil { adapter.getEcgs().size == 10 }
    }

    @Test
    fun c3_searchByPatientName() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        val search = activity.findViewById<SearchView>(R.id.searchView)

        // An empty query makes no call and shows nothing.
        search.setQuery("", true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // After the empty query is submitted and the looper idled, the adapter is still empty and
        // the progress bar never shows.
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.searchProgressBar).visibility)

        search.setQuery("deshmukh", true)
        Stub.waitUntil { rv.adapter!!.itemCount > 0 }
        // The lower-case query matches the capitalised surname of E1002's patient, and only that
        // case.
        assertEquals(listOf("E1002"), (rv.adapter as EcgListAdapter).getEcgs().map { it.ecgid })

        search.setQuery("nobody-by-this-name", true)
        Stub.waitUntil { activity.findViewById<View>(R.id.noResultsLayout).visibility == View.VISIBLE }
        // The no-results view shows, and the previous query's row is gone from the adapter.
        assertEquals(0, rv.adapter!!.itemCount)
    }
}
