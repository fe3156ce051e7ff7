/*
 * Plain RecyclerView holder that wraps its row view and binds no data.
 */
package ui.center

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
