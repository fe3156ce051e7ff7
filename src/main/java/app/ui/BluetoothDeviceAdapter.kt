/*
 * Lists Bluetooth devices in a RecyclerView and passes row taps and delete taps to an
 * OnDeviceActionListener. The adapter owns the mutable devices list. addDevice, removeDevice and
 * updateDevice match entries by address and send per-item notifications, while setDevices and
 * clear replace or empty the whole list and redraw it. The list should change only through these
 * methods, so that notifications match its contents.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.print.domain.entity.AppBluetoothDevice

class BluetoothDeviceAdapter(
    private var devices: MutableList<AppBluetoothDevice>,
    private val onItemClick: OnDeviceActionListener
) : RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceViewHolder>() {

    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.findViewById(R.id.device_container)
        val nameView: TextView = itemView.findViewById(R.id.device_name)
        val statusView: TextView = itemView.findViewById(R.id.status)
        val deleteButton: ImageButton = itemView.findViewById(R.id.delete_device)
    }

    interface OnDeviceActionListener {
        fun onConnect(position: Int, device: AppBluetoothDevice)
        fun onDelete(position: Int, device: AppBluetoothDevice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bluetooth_device_list_item, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        holder.nameView.text = device.name
        holder.statusView.text = device.state.value()

        // Rows are recycled, so the button is hidden again for rows without it.
        holder.deleteButton.visibility = if (device.showDeleteButton) View.VISIBLE else View.GONE

        holder.container.setOnClickListener {
            // The position is read at tap time, because earlier inserts or removals can shift this
            // row after binding. NO_POSITION means the row is leaving or the data was reset, so
            // the tap is dropped.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) onItemClick.onConnect(current, device)
        }

        holder.deleteButton.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) onItemClick.onDelete(current, device)
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    fun setDevices(devices: MutableList<AppBluetoothDevice>?) {
        // A null argument becomes an empty list; a non-null list is stored as given, so later
        // edits the caller makes to it bypass the notifications.
        this.devices = if (devices != null) devices else ArrayList()
        notifyDataSetChanged()
    }

    fun removeDevice(address: String) {
        devices.forEachIndexed { index, bluetoothDevice ->
            if (bluetoothDevice.address == address) {
                // Returning right after the removal stops forEachIndexed from going on over the
                // list it has just changed, so only the first match is removed.
                devices.removeAt(index)
                notifyItemRemoved(index)
                return
            }
        }
    }

    fun addDevice(device: AppBluetoothDevice) {
        // Any entry with the same address makes the call a no-op, so re-adding a known device
        // neither duplicates it nor notifies.
        devices.forEach {
            if (it.address == device.address) {
                return
            }
        }
        devices.add(device)
        notifyItemInserted(devices.size - 1)
    }

    fun updateDevice(device: AppBluetoothDevice) {
        devices.forEachIndexed { index, bluetoothDevice ->
            if (bluetoothDevice.address == device.address) {
                // Only the first entry with the same address is replaced; an unknown address
                // changes nothing.
                devices[index] = device
                notifyItemChanged(index)
                return
            }
        }
    }

    fun clear() {
        devices.clear()
        notifyDataSetChanged()
    }
}
