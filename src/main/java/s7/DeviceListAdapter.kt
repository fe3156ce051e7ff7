/*
 * Shows a nullable list of device network names in a RecyclerView, one row per name, and passes
 * the tapped row's name to the DeviceSelectionListener. update swaps in a whole new list and
 * redraws every row.
 */
package s7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import x5.DeviceSelectionListener

/** The ECG device networks found by the scan; a tap picks one. */
class DeviceListAdapter(
    private var ssids: ArrayList<String>?,
    private val listener: DeviceSelectionListener
) : RecyclerView.Adapter<DeviceListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.wifi_item_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_network, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val ssid = ssids?.get(position)
        holder.name.text = ssid
        // The click captures the name read at bind time, so a row rebound after update reports its
        // new name.
        holder.itemView.setOnClickListener { listener.onDeviceSelected(ssid) }
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = ssids?.size ?: 0

    fun update(ssids: ArrayList<String>?) {
        this.ssids = ssids
        // Every row is rebound because no diff between the old and new list is worked out.
        notifyDataSetChanged()
    }
}
