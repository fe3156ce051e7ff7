/*
 * Shows a flat list of MeasurementData where each row is either a section heading or a name/value
 * measurement, chosen per row by whether header is null or empty. Both kinds share the
 * item_measurements layout, and bind toggles which half is visible.
 */
package measurements

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.MeasurementData

class MeasurementAdapter(private val items: ArrayList<MeasurementData>?) :
    RecyclerView.Adapter<MeasurementAdapter.MeasurementViewHolder>() {

    inner class MeasurementViewHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Each branch sets the visibility of both layouts because a reused holder may have shown
         * the other kind of row last.
         */
        fun bind(item: MeasurementData?, position: Int){
            // A null item also takes this branch, since isNullOrEmpty is true for null.
            if (item?.header.isNullOrEmpty()){
                itemView.findViewById<LinearLayout>(R.id.sectionLayout).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.measurementLayout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.itemTitle).text = item?.key
                itemView.findViewById<TextView>(R.id.dataValue).text = item?.value
            }else{
                itemView.findViewById<LinearLayout>(R.id.sectionLayout).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.measurementLayout).visibility = View.GONE
                // The element with id view is visible only on a heading at position 0, so no later
                // heading shows it.
                itemView.findViewById<View>(R.id.view).visibility = if (position != 0) View.GONE else View.VISIBLE
                itemView.findViewById<TextView>(R.id.sectionTitle).text = item?.header
            }
        }
    }

    override fun onBindViewHolder(holder: MeasurementViewHolder, position: Int) {
        holder.bind(items?.get(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeasurementViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_measurements, parent, false)
        return MeasurementViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so bind is never reached while items is null.
        return items?.size ?: 0
    }
}
