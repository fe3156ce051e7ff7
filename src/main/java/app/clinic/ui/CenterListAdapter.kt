/*
 * RecyclerView adapter that shows a mixed list of center status headers, center rows and a footer.
 * getItemViewType picks a view type from each element's class, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then dispatches on the holder class to fill it.
 */
package app.clinic.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.Footer
import com.norvatra.clinics.doctor.bean.UserBean
import ui.center.CenterStatusViewHolder
import ui.center.CenterViewHolder
import ui.center.LoadingViewHolder
import listeners.CenterClickListener

class CenterListAdapter(centerArrayList: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keeps the caller's list object itself, so changes to it show only after the caller notifies
     * this adapter.
     */
    private val items: ArrayList<Any> = centerArrayList
    private val VIEW_TYPE_HEADER = 1
    private val VIEW_TYPE_ITEM = 2
    private val VIEW_TYPE_FOOTER = 3
    /**
     * Null until setListener is called; rows bound before then get a null listener.
     */
    private var listener: CenterClickListener? = null

    fun setListener(listener: CenterClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any element that is neither CenterStatus nor Footer is treated as a center row.
        return when {
            items[position] is CenterStatus -> VIEW_TYPE_HEADER
            items[position] is Footer -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Center rows cast their element to UserBean, so item-type elements must be UserBean. The
        // footer's LoadingViewHolder gets no data.
        when (holder) {
            is CenterStatusViewHolder -> holder.bindStatus(items[position] as CenterStatus)
            is CenterViewHolder -> holder.bind(items[position] as UserBean, listener)
            else -> {
                holder.itemView
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_center_header, parent, false)
            CenterStatusViewHolder(itemView)
        } else if (viewType == VIEW_TYPE_ITEM) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_center, parent, false)
            CenterViewHolder(itemView)
        } else {
            // The footer type uses the empty layout with a LoadingViewHolder.
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty, parent, false)
            LoadingViewHolder(itemView)
        }
    }
}
