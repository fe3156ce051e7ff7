/*
 * Binds one row of a center list from a UserBean: name, address, a status icon and a click handler
 * that restyles the row as selected and notifies a listener. The row's original background and
 * text colors are captured when the holder is created. Each bind restores them before applying the
 * new data. bind is the entry point; it fills the view first and then replaces the click handler,
 * so the handler always refers to the bean bound last.
 */
package ui.center

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import listeners.CenterClickListener

class CenterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Captured at construction, before any click can restyle the row, so these hold the layout's
     * own look.
     */
    private val defaultBackground = itemView.background
    private val defaultNameColors =
        itemView.findViewById<TextView>(ViewIds.centerName).textColors
    private val defaultAddressColors =
        itemView.findViewById<TextView>(ViewIds.centerAddress).textColors

    private fun bindCenter(centerData: UserBean) {
        // A blank name is shown as "-".
        val name =
            if (centerData.centerName.isEmpty()) "-" else centerData.centerName
        itemView.findViewById<TextView>(ViewIds.centerName).text = name
        // Restored so a reused view does not keep the selected styling from an earlier row.
        itemView.background = defaultBackground
        itemView.findViewById<TextView>(ViewIds.centerName).setTextColor(defaultNameColors)
        itemView.findViewById<TextView>(ViewIds.centerAddress).setTextColor(defaultAddressColors)
        // Newlines become spaces so the address reads as one line; for example, "12 Main\nRd"
        // becomes "12 Main Rd". An empty result shows "-". A null address1 makes the whole chain
        // null, and the TextView then shows nothing.
        itemView.findViewById<TextView>(ViewIds.centerAddress).text =
            centerData.address1?.replace("\n", " ")?.ifEmpty { "-" }
        // A positive orderId takes priority over suspended. Such a center gets the unregistered
        // icon and label whatever its suspended value is.
        if (centerData.orderId > 0) {
            itemView.findViewById<ImageView>(ViewIds.centerIcon).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.icon_unregistered_center
                )
            )
            itemView.findViewById<TextView>(ViewIds.unregisteredLabel).visibility =
                View.VISIBLE
        } else {
            itemView.findViewById<TextView>(ViewIds.unregisteredLabel).visibility = View.GONE
            // Only the value 1 counts as suspended; any other value gets the active icon.
            if (centerData.suspended == 1) {
                itemView.findViewById<ImageView>(ViewIds.centerIcon).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.icon_suspended_center
                    )
                )
            } else {
                itemView.findViewById<ImageView>(ViewIds.centerIcon).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.icon_active_center_unselected
                    )
                )
            }
        }
    }

    private fun bindClickListener(
        listener: CenterClickListener?,
        centerData: UserBean,
    ) {
        // The selected styling applies only to this row. Other rows return to their defaults only
        // when bindCenter runs on them again.
        itemView.setOnClickListener {
            // A color resource loaded through getDrawable produces a plain color drawable for the
            // background.
            itemView.background =
                ContextCompat.getDrawable(itemView.context, R.color.colorBlue)
            itemView.findViewById<ImageView>(ViewIds.centerIcon).setImageDrawable(
                ContextCompat.getDrawable(itemView.context, R.drawable.icon_center_selected)
            )
            itemView.findViewById<TextView>(ViewIds.centerName).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.white
                )
            )
            itemView.findViewById<TextView>(ViewIds.centerAddress).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.white
                )
            )
            // The listener is called after the row is restyled; with a null listener, the click
            // only changes the styling.
            listener?.onCenterClick(centerData)
        }
    }

    fun bind(
        centerData: UserBean,
        listener: CenterClickListener?,
    ) {
        bindCenter(centerData)
        bindClickListener(listener, centerData)
    }
}
