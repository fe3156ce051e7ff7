/*
 * Hosts the printer settings screen, which has a tabbed pager of settings pages and a test print
 * button that connects to the stored printer and prints a generated bitmap. Startup checks run in
 * order: on older Android versions the location settings are checked first; then the
 * locationPermission flow is collected, asking for Bluetooth permissions while it is false and,
 * once it is true, prompting to switch Bluetooth on. Bluetooth on/off changes reach PrintViewModel
 * both from a broadcast receiver and from activity results. testPrint reads the view model's
 * permission, Bluetooth and thermal flags before connecting. The isConnecting and isPrinting
 * fields are shared between the click handler and the print callbacks, so taps are ignored while a
 * job is under way.
 */
package com.norvatra.clinics.doctor.ui.print.presentation.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.ecg3.ReloginActivity
import app.bluetooth2.requestBluetoothPermissions
import app.bluetooth2.PrintUtil
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Event
import app.databinding.PrintConfigurationBinding
import image.PrintBitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.ui.SettingsPagerAdapter
import app.printer.PrinterConfigStore
import app.bluetooth.BluetoothStateReceiver
import app.support.AnalyticsTracker
import app.support.TaggedValue
import viewmodel.PrintViewModel

class PrintConfigurationActivity : ReloginActivity() {

    /**
     * Set true once a connection succeeds, and cleared when the image print reports success or
     * error or when no device is selected; while it is true a test print tap does nothing.
     */
    private var isPrinting = false
    /**
     * True from the start of PrintUtil.connect until either of its callbacks runs; a tap in that
     * window only shows a toast.
     */
    private var isConnecting = false
    private lateinit var binding: PrintConfigurationBinding
    /**
     * Created on the first setupPager call and kept, so later calls reattach the same adapter
     * instead of building a new one.
     */
    private var pagerAdapter: SettingsPagerAdapter? = null

    private val viewModel: PrintViewModel by lazy {
        ViewModelProvider(this)[PrintViewModel::class.java]
    }

    /**
     * BluetoothManager.getAdapter returns null on devices without Bluetooth, which is why the
     * later reads are null-safe and treat a missing adapter as disabled.
     */
    private val bluetoothAdapter by lazy {
        this.getSystemService(BluetoothManager::class.java)!!.adapter
    }

    /**
     * Forwards each adapter on/off broadcast to the view model; it is registered for
     * ACTION_STATE_CHANGED in onCreate and unregistered in onDestroy.
     */
    private val bluetoothStateReceiver by lazy {
        BluetoothStateReceiver {
            Log.e("TAG", "isEnable : $it")
            viewModel.setBluetoothEnabled(it)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the layout is inflated, because it only queries Play services and touches no
        // views.
        checkLocationSettings()

        // An Event with null content leaves the orientation unchanged; true locks landscape and
        // false lets the sensor decide. onSessionChecked is what posts these events.
        viewModel.orientationEvent.observe(this) { event ->
            event.content?.let {
                requestedOrientation = if (it)
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
        binding = PrintConfigurationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener {
            finish()
        }
        setupPager()

        // Must come after inflate, since binding is lateinit and the listener is attached to
        // binding.testPrinterButton.
        setupTestPrinterClick()
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // Each value of locationPermission runs this check again: false asks for Bluetooth
        // permissions, whose callback sets the flag true so that the next emission reaches
        // checkBluetooth.
        lifecycleScope.launch {
            viewModel.locationPermission.collect {
                if (it) {
                    checkBluetooth()
                } else {
                    requestBluetoothPermissions {
                        viewModel.setLocationPermission(true)
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        unregisterReceiver(bluetoothStateReceiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 5 is the enable request from requestEnableBluetooth. While the adapter stays off,
        // the user is asked again unless the request was declined; otherwise the test print click
        // is bound again.
        if (requestCode == 5) {
            if (bluetoothAdapter != null && !bluetoothAdapter!!.isEnabled) {
                viewModel.setBluetoothEnabled(false)
                if (resultCode != Activity.RESULT_CANCELED) {
                    requestEnableBluetooth()
                }
            } else {
                setupTestPrinterClick()
            }
        }

        // Location settings results: 214 comes from startResolutionForResult and triggers a new
        // check when the dialog was cancelled; 516 comes from the system settings screen and
        // triggers a new check while the GPS provider is still off, so the prompt repeats until
        // location is resolved.
        when (requestCode) {
            214 -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    // User denied to access location
                    checkLocationSettings()
                    Log.e("GPS", "User denied to access location")
                }
            }
            516 -> {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    checkLocationSettings()
                }
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and its first grant result are inspected; a granted
        // BLUETOOTH_CONNECT is posted to permissionResult, and a denial posts nothing.
        if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.BLUETOOTH_CONNECT) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.permissionResult.postValue(true)
            }
        }

        // The app.bluetooth2 handler also receives the codes; its callback requests Bluetooth
        // permissions, and that request's callback sets locationPermission true and rebinds the
        // test print click.
        app.bluetooth2.onRequestPermissionsResult(requestCode, grantResults) {
            requestBluetoothPermissions {
                viewModel.setLocationPermission(true)
                setupTestPrinterClick()
            }
        }
    }

    /**
     * Turns the session check result into an orientation Event; a null result changes nothing.
     */
    override fun onSessionChecked(checked: Boolean?) {
        checked?.let {
            viewModel.orientationEvent.value = Event(checked)
        }
    }

    private fun setupTestPrinterClick() {
        // Setting a listener replaces any earlier one, so repeated calls leave a single listener.
        // Each tap is logged to analytics before the connecting and printing flags are checked.
        binding.testPrinterButton.setOnClickListener {
            Log.d("PRINTIMAGE", "setOnClickListener{}")
            AnalyticsTracker.getInstance()
                .trackEvent(getString(R.string.printer_config_test_print_clicked))
            if (isConnecting) {
                Toast.makeText(
                    this, "Establishing connection to the device", Toast.LENGTH_SHORT
                ).show()
            } else {
                if (!isPrinting) {
                    Log.d("PRINTIMAGE", "setPrintingProgress(true)")
                    testPrint()
                }
            }
        }
    }

    /**
     * Seeds bluetoothEnabled with the adapter's current state, then suspends while collecting it,
     * so every false value brings up the enable-Bluetooth prompt.
     */
    private suspend fun checkBluetooth() {
        viewModel.setBluetoothEnabled(bluetoothAdapter?.isEnabled ?: false)
        viewModel.bluetoothEnabled.collect { enabled ->
            if (!enabled) {
                requestEnableBluetooth()
            } else {
                viewModel.setBluetoothEnabled(true)
            }
        }
    }

    /** Called by ConnectivityFragment before it scans again: re-reads the adapter's on/off state. */
    fun onRefreshDevices() {
        viewModel.setBluetoothEnabled(bluetoothAdapter?.isEnabled ?: false)
    }

    /**
     * Request code 5 routes the result to the block at the top of onActivityResult; if the system
     * dialog can't be started, the failure is only logged.
     */
    private fun requestEnableBluetooth() {
        try {
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).run {
                startActivityForResult(this, 5)
            }
        } catch (e: Exception) {
            Log.d("Error", "" + e.localizedMessage)
        }
    }



    /**
     * Asks Play services whether high-accuracy location is available, with setAlwaysShow(true) so
     * the dialog is requested; nothing happens on success, and only failures are handled.
     */
    fun checkLocationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Location settings are only checked below Android 12
            return
        }
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        builder.setAlwaysShow(true)
        val client = LocationServices.getSettingsClient(this)
        if (client != null) {
            val task = client.checkLocationSettings(builder.build())

            task.addOnFailureListener { exception -> handleLocationSettingsError(exception) }
        }
    }

    /**
     * RESOLUTION_REQUIRED shows the system dialog with code 214 and falls back to the settings
     * screen if its intent can't be sent; SETTINGS_CHANGE_UNAVAILABLE goes straight to the
     * settings screen; any other status is ignored.
     */
    private fun handleLocationSettingsError(exception: Exception) {
        val apiException = exception as ApiException
        when (apiException.statusCode) {
            CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                val resolvable = exception as ResolvableApiException
                resolvable.startResolutionForResult(
                    this, 214
                )
            } catch (sendEx: IntentSender.SendIntentException) {
                openLocationSettings()
            }
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> openLocationSettings()
        }
    }

    private fun openLocationSettings() {
        val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Code 516 lets onActivityResult check the GPS provider when the user comes back.
        startActivityForResult(settingsIntent, 516)
    }

    private fun setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter =
                SettingsPagerAdapter(supportFragmentManager)
        }
        binding.pager.adapter = pagerAdapter
        // Binds the tabs to the pager so the tab titles come from the adapter's pages.
        binding.tabLayout.setupWithViewPager(binding.pager)
    }

    /**
     * The checks run in order (permission, then Bluetooth, then thermal), and each shows its own
     * toast and returns; the selected device is read only when all three pass. For example, with
     * both Bluetooth and thermal off, only the Bluetooth toast appears.
     */
    private fun testPrint() {
        if (!viewModel.locationPermission.value) {
            // Below Android 12 the missing permission is described as location; from 12 on it is
            // described as nearby devices.
            Toast.makeText(
                this,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    "Location permission denied. Enable permission"
                } else {
                    "Nearby permission denied. Enable permission"
                },
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (!viewModel.bluetoothEnabled.value) {
            Toast.makeText(this, "Bluetooth is currently turned off. Please enable", Toast.LENGTH_SHORT).show()
            return
        }

        if (!viewModel.thermalEnabled.value) {
            Toast.makeText(this, "Thermal is currently turned off. Please enable", Toast.LENGTH_SHORT).show()
            return
        }
        // A DefaultValue holding a device starts a connection, a DefaultValue with a null value
        // reports that no device is selected, and any other TaggedValue shows its tag as the
        // toast.
        PrinterConfigStore.getInstance(this).getSelectedDevice().let {
            if (it is TaggedValue.DefaultValue) {
                it.value?.let { session ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        // Set before connect, so taps during the attempt show the connecting toast
                        // instead of starting a second connection.
                        isConnecting = true
                        // The first callback receives a command object and a message on success;
                        // the second receives an error message. Both clear isConnecting.
                        PrintUtil.connect(session, { command, message ->
                            isConnecting = false
                            isPrinting = true
                            Toast.makeText(
                                this@PrintConfigurationActivity, message, Toast.LENGTH_SHORT
                            ).show()
                            // The bitmap is built with the application context in a new coroutine
                            // on the main dispatcher, then passed with the command to printImage,
                            // whose success and error callbacks both clear isPrinting.
                            lifecycleScope.launch(Dispatchers.Main) {
                                val bm = PrintBitmapFactory.create(
                                    this@PrintConfigurationActivity.applicationContext,
                                    203.2f, 70f,
                                    false,
                                    90f
                                )
                                PrintUtil.printImage(command, bm, {
                                    Log.d("PRINTIMAGE", "Success PrintImage: setPrintingProgress(false)")
                                    isPrinting = false
                                }, {
                                    Toast.makeText(
                                        this@PrintConfigurationActivity, it, Toast.LENGTH_SHORT
                                    ).show()
                                    Log.d("PRINTIMAGE", "onError PrintImage: setPrintingProgress(false)")
                                    isPrinting = false

                                }, this@PrintConfigurationActivity.applicationContext)
                            }
                        }, {
                            isConnecting = false
                            Toast.makeText(this@PrintConfigurationActivity, it, Toast.LENGTH_SHORT)
                                .show()
                            Log.d("PRINTIMAGE", "onError Connect: setPrintingProgress(false)")
                        })
                    }
                } ?: run {
                    Toast.makeText(
                        this,
                        "No Bluetooth device selected. Please pair a device to establish a connection",
                        Toast.LENGTH_SHORT
                    ).show()
                    isPrinting = false
                    Log.d("PRINTIMAGE", "No Bluetooth device selected: setPrintingProgress(false)")
                }
            } else {
                Toast.makeText(
                    this, it.tag, Toast.LENGTH_SHORT
                ).show()
                isPrinting = false
            }
        }
    }
}
