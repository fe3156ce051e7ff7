/*
 * Displays ObservationData rows, each with an optional section title above a text body. A null
 * title hides the title view, which is how manual observations appear untitled.
 */
package observations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ObservationData

class ObservationAdapter(private val items: ArrayList<ObservationData>?): RecyclerView.Adapter<ObservationAdapter.ObservationViewHolder>(){

    inner class ObservationViewHolder(view: View): RecyclerView.ViewHolder(view){
        fun bind(title: String?, desc: String?){

            // The title is hidden or shown explicitly on every bind because holders are reused
            // between rows.
            if (title == null){
                itemView.findViewById<TextView>(R.id.sectionTitle).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.sectionTitle).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sectionTitle).text = title
            }
            // Only the exact pair "\n\n" is removed, so "\n\nA\n\nB" shows as "AB", while "\n \n"
            // separators, with a space between the breaks, are kept.
            itemView.findViewById<TextView>(R.id.dataValue).text = desc?.replace("\n\n", "")
            itemView.findViewById<LinearLayout>(R.id.observationLayout).visibility = View.VISIBLE
        }
    }

    override fun onBindViewHolder(holder: ObservationViewHolder, position: Int) {
        // header becomes the title and options becomes the body text.
        holder.bind(items?.get(position)?.header, items?.get(position)?.options)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ObservationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_observations, null)
        return ObservationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
