/*
 * Scans for Wi-Fi networks whose SSID contains "H2", lets the user pick one (or picks the only one
 * found), takes a password, joins that network and then moves to the Wi-Fi setup screen with the
 * chosen name as "device_id". Control runs from scan broadcasts through scanForDevices and
 * updateDeviceList to onDeviceSelected, then from the next button through onPasswordSubmitted to
 * connectToNetwork. Below Android Q that uses a saved WifiConfiguration; from Q on it uses a
 * WifiNetworkSpecifier request. The current step lives only in the visibility of the scanning,
 * device list, password, pairing and paired layouts, and several methods branch on those
 * visibilities. Success leads to a navigation 3000 ms later, scheduled either right after a pre-Q
 * connect or from the NETWORK_STATE_CHANGED receiver through checkAlreadyConnected.
 */
package com.norvatra.clinics.doctor.ui.wifi_module.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.utils.Utils
import s7.DeviceListAdapter
import app.resources.ViewIds
import x5.DeviceSelectionListener
import java.util.ArrayList

/**
 * Given to DeviceListAdapter as its listener in updateDeviceList; onDeviceSelected is also called
 * directly when a scan finds exactly one SSID.
 */
class ConnectToDeviceFragment : Fragment(), DeviceSelectionListener {

    private var wifiManager: WifiManager? = null
    /**
     * Replaced, not merged, by each scan that finds at least one matching SSID; a scan with no
     * match leaves the previous list in place.
     */
    private var scannedSsids: ArrayList<String>? = null
    private var adapter: DeviceListAdapter? = null
    /**
     * SSID chosen in onDeviceSelected and read by connectToNetwork, checkAlreadyConnected and
     * navigateToWifiSetup, so it must be set before the password step.
     */
    private var deviceName: String? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Main-looper handler that only posts the delayed navigateToWifiSetup; onDestroy clears it so
     * a queued navigation does not run on a destroyed fragment.
     */
    private var retryHandler: Handler? = null
    /**
     * Id-to-view map filled by findViewCached; it must be cleared with the view hierarchy, or a
     * recreated view would be served stale views.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Kept so a later connect attempt and onDestroy can unregister the previous network request.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Lets onPause unregister only what onResume registered, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private var scanReceiverRegistered = false

    // BroadcastReceiver for scanning
    private val scanResultsReceiver = object : BroadcastReceiver() {
        // Runs on every SCAN_RESULTS_AVAILABLE broadcast and rereads the full result list.
        override fun onReceive(c: Context, intent: Intent) {
            // Handle scan results when available
            scanForDevices()
        }
    }

    // BroadcastReceiver for connection state changes
    private val connectionStateReceiver = object : BroadcastReceiver() {
        // Runs on every NETWORK_STATE_CHANGED broadcast while pairing; checkAlreadyConnected
        // decides whether the change means success.
        override fun onReceive(context: Context, intent: Intent) {
            // Check if already connected
            checkAlreadyConnected()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        c: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connect_to_device, c, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        retryHandler?.removeCallbacksAndMessages(null)
        try {
            // The receiver may never have been registered (no password was submitted) or may
            // already have been removed by checkAlreadyConnected, hence the catch.
            activity?.unregisterReceiver(connectionStateReceiver)
        } catch (e: IllegalArgumentException) {
            Log.d("Error", "${e.localizedMessage}")
        }
        networkCallback?.let {
            // Releases the network request made in connectToNetwork along with its process binding
            // callbacks.
            connectivityManager?.unregisterNetworkCallback(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()

        // Unregisters the scan receiver if onResume registered it, even when the scanning layout
        // has since been hidden.
        if (scanReceiverRegistered) {
            activity?.unregisterReceiver(scanResultsReceiver)
            scanReceiverRegistered = false
        }
    }

    override fun onResume() {
        super.onResume()

        // A visible scanning layout or device list means no device has been chosen yet, so every
        // resume starts a fresh scan.
        if (findViewCached<ConstraintLayout>(ViewIds.scanningLayout)!!.visibility == View.VISIBLE
            || findViewCached<LinearLayout>(ViewIds.deviceListLayout)?.visibility == View.VISIBLE) {
            // Register receiver to listen for scan result events
            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            activity?.registerReceiver(scanResultsReceiver, intentFilter)
            scanReceiverRegistered = true

            // Start the device scan
            wifiManager?.startScan()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wifiManager =
            BelraVexApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        (findViewCached<RecyclerView>(ViewIds.deviceList))!!.layoutManager = LinearLayoutManager(activity)

        // Handle button clicks
        findViewCached<TextView>(ViewIds.nextButton)!!.setOnClickListener {
            onPasswordSubmitted(view, it)
        }

        findViewCached<ImageView>(ViewIds.backButton)!!.setOnClickListener {
            onBackClicked(it)
        }

        // Reads results the system already holds, so a list can appear before the fresh scan
        // started in onResume completes.
        scanForDevices()

        (findViewCached<TextView>(ViewIds.retryButton))?.let {
            it.text = Utils.fromHtml(getString(R.string.text_retry_pairing))
        }
        findViewCached<TextView>(ViewIds.retryButton)!!.setOnClickListener {
            onRetryClicked(it)
        }
    }

    /**
     * Switches from the list to the password step. In the single-result path the caller has
     * already hidden the scanning layout.
     */
    override fun onDeviceSelected(ssid: String?) {
        try {
            deviceName = ssid
            findViewCached<RelativeLayout>(ViewIds.passwordLayout)!!.visibility = View.VISIBLE
            findViewCached<LinearLayout>(ViewIds.deviceListLayout)!!.visibility = View.GONE
            // For example, a selected "H2-A" gives "\"H2-A\"" followed by the text_device_selected
            // string.
            findViewCached<TextView>(ViewIds.deviceSelectedText)!!.text =
                "\"${ssid}\" ${resources.getString(R.string.text_device_selected)}"
            findViewCached<TextView>(ViewIds.howItWorksButton)!!.setOnClickListener {
                onHowItWorksClicked(it)
            }
        } catch (e: Exception) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }

    private fun scanForDevices() {
        try {
            // scanResults can include results from earlier scans, not only the one just requested.
            wifiManager?.scanResults?.let { scanResults ->
                val ssidList = mutableListOf<String>()
                for (i in 0 until scanResults.size) {
                    val ssid = scanResults[i].SSID
                    // Case-sensitive substring test: "MyH2Net" is kept, while "h2net" is dropped.
                    if (ssid.contains("H2")) {
                        ssidList.add(scanResults[i].SSID)
                    }
                }
                // With no match the screen stays on the scanning layout until a later broadcast
                // finds one.
                if (ssidList.size > 0) {
                    scannedSsids = ArrayList(ssidList)
                    updateDeviceList()
                }
            }
        } catch (e: Exception) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }

    private fun updateDeviceList() {
        try {
            // If only one device has been scanned, automatically select it
            if ((scannedSsids != null)
                && (scannedSsids!!.size == 1)
                && (findViewCached<ConstraintLayout>(ViewIds.scanningLayout)!!.visibility == View.VISIBLE)
            ) {
                findViewCached<ConstraintLayout>(ViewIds.scanningLayout)!!.visibility = View.GONE
                onDeviceSelected(scannedSsids?.get(0))

            } else {
                // Use RecyclerView to display ScannedSSIDs list
                if ((adapter == null) && (findViewCached<ConstraintLayout>(ViewIds.scanningLayout)!!.visibility == View.VISIBLE)) {
                    // First time setup
                    adapter = DeviceListAdapter(scannedSsids, this)
                    findViewCached<ConstraintLayout>(ViewIds.scanningLayout)!!.visibility = View.GONE
                    findViewCached<LinearLayout>(ViewIds.deviceListLayout)!!.visibility = View.VISIBLE
                    findViewCached<RecyclerView>(ViewIds.deviceList)!!.adapter = adapter
                } else {
                    // Update dataset for already setup recyclerview
                    adapter?.update(scannedSsids)
                }
            }
        } catch (e: Exception) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }

    /**
     * view is the fragment root and is used to hide the keyboard; v is the clicked button.
     */
    private fun onPasswordSubmitted(view: View, v: View) {
        // Clears a previous "enter password" error before checking again.
        findViewCached<EditText>(ViewIds.passwordInput)!!.error = null
        // Trimmed, so a password of only spaces counts as empty, and leading or trailing spaces
        // are never sent.
        val password = (findViewCached<EditText>(ViewIds.passwordInput))!!.text.toString().trim()
        if (password.isEmpty()) {
            (findViewCached<EditText>(ViewIds.passwordInput))!!.error = getString(R.string.enter_device_password)
        } else {
            // Register receiver to listen for connection state events
            Utils.hideKeyboard(activity, view)
            // Registered before connecting so it sees the state changes that connectToNetwork
            // causes.
            registerConnectionStateReceiver()

            // Pairing is shown before connecting so showRetryLayout, called from the network
            // callbacks, has something to hide.
            findViewCached<ConstraintLayout>(ViewIds.pairingLayout)!!.visibility = View.VISIBLE
            findViewCached<RelativeLayout>(ViewIds.passwordLayout)!!.visibility = View.GONE
            connectToNetwork(password)
            findViewCached<TextView>(ViewIds.pairingText)!!.text =
                "${getString(R.string.text_pairing)} \"${deviceName}\""
        }
    }

    private fun registerConnectionStateReceiver() {
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        activity?.registerReceiver(connectionStateReceiver, filter)
    }

    /**
     * Joins the network named by deviceName with the given password. Below Q it goes through
     * WifiManager, otherwise through a ConnectivityManager request.
     */
    private fun connectToNetwork(password: String) {
        val context = BelraVexApplication.instance

        val generatedWifiManager: WifiManager? =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // Saved SSIDs are stored quoted, so contains is used rather than equals; for
                // example "\"H2-A\"" matches "H2-A". Removing them keeps a stale saved password
                // from being used instead of the new entry.
                generatedWifiManager?.configuredNetworks?.forEach { i ->
                    val existingSSID: String = i.SSID
                    if (existingSSID.contains(deviceName!!)) {
                        generatedWifiManager?.removeNetwork(i.networkId)
                    }
                }
                val wifiConfiguration = WifiConfiguration()
                // WifiConfiguration expects the SSID and WPA passphrase in double quotes, for
                // example H2-A becomes "\"H2-A\"".
                wifiConfiguration.SSID = String.format("\"%s\"", deviceName)
                wifiConfiguration.preSharedKey = String.format("\"%s\"", password)
                // addNetwork returns -1 when the configuration is rejected, and then enableNetwork
                // has nothing to enable.
                val networkId: Int = generatedWifiManager!!.addNetwork(wifiConfiguration)
                generatedWifiManager.disconnect()
                generatedWifiManager.enableNetwork(networkId, true)
                generatedWifiManager.reconnect()

                // Checked immediately after reconnect, when the link is usually not up yet. In
                // that case success is reported later by connectionStateReceiver. WifiInfo reports
                // the SSID quoted, hence the quotes here.
                if (isConnectedTo("\"$deviceName\"")) {
                    findViewCached<TextView>(ViewIds.pairedText)!!.text =
                        "$deviceName ${getString(R.string.text_paired)}"
                    findViewCached<ConstraintLayout>(ViewIds.pairedLayout)!!.visibility = View.VISIBLE
                    findViewCached<ConstraintLayout>(ViewIds.pairingLayout)!!.visibility = View.GONE
                    findViewCached<RelativeLayout>(ViewIds.passwordLayout)!!.visibility = View.GONE

                    retryHandler = Handler(Looper.getMainLooper())
                    // The 3000 ms delay keeps the paired message on screen before leaving.
                    retryHandler?.postDelayed({
                        navigateToWifiSetup()
                    }, 3000)
                }
            } catch (e: Exception) {
                Log.d("Error", "${e.localizedMessage}")
            }
        } else {
            // Drops any earlier suggestion for this SSID so it does not compete with the specifier
            // request below.
            deviceName?.let {
                val sSIDList = ArrayList<WifiNetworkSuggestion>()
                val wifiNetworkSuggestion = WifiNetworkSuggestion.Builder().setSsid(it).build()
                sSIDList.add(wifiNetworkSuggestion)
                generatedWifiManager?.removeNetworkSuggestions(sSIDList)
            }

            // A specifier request makes the system ask the user to approve this exact network.
            // Success on this path is shown only through connectionStateReceiver.
            val wifiNetworkSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(deviceName!!)
                .setWpa2Passphrase(password)
                .build()

            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build()

            // Unregistering the old callback first stops repeated submissions from stacking
            // requests.
            networkCallback?.let {
                connectivityManager?.unregisterNetworkCallback(it)
            }
            connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Binds this process's traffic to the device network, so later sockets reach
                    // the device even though that network may have no internet.
                    connectivityManager?.bindProcessToNetwork(network)
                }

                override fun onLosing(network: Network, maxMsToLive: Int) {
                    super.onLosing(network, maxMsToLive)
                    // Network callbacks do not arrive on the main thread, so each failure path
                    // goes through showRetryOnUiThread to return to password entry.
                    showRetryOnUiThread()
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    showRetryOnUiThread()
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    showRetryOnUiThread()
                }
            }
            connectivityManager?.requestNetwork(networkRequest, networkCallback!!)
        }
    }

    /**
     * Treats the pairing as done only when the supplicant is COMPLETED and the connected SSID
     * contains deviceName. For example, "\"H2-A\"" contains "H2-A".
     */
    private fun checkAlreadyConnected() {
        try {
            val wifiInfo = wifiManager?.connectionInfo
            val connectedSSID = wifiInfo?.ssid
            val state = wifiInfo?.supplicantState

            if (state == SupplicantState.COMPLETED) {
                if (!connectedSSID.isNullOrEmpty() && !deviceName.isNullOrEmpty() && connectedSSID.contains(deviceName!!)
                ) {
                    // The password layout is visible after a retry, so a late connection event
                    // then does not navigate.
                    if (findViewCached<RelativeLayout>(ViewIds.passwordLayout)!!.visibility == View.GONE) {
                        findViewCached<TextView>(ViewIds.pairedText)!!.text =
                            "$deviceName ${getString(R.string.text_paired)}"
                        findViewCached<ConstraintLayout>(ViewIds.pairedLayout)!!.visibility = View.VISIBLE
                        findViewCached<ConstraintLayout>(ViewIds.pairingLayout)!!.visibility = View.GONE
                        findViewCached<RelativeLayout>(ViewIds.passwordLayout)!!.visibility = View.GONE
                        // Stops further broadcasts from scheduling a second navigation.
                        activity?.unregisterReceiver(connectionStateReceiver)

                        retryHandler = Handler(Looper.getMainLooper())
                        retryHandler?.postDelayed({
                            navigateToWifiSetup()
                        }, 3000)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }

    /**
     * Passes deviceName to the next screen under the key "device_id".
     */
    private fun navigateToWifiSetup() {
        try {
            val bundle = bundleOf(
                "device_id" to deviceName
            )
            findNavController().navigate(
                R.id.action_connectToDeviceFragment_to_connectDeviceToWifiFragment,
                bundle
            )
            // Runs after navigate, so when checkAlreadyConnected has already removed the receiver,
            // the resulting exception is caught only after navigation is done.
            activity?.unregisterReceiver(connectionStateReceiver)
        } catch (e: Exception) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }

    private fun showRetryOnUiThread() {
        activity?.runOnUiThread {
            showRetryLayout()
        }
    }

    /**
     * An exact string match, so callers must pass the quoted SSID. Returns false whenever Wi-Fi is
     * off.
     */
    private fun isConnectedTo(ssid: String): Boolean {
        val context = BelraVexApplication.instance
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wm!!.isWifiEnabled) {
            if (wm.connectionInfo?.ssid == ssid) {
                return true
            }
        }
        return false
    }

    private fun onBackClicked(view: View) {
        findNavController().popBackStack()
    }

    /**
     * Returns to password entry without scanning again.
     */
    private fun onRetryClicked(view: View) {
        showRetryOnUiThread()
    }

    private fun onHowItWorksClicked(view: View) {
        activity?.let {
            val url = resources.getString(R.string.how_it_works_youtube_link)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val packageManager = it.packageManager

            // Check if there are any applications that can handle the intent
            val resolveInfoList =
                packageManager.queryIntentActivities(intent, 0)

            // Checking for a handler first avoids an ActivityNotFoundException from startActivity.
            if (resolveInfoList.size > 0) {
                // If the user has browser applications, open the URL
                startActivity(intent)
            } else {
                // If the user doesn't have any browser applications, display a message
                Toast.makeText(
                    it,
                    resources.getString(R.string.no_supported_applications_installed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Safe calls let this run from network callbacks after the view is gone, when findViewCached
     * returns null.
     */
    private fun showRetryLayout() {
        findViewCached<ConstraintLayout>(ViewIds.pairingLayout)?.visibility = View.GONE
        findViewCached<RelativeLayout>(ViewIds.passwordLayout)?.visibility = View.VISIBLE
    }


    /**
     * The return inside getOrPut leaves the whole function, because the lambda is inlined. A
     * missing view, or no root view at all, is therefore never cached and gives null. The cast is
     * unchecked, so asking for the wrong type fails only where the result is used as T.
     */
    fun <T : View> findViewCached(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) {
            view?.findViewById<T?>(id) ?: return null
        } as T?
    }

    private fun clearViewCache() {
        viewCache.clear()
    }
}
