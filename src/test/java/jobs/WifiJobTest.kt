package jobs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.google.gson.JsonObject
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.wifi_module.WifiConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import testsupport.Stub

/** N1: the ECG device's Wi-Fi set-up, from the pairing screen to the verify screen, against the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class WifiJobTest {

    @Test
    fun n1_wifiSetUp() {
        val api = Stub.fresh()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        // In range: the device's own hotspot and the clinic's network.
        shadowOf(wifi).setScanResults(listOf(
            ShadowScanResult.newInstance("H2-0042", "02:00:00:00:00:42", "[WPA2-PSK-CCMP]", -40, 2437),
            ShadowScanResult.newInstance("ClinicNet", "02:00:00:00:01:01", "[WPA2-PSK-CCMP]", -55, 2412)))

        // The profile (opened from the case list, which stores the clinic's config) has the Wi-Fi set-up entry.
        signInDoctor(api)
        val profile = profileFromCaseList()
        tap(profile.window.decorView, "Wi-Fi set-up")
        // The intent the profile started is passed to buildActivity, so WifiConfigActivity gets
        // the same extras it would in the app.
        val started = shadowOf(profile).nextStartedActivity
        assertEquals(WifiConfigActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(WifiConfigActivity::class.java, started).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // screen() looks the fragment up on every call, because each navigation replaces the
        // primary fragment, and a view kept from an earlier screen would be stale.
        fun screen() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!.requireView()

        // Location is ready: pairing goes on to the device scan, which picks the only "H2" device.
        tap(screen(), "Pair device")
        // waitUntil idles the main looper and polls every 20 ms for up to 10 s, then fails with an
        // AssertionError.
        Stub.waitUntil { nav.currentDestination?.id == R.id.connectToDeviceFragment }
        assertEquals(View.VISIBLE, screen().findViewById<View>(ViewIds.passwordLayout).visibility)
        screen().findViewById<EditText>(ViewIds.passwordInput).setText("device-pass")
        tap(screen(), "Next")

        // The phone joins the device's hotspot; after the paired screen the network list opens.
        val joined = ShadowWifiInfo.newInstance()
        shadowOf(joined).setSSID("H2-0042")
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(wifi).setConnectionInfo(joined)
        // The broadcast makes listeners read the new connection info, which has the hotspot's SSID
        // and a COMPLETED supplicant state.
        activity.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        Stub.waitUntil { screen().findViewById<View?>(ViewIds.pairedLayout)?.visibility == View.VISIBLE }
        // idle() alone runs only tasks that are already due, so the clock is moved on 3 s to run
        // the paired screen's delayed move.
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(3))
        Stub.waitUntil { nav.currentDestination?.id == R.id.availableWifiListFragment }

        val list = screen().findViewById<RecyclerView>(R.id.recyclerview_available_networks)
        Stub.waitUntil { list.adapter!!.itemCount == 2 }
        // RecyclerView binds its rows only on layout. Without measure and layout,
        // findViewHolderForAdapterPosition gives null. The height is UNSPECIFIED so that both rows
        // get laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        val rows = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The rows follow the order of the scan results given above.
        assertEquals(listOf("H2-0042", "ClinicNet"), rows.map { it.findViewById<TextView>(R.id.wifi_item_name).text.toString() })
        tap(screen(), "ClinicNet")
        Stub.waitUntil { nav.currentDestination?.id == R.id.connectDeviceToWifiFragment }

        // An empty password shows the field error and sends nothing.
        val password = screen().findViewById<EditText>(R.id.edittext_wifi_password)
        // The field goes from one character to empty, so the app sees the text become empty and
        // sets the error.
        password.setText("x")
        password.setText("")
        assertEquals(activity.getString(R.string.hint_wifi_password), password.error?.toString())
        tap(screen(), "Submit")
        // A hidden loader shows that the submit started no request.
        assertEquals(View.GONE, screen().findViewById<View>(R.id.layout_customloader).visibility)

        // A device that does not answer "successfully" shows the failure text.
        System.setProperty("clinic.device.url", api.deviceBaseUrl() + "nowhere/")
        password.setText("clinic-pass")
        tap(screen(), "Submit")
        Stub.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_something_went_wrong) }
        assertEquals(View.GONE, screen().findViewById<View>(R.id.layout_customloader).visibility)
        assertTrue(api.state().deviceWifi.isEmpty())

        // The device takes the chosen network and password; the verify step follows.
        System.setProperty("clinic.device.url", api.deviceBaseUrl())
        // The field still holds "clinic-pass" from the failed attempt.
        tap(screen(), "Submit")
        Stub.waitUntil { api.state().deviceWifi.size == 1 }
        // deviceWifi keeps one JSON body for each request the device endpoint took, in the order
        // they came.
        val sent: JsonObject = api.state().deviceWifi[0]
        assertEquals("ClinicNet", sent.get("ssid").asString)
        assertEquals("clinic-pass", sent.get("password").asString)
        Stub.waitUntil { screen().findViewById<View?>(R.id.layout_connection_success)?.visibility == View.VISIBLE }
        // 1500 ms of clock runs the delayed move from the success view to the verify screen.
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(1500))
        Stub.waitUntil { nav.currentDestination?.id == R.id.verifyConnectionFragment }

        // Back while the device is still answering: its late reply finds no screen and changes nothing.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        nav.popBackStack()
        // Running the pending transactions finishes the pop at once, so screen() gives the connect
        // screen's view.
        host.executePendingTransactions()
        assertEquals(R.id.connectDeviceToWifiFragment, nav.currentDestination?.id)
        screen().findViewById<EditText>(R.id.edittext_wifi_password).setText("clinic-pass")
        tap(screen(), "Submit")
        nav.popBackStack()
        host.executePendingTransactions()
        // The second request arrives after the second pop. The clock is then moved on, so the
        // reply's delayed move could run; the list screen staying current shows it did not
        // navigate.
        Stub.waitUntil { api.state().deviceWifi.size == 2 }
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(1500))
        assertEquals(R.id.availableWifiListFragment, nav.currentDestination?.id)
    }
}
