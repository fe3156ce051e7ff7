/*
 * Shows Wi-Fi network names in a RecyclerView, one row each, and hands the tapped name to the
 * WifiItemListener. updateList replaces the list and redraws all rows.
 */
package s7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import x5.WifiItemListener

/** The Wi-Fi networks in range; a tap picks the one the ECG device should join. */
class WifiListAdapter(
    private var ssids: ArrayList<String>,
    private val listener: WifiItemListener
) : RecyclerView.Adapter<WifiListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.wifi_item_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_network, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // position comes from the bounds given by getItemCount over this same list.
        val ssid = ssids[position]
        holder.name.text = ssid
        // The lambda keeps the name bound now, so a rebound row reports its new name.
        holder.itemView.setOnClickListener { listener.onWifiSelected(ssid) }
    }

    override fun getItemCount() = ssids.size

    fun updateList(ssids: ArrayList<String>) {
        this.ssids = ssids
        // Without this call the views keep the old list's rows and count.
        notifyDataSetChanged()
    }
}
