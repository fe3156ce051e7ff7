/*
 * Lists nearby Wi-Fi networks for a device and passes the chosen SSID, together with the device id
 * from the arguments, to the credentials screen. The scan receiver is registered in onResume and
 * unregistered in onPause, so the list refreshes only while the fragment is resumed. onResume also
 * starts a scan using the WifiManager fetched in onViewCreated. The adapter receives this fragment
 * as its WifiItemListener, and onWifiSelected navigates only for a non-null SSID.
 */
package com.norvatra.clinics.doctor.ui.wifi_module.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import s7.WifiListAdapter
import x5.WifiItemListener

class AvailableWifiListFragment : Fragment(), WifiItemListener {

    private var wifiManager: WifiManager? = null
    private var adapter: WifiListAdapter? = null
    /**
     * Read from the device_id argument and forwarded unchanged to the next screen; it stays null
     * when no arguments are given.
     */
    private var deviceId: String? = null

    private val wifiScanReceiver = WifiScanReceiver()

    // ////////////////////////VIEW /////////////////// //

    // //////////////// VIEW INITIALIZATION ////////////////// //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            deviceId = args.getString("device_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_available_wifi_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registerReceiver call in onResume on the same receiver instance.
        activity?.unregisterReceiver(wifiScanReceiver)
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        activity?.registerReceiver(wifiScanReceiver, intentFilter)
        // onResume runs after onViewCreated, so wifiManager is already set here. The scan's
        // results arrive later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast, not as a
        // return value of this call.
        wifiManager?.startScan()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wifiManager = BelraVexApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recyclerview_available_networks)

        recyclerview.layoutManager = linearLayoutManager
        // Starts empty and is filled only when a scan broadcast reaches refreshWifiList.
        adapter = WifiListAdapter(ArrayList(), this)
        recyclerview.adapter = adapter


        requireView().findViewById<ImageView>(R.id.imageview_back).setOnClickListener {
            onBackClicked(it)
        }
        requireView().findViewById<TextView>(R.id.textview_add_manually).setOnClickListener {
            onAddNetworkClicked(it)
        }
    }

    // /////////////////////////////VIEW RELATED END ///////////////////////

    // ///////// ON CLICKS ////////////// //////////////
    private fun onBackClicked(view: View) {
        activity?.finish()
    }

    override fun onWifiSelected(ssid: String?) {
        if (ssid != null) {
            val bundle = Bundle()
            bundle.putString("ssid", ssid)
            bundle.putString("device_id", deviceId)
            // here we specified the current fragment and next fragment to navigate

            this.findNavController().navigate(R.id.action_availableWifiListFragment_to_connectDeviceToWifiFragment, bundle)
        }
    }

    private fun onAddNetworkClicked(view: View) {
        val bundle = Bundle()
        // An empty SSID makes the next screen show its SSID input field, because that screen tests
        // the value with isNullOrEmpty.
        bundle.putString("ssid", "")
        bundle.putString("device_id", deviceId)


        this.findNavController().navigate(R.id.action_availableWifiListFragment_to_connectDeviceToWifiFragment, bundle)
    }

    /**
     * Maps each of the latest scan results to its SSID, in order and without dropping duplicates
     * or empty names, then hands the list to the adapter. For example, results named A, A and B
     * give the list A, A, B and hide the searching layout. Zero results give an empty list and
     * leave that layout unchanged, and a null result list changes nothing.
     */
    private fun refreshWifiList() {
        val scanResults: List<ScanResult>? = wifiManager?.scanResults
        this.let { Log.i("results", scanResults.toString()) }
        if (scanResults != null) {
            val list = ArrayList<String>()
            for (i in scanResults.indices) {
                list.add(scanResults[i].SSID)
            }
            if (list.size > 0) {
                val layout = requireView().findViewById<ConstraintLayout>(R.id.layout_searching_wifi)
                if (layout.visibility == View.VISIBLE) {
                    layout.visibility = View.GONE
                }
            }
            adapter?.updateList(list)
        }
    }

    // //////////////////////ON CLICK END ///////////////// //


    // //////////////////////Logic related Methods  /////////////////// //


    // Refreshes the list whenever the system delivers new scan results
    private inner class WifiScanReceiver : BroadcastReceiver() {
        /**
         * Runs for each scan-results broadcast received between onResume and onPause, so the view
         * that refreshWifiList looks up exists.
         */
        override fun onReceive(c: Context, intent: Intent) {
            refreshWifiList()
        }
    }


}
