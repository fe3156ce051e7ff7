/*
 * Handles the pairing entry step. The next button moves on only when DeviceUtils.isLocationReady
 * passes, forwarding this fragment's own arguments to the connect screen. Otherwise it shows a
 * PermissionDialog, which calls back into navigateToConnect, requestLocationPermissions or
 * openWifiSettings. A granted request under code 101 repeats the readiness check before
 * navigating, while a denial only shows a toast. The dialog reference lives no longer than the
 * view, and views are found through an id cache that is cleared in onDestroyView.
 */
package com.norvatra.clinics.doctor.ui.wifi_module.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.dialog2.PermissionDialog
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.utils.Utils
import app.support.DeviceUtils
import app.resources.ViewIds
import com.norvatra.clinics.doctor.adapterinterface.DialogActionListener

/**
 * Entry screen of pairing. It goes straight to the connect screen when location is ready;
 * otherwise PermissionDialog offers a permission request or the Wi-Fi settings through the
 * DialogActionListener callbacks.
 */
class PairingInfoFragment : Fragment(), DialogActionListener {

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Kept so navigation or view teardown can dismiss the dialog before its window outlives the
     * screen.
     */
    private var permissionDialog: PermissionDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        c: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pairing_info, c, false)
    }

    override fun onDestroyView() {
        // Dismissed before super while the activity window still exists; the reference is then
        // dropped so no later call acts on a stale dialog.
        if (permissionDialog != null && permissionDialog!!.isShowing()) {
            (permissionDialog as PermissionDialog).dismiss()
        }
        permissionDialog = null
        super.onDestroyView()
        clearViewCache()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Utils.showToast(getString(R.string.text_location_permission_denied))
                } else {
                    // Permission alone may not be enough, so readiness is checked again; if it
                    // fails the user stays here and must tap next again.
                    if (DeviceUtils.isLocationReady(activity!!)) {
                        navigateToConnect()
                    }
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewCached<TextView>(ViewIds.nextButton)!!.setOnClickListener {
            onPairButtonClicked(it)
        }
    }

    private fun onPairButtonClicked(view: View) {
        if (DeviceUtils.isLocationReady(activity!!)) {
            navigateToConnect()
        } else {
            // A new dialog is built on each tap that finds location not ready, replacing the
            // previous reference.
            permissionDialog = PermissionDialog(activity!!, this)
            permissionDialog!!.show()
        }
    }

    override fun navigateToConnect() {
        try {
            // Passes this fragment's arguments through unchanged.
            findNavController().navigate(
                R.id.action_pairingInfoFragment_to_connectToDeviceFragment,
                arguments
            )
            // Dismissed after navigate so a dialog that started the navigation closes too.
            if (permissionDialog != null && permissionDialog!!.isShowing()) {
                (permissionDialog as PermissionDialog).dismiss()
            }
        } catch (e: Exception) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }

    /**
     * The request code must match the 101 case in onRequestPermissionsResult. Asked through the
     * fragment, so the result comes back to this fragment's onRequestPermissionsResult.
     */
    override fun requestLocationPermissions() {
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.WRITE_SETTINGS
            ),
            101
        )
    }

    /**
     * Goes through activity, so nothing happens if the fragment is detached. Returning from
     * settings does not re-run the check.
     */
    override fun openWifiSettings() {
        activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS));
    }


    /**
     * Same caching rule as the connect screen: a missing view returns null and is never stored,
     * and the unchecked cast fails only at the point of use.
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
