/*
 * Checks three device conditions when it opens and sends the user on to the next step through a
 * DialogActionListener. In onCreate each check sets its flag, and when it passes it shows that
 * row's check icon and gives the row a green border. If all three pass, the dialog asks the
 * listener to navigate to connect and dismisses itself at once. Otherwise the continue button
 * routes to the first failing check and closes this dialog. The flags are set only in onCreate and
 * never cleared, so a click acts on the state seen when the dialog was created.
 */
package app.dialog2

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import app.support.DeviceUtils
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.adapterinterface.DialogActionListener

class PermissionDialog : Dialog {
    private val listener: DialogActionListener?
    private val context: Context
    private var gpsEnabled = false
    private var networkEnabled = false
    private var permissionGranted = false

    /**
     * Uses a full-screen theme without a title bar; with a null listener, every branch except the
     * GPS prompt only closes the dialog.
     */
    constructor(context: Context, listener: DialogActionListener?) : super(
        context,
        android.R.style.Theme_Black_NoTitleBar
    ) {
        this.context = context
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(context, R.color.colorButtonDisabledText)
        )
        setContentView(R.layout.dialog_request_permissions)
        setCancelable(true)
        findViewById<TextView>(ViewIds.tv_continue)
            .setOnClickListener { view: View? ->
                this.onActionClicked(
                    view
                )
            }
        updateGpsStatus()
        updateNetworkStatus()
        updatePermissionStatus()
        if (networkEnabled && gpsEnabled && permissionGranted) {
            if (listener != null) {
                listener.navigateToConnect()
            }
            dismiss()
        }
    }

    private fun updateGpsStatus() {
        if (DeviceUtils.isGpsEnabled(context)) {
            gpsEnabled = true
            val viewGps = findViewById<ImageView>(ViewIds.iv_gps_check)
            viewGps.visibility = View.VISIBLE
            val layout = findViewById<LinearLayout>(ViewIds.ll_gps)
            layout.background =
                ContextCompat.getDrawable(context, R.drawable.round_corner_green_border_white_bg)
        }
    }

    private fun updateNetworkStatus() {
        // Sets networkEnabled from the location permission check, which is the first condition
        // onActionClicked looks at.
        if (DeviceUtils.hasLocationPermission(context)) {
            networkEnabled = true
            val viewNetwork = findViewById<ImageView>(ViewIds.iv_location_permission_check)
            viewNetwork.visibility = View.VISIBLE
            val layout = findViewById<LinearLayout>(ViewIds.ll_location_permission)
            layout.background =
                ContextCompat.getDrawable(context, R.drawable.round_corner_green_border_white_bg)
        }
    }

    private fun updatePermissionStatus() {
        // Sets permissionGranted from the result of ensureWifiEnabled; the wifi row shows as
        // passed only when it returns true.
        if (DeviceUtils.ensureWifiEnabled()) {
            permissionGranted = true
            val viewPermission = findViewById<ImageView>(ViewIds.iv_wifi_check)
            viewPermission.visibility = View.VISIBLE
            val layout = findViewById<LinearLayout>(ViewIds.ll_wifi)
            layout.background =
                ContextCompat.getDrawable(context, R.drawable.round_corner_green_border_white_bg)
        }
    }

    private fun onActionClicked(view: View?) {
        // Order matters: a missing location permission is handled before GPS, and GPS before wifi,
        // so with GPS off and wifi off only the GPS prompt appears.
        if (networkEnabled && gpsEnabled && permissionGranted) {
            listener?.navigateToConnect()
            dismiss()
        } else if (!networkEnabled) {
            listener?.requestLocationPermissions()
            dismiss()
        } else if (!gpsEnabled) {
            // The alert is built on the same context, so it stays up after this dialog is
            // dismissed below; its OK button opens the system location settings and its cancel
            // button only closes it.
            val alert = AlertDialog.Builder(context)
            alert.setMessage(R.string.gps_network_not_enabled)
            alert.setPositiveButton(
                context.getString(R.string.action_ok)
            ) { dialog: DialogInterface?, which: Int ->
                if (context != null) {
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }
            alert.setNegativeButton(context.getString(R.string.action_cancel), null)
            alert.show()
            dismiss()
        } else if (!permissionGranted) {
            listener?.openWifiSettings()
            dismiss()
        }
    }
}
