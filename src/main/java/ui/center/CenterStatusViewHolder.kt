/*
 * Shows a localized heading for a group of centers in a RecyclerView by mapping each CenterStatus
 * to its string resource and writing it into the title view.
 */
package ui.center

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.CenterStatus

class CenterStatusViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    fun bindStatus(centerStatus: CenterStatus) {
        // Statuses other than the three listed fall through to a plain dash.
        val title: String = when (centerStatus) {
            CenterStatus.ACTIVE -> itemView.context.getString(R.string.text_active_centers)
            CenterStatus.SUSPENDED -> itemView.context.getString(R.string.text_suspended_centers)
            CenterStatus.UNREGISTERED -> itemView.context.getString(R.string.text_unregistered_centers)
            else -> "-"
        }
        itemView.findViewById<TextView>(ViewIds.centerStatusTitle).text = title
    }
}
