/*
 * Lets the user switch thermal printing on or off, shows saved printers (from PairedPrinters) and
 * printers found by a Bluetooth scan, and pairs, selects or unpairs them. onResume asks for
 * Bluetooth permissions; once granted, buildView wires the PrintViewModel flows and the refresh
 * button, builds both lists and starts a scan. A broadcast receiver feeds found devices into the
 * available list and reacts to bond changes by moving devices between lists and selecting them in
 * the activity-scoped view model. The receiver is registered on the first scan and unregistered in
 * onDestroyView, and the binding must be inflated before any other method runs.
 */
package connectivity

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ConnectivityBinding
import app.bluetooth.BluetoothDeviceReceiver
import app.bluetooth2.PrintUtil
import app.bluetooth2.deviceName
import app.bluetooth2.requestBluetoothPermissions
import app.ui.BluetoothDeviceAdapter
import bluetooth.PairedPrinters
import app.support.TaggedValue
import app.support.AnalyticsTracker
import viewmodel.PrintViewModel
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.print.domain.entity.AppBluetoothDevice
import com.norvatra.clinics.doctor.ui.print.domain.entity.BluetoothBondState
import com.norvatra.clinics.doctor.ui.print.domain.entity.BluetoothSate
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectivityFragment : Fragment() {

    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view is created.
     */
    private lateinit var binder: ConnectivityBinding


    /**
     * Null until setupAdapters runs; receiver callbacks use safe calls, so events arriving earlier
     * change nothing.
     */
    private var pairedAdapter: BluetoothDeviceAdapter? = null
    private var discoveredAdapter: BluetoothDeviceAdapter? = null
    /**
     * Lets discoverDevice register the receiver once and lets onDestroyView unregister only what
     * was registered, since unregistering an unknown receiver throws IllegalArgumentException.
     */
    private var deviceReceiverRegistered = false
    /**
     * Kept so each onResume cancels the previous collectors before launching new ones, instead of
     * stacking duplicates.
     */
    private var resumeJob: Job? = null
    private var buildJob: Job? = null

    /**
     * Scoped to the activity, so selection, thermal state and refresh flags are shared with the
     * host activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[PrintViewModel::class.java]
    }

    /**
     * BluetoothManager.adapter is null on hardware without Bluetooth, which is why every use below
     * goes through a safe call.
     */
    private val bluetoothAdapter by lazy {
        val bluetoothManager = requireContext().getSystemService(BluetoothManager::class.java)
        bluetoothManager.adapter
    }

    /**
     * Receive for when Bluetooth devices are found.
     */
    private val deviceReceiver = BluetoothDeviceReceiver(
        onDeviceFound = { device ->
            Log.e("TAG", "foundDeviceReceiver : ${device.deviceName}")
            val devices = PairedPrinters().getList()
            if (devices != null) {
                // A found device whose MAC address matches a saved printer is skipped, so no
                // printer shows in both lists.
                for (bondedDevice in devices) {
                    if (bondedDevice.getDevice().address == device.address) {
                        // Returns only from the onDeviceFound lambda, so the device is never
                        // added.
                        return@BluetoothDeviceReceiver
                    }
                }
            }
            discoveredAdapter?.addDevice(
                AppBluetoothDevice(
                    name = device.deviceName,
                    address = device.address,
                    device = device
                )
            )
        },
        onBondChange = { device ->

            when (PrintUtil.getBondState(device, requireContext())) {
                // The row is updated in place so it shows pairing progress without a rescan.
                BluetoothBondState.PAIRING -> discoveredAdapter?.updateDevice(AppBluetoothDevice(name = device.deviceName, address = device.address, state = BluetoothSate.PAIRING, showDeleteButton = false, device = device))
                // Bonding failed or the bond was removed: the saved list is reloaded and the
                // device row is reset.
                BluetoothBondState.UNPAIRED -> {
                    pairedAdapter?.let { adapter ->
                        val devicesList = getBondedDevices()
                        adapter.setDevices(devicesList)
                        updateEmptyView(devicesList?.size)
                    }
                    //Since it is still not paired. Mark as NOTHING
                    discoveredAdapter?.updateDevice(AppBluetoothDevice(name = device.deviceName, address = device.address, state = BluetoothSate.NOTHING, showDeleteButton = false, device = device))
                    // discoverDevice cancels any running scan and starts a fresh five-second one.
                    discoverDevice()
                }
                BluetoothBondState.PAIRED -> {
                    Toast.makeText(requireContext(), "Device paired successfully", Toast.LENGTH_SHORT).show()
                    // Selected before getBondedDevices runs, so the rebuilt saved list marks this
                    // address SELECTED if PairedPrinters lists it.
                    viewModel.selectDevice(device.address)
                    val devicesList = getBondedDevices()
                    pairedAdapter?.setDevices(devicesList)
                    updateEmptyView(devicesList?.size)
                    discoveredAdapter?.let { adapter ->
                    adapter.updateDevice(AppBluetoothDevice(name = device.deviceName, address = device.address, state = BluetoothSate.PAIRED, showDeleteButton = false, device = device))
                    // The state is updated first, then the row is removed, because the device now
                    // belongs to the saved list.
                    adapter.removeDevice(device.address)
                    }
                }
                // Without BLUETOOTH_CONNECT the state cannot be read; nothing changes.
                BluetoothBondState.UNKNOWN -> {}
            }
        }
    )

    /**
     * Called from buildView and again whenever Bluetooth becomes enabled, so each call replaces
     * both adapters and their contents.
     */
    private fun setupAdapters() {
        val devices = getBondedDevices()
        updateEmptyView(devices?.size)
        binder.savedDevicesList.layoutManager = LinearLayoutManager(binder.savedDevicesList.context)
        pairedAdapter = BluetoothDeviceAdapter(
            devices = devices ?: arrayListOf(),
            onItemClick = object : BluetoothDeviceAdapter.OnDeviceActionListener {
                override fun onConnect(position: Int, device: AppBluetoothDevice) {
                    // Only a DefaultValue result counts as success; the saved list is then rebuilt
                    // so the SELECTED marker moves to the tapped address.
                    when(viewModel.selectDevice(device.address)) {
                        is TaggedValue.DefaultValue -> pairedAdapter?.setDevices(getBondedDevices())
                        else ->  Toast.makeText(requireContext(), "Problem while selecting the device. Try again", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onDelete(position: Int, device: AppBluetoothDevice) {
                    showDeleteDialog(device)
                }
            }
        )
        binder.savedDevicesList.adapter = pairedAdapter

        binder.availableDevicesList.layoutManager = LinearLayoutManager(binder.availableDevicesList.context)
        discoveredAdapter = BluetoothDeviceAdapter(
            devices = arrayListOf(),
            onItemClick = object : BluetoothDeviceAdapter.OnDeviceActionListener {
                override fun onConnect(position: Int, device: AppBluetoothDevice) {
                    // From Android 12 (API 31) createBond needs BLUETOOTH_CONNECT; without it the
                    // tap does nothing.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                        return
                    }
                    // Bonding is asynchronous; its result arrives through the receiver's
                    // onBondChange.
                    device.device?.createBond()
                }

                override fun onDelete(position: Int, device: AppBluetoothDevice) {
                    // no op
                }
            }
        )
        binder.availableDevicesList.adapter = discoveredAdapter
    }

    private fun setupThermalCheckBox() {
        binder.thermalCheckBox.apply {
            // Logs an analytics event, then stores the choice; the thermalState collector in
            // buildView updates layout visibility and the checked state. Setting the same checked
            // value again fires no listener, so there is no loop.
            setOnCheckedChangeListener { _, isEnabled ->
                AnalyticsTracker.getInstance().trackEvent(
                    if (isEnabled) getString(R.string.thermal_print_checkbox_enabled)
                    else getString(R.string.thermal_print_checkbox_disabled)
                )
                viewModel.setThermalEnabled(isEnabled)
            }
        }
    }

    /**
     * Runs from the permission callback in onResume, so scanning and device lists are set up only
     * after permissions are granted.
     */
    private fun buildView() {

        // Enabled first; the bluetoothEnabled collector below disables it again when Bluetooth is
        // off.
        binder.thermalCheckBox.isEnabled = true
        Log.d("TAG", "thermalCheckBox isEnabled: true")
        buildJob?.cancel()
        buildJob = viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.bluetoothEnabled().collectLatest { enable ->
                    Log.e("TAG", "onViewCreated getBluetoothState(): $enable")
                    if(!enable) {
                        // With Bluetooth off, thermal printing is forced off as well as locked.
                        viewModel.setThermalEnabled(false)
                        binder.thermalCheckBox.isEnabled = false
                        Log.d("TAG", "thermalCheckBox isEnabled: false")
                    }
                }
            }
            launch {
                viewModel.thermalState().collectLatest { enable ->
                    Log.e("TAG","getThermalState(): $enable")
                    // The device section is visible only while thermal printing is on.
                    binder.connectivityLayout.visibility = if (enable) View.VISIBLE else View.GONE
                    binder.thermalCheckBox.isChecked = enable
                }
            }
        }

        binder.availableDevicesRefresh.setOnClickListener {
            discoveredAdapter?.let {
                it.clear()
            }

            // The host must be PrintConfigurationActivity, otherwise this cast throws
            // ClassCastException.
            val activity = activity as PrintConfigurationActivity
            activity.onRefreshDevices()
            discoverDevice()
        }
        setupAdapters()
        discoverDevice()
    }

    /**
     * Returns silently without BLUETOOTH_SCAN on Android 12+, leaving the progress and empty views
     * as they were.
     */
    private fun discoverDevice() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
            return
        }
        // One receiver handles both found devices and bond-state changes.
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND).apply {
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        }
        // Registered once per view and unregistered in onDestroyView, so rescans add no receivers.
        if (!deviceReceiverRegistered) {
            requireContext().registerReceiver(deviceReceiver, filter)
            deviceReceiverRegistered = true
        }

        binder.refreshProgress.visibility = View.VISIBLE
        // A running scan is cancelled first so the new one starts a full five-second window.
        if (bluetoothAdapter?.isDiscovering == true) {
            bluetoothAdapter?.cancelDiscovery()
        }
        binder.noDeviceFound.visibility = View.GONE
        bluetoothAdapter?.startDiscovery()

        // Stop the discovery after five seconds
        lifecycleScope.launch(Dispatchers.IO) {
            // After 5000 ms the progress bar is hidden, the scan stopped, and the "no device"
            // label shown if the available list is still empty.
            delay(5000)
            withContext(Dispatchers.Main) {
                binder.refreshProgress.visibility = View.GONE
                if (bluetoothAdapter?.isDiscovering == true) {
                    bluetoothAdapter?.cancelDiscovery()
                }
                if (discoveredAdapter?.itemCount == 0) {
                    binder.noDeviceFound.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Returns null when PairedPrinters has no list; callers treat null as empty. For example, with
     * selected address A and saved devices A and B, A becomes SELECTED and B NOTHING. Every row
     * gets a delete button.
     */
    private fun getBondedDevices(): MutableList<AppBluetoothDevice>? {
        val selectedDevice = viewModel.selectedAddress()
        return PairedPrinters().getList()?.map { deviceConnectivity ->
            val device = deviceConnectivity.getDevice()
            AppBluetoothDevice(
                name = device.deviceName,
                address = device.address,
                showDeleteButton = true,
                device = device,
                state = if (selectedDevice.value == device.address) BluetoothSate.SELECTED else BluetoothSate.NOTHING
            )
        }?.toMutableList()
    }

    /**
     * On a successful removeBond the address is forgotten in the view model and the saved list is
     * reloaded; the receiver also sees the UNPAIRED change.
     */
    private fun showDeleteDialog(device: AppBluetoothDevice) {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("Are you sure you want to delete this saved device?")
            .setPositiveButton("Delete") { dialog, _ ->
                // Remove pairing
                val status = device.device?.let { PrintUtil.removeBond(it) }
                if(status == true) {
                    viewModel.forgetDevice(device.address)
                    pairedAdapter?.setDevices(getBondedDevices())
                }else {
                    Toast.makeText(requireContext(), "Unable to unpair. Try again.", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
            .create()

        // Dialog buttons exist only once the dialog is shown, so the negative colour is set in the
        // show listener.
        dialog.setOnShowListener {
            val negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negative.setTextColor(requireContext().getColor(R.color.textColorDark))
        }
        dialog.show()
    }

    private fun updateEmptyView(size: Int?) {
        // A size of null or 0 hides the saved-devices heading; for example 2 shows it.
        binder.savedDeviceText.visibility = if (size == null || size == 0) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("TAG1", "onCreate: ")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.e("TAG1", "onCreateView: ")
        // Only the checkbox listener is set here; lists and scanning wait for buildView.
        binder = ConnectivityBinding.inflate(layoutInflater)
        with(binder) {
            setupThermalCheckBox()
        }
        return binder.root
    }


    override fun onDestroyView() {
        // Unregistered before super so requireContext still resolves.
        if (deviceReceiverRegistered) {
            requireContext().unregisterReceiver(deviceReceiver)
            deviceReceiverRegistered = false
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // On grant, buildView runs and refreshRequested is set true, which the observer in
        // onViewCreated uses to hide the permission container.
        val permissionRequest = requireActivity().requestBluetoothPermissions {
            buildView()
            viewModel.refreshRequested().value = true
        }
        // Show permission view if the permission is not yet granted
        if (!permissionRequest)
            // Shown when the request reports permissions are not yet granted.
            binder.permissionContainer.visibility = View.VISIBLE


        resumeJob?.cancel()
        // Collects only while the view is at least started; the earlier job is cancelled just
        // above.
        resumeJob = viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                viewModel.bluetoothEnabledEvents().collect { bluetoothEnabled ->
                    Log.e("TAG", "viewModel._bluetoothEnabled bluetoothEnabled: $bluetoothEnabled")
                    binder.thermalCheckBox.isEnabled = bluetoothEnabled
                    Log.d("TAG", "thermalCheckBox isEnabled: $bluetoothEnabled")
                }
            }
            launch {
                viewModel.bluetoothStateFlow().collectLatest { bluetoothEnabled ->
                    Log.e("TAG", "viewModel._thermalStatus bluetoothEnabled: $bluetoothEnabled")
                    if (bluetoothEnabled) {
                        binder.connectivityLayout.visibility = View.VISIBLE
                        // While Bluetooth is reported on, each true from bluetoothEnabledEvents
                        // rebuilds both adapters. A new bluetoothStateFlow value cancels this
                        // inner collection through collectLatest.
                        viewModel.bluetoothEnabledEvents().collectLatest {
                            if (it) setupAdapters()
                        }
                    }
                    Log.d("TAG", "thermalCheckBox isEnabled: $bluetoothEnabled")
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set message based on the version of Android
        if (Build.VERSION.SDK_INT < 31) {
            binder.permissionText.text = getString(R.string.location_permission_text)
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            activity?.let {
                // The view is the lifecycle owner here, so the observer follows the view's
                // lifecycle rather than the activity's.
                viewModel.refreshRequested().observe(viewLifecycleOwner) { isEnabled ->
                    binder.permissionContainer.visibility = if (isEnabled) View.GONE else View.VISIBLE
                }
            }

        }

        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state comes from the shared view model.
         */
        fun newInstance() = ConnectivityFragment()
    }
}
