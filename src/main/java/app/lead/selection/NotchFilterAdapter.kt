/*
 * Lists notch filters, highlights the selected one and saves a tapped filter to PrintPreferences.
 * selectedFilter decides which row is highlighted on each bind. selectedPosition is learned while
 * binding, so a later click can redraw the old row. A click changes both fields, redraws the old
 * and new rows and then tells the listener.
 */
package app.lead.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.prefs2.PrintPreferences
import app.ui.binding.NotchItemBinding
import app.belravex.AppResources
import ecg.layout.NotchFilter

class NotchFilterAdapter(notchFilter: NotchFilter?, val listener: OnNotchChangedListener?): ListAdapter<NotchFilter, NotchFilterAdapter.NotchFilterViewHolder>(
    diffCallback
) {

/**
 * Filters are enum constants, so identity serves as both the item check and the contents check.
 */
object diffCallback : DiffUtil.ItemCallback<NotchFilter>() {
override fun areItemsTheSame(oldItem: NotchFilter, newItem: NotchFilter): Boolean =
oldItem === newItem

override fun areContentsTheSame(oldItem: NotchFilter, newItem: NotchFilter): Boolean =
oldItem === newItem
}
var selectedFilter: NotchFilter? = notchFilter
/**
 * Stays null until the selected filter's row is bound, and until then a click redraws only the new
 * row.
 */
var selectedPosition: Int? = null

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotchFilterViewHolder {
val binding = NotchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
return NotchFilterViewHolder(binding)
}

override fun onBindViewHolder(holder: NotchFilterViewHolder, position: Int) {
holder.bind(getItem(position))
}

inner class NotchFilterViewHolder(val binding: NotchItemBinding): RecyclerView.ViewHolder(binding.root) {
fun bind(notchFilter: NotchFilter) {
        binding.notchFilter = notchFilter
        binding.executePendingBindings()
        // Records where the selected filter sits, so the next click can redraw that row without
        // its highlight.
        if(selectedFilter === notchFilter) selectedPosition = adapterPosition
        binding.container.background = ContextCompat.getDrawable(binding.root.context,
            if(selectedFilter === notchFilter) AppResources.bgNotchSelected
            else AppResources.bgNotch )
        binding.container.setOnClickListener {
            onItemClick(this, this@NotchFilterAdapter, notchFilter,it)
        }
    }

    private fun onItemClick(holder: NotchFilterViewHolder, adapter: NotchFilterAdapter, notchFilter: NotchFilter, view: View) {
        // The filter comes from the row's binding. If it is null, the click saves nothing and
        // redraws nothing.
        selectedFilter = holder.binding.notchFilter ?: return

        // "OFF" is stored as 0, every other filter as its position in the enum plus one
        PrintPreferences.setNotchFilter(
            if(notchFilter.label == "OFF") 0
            else NotchFilter.values().indexOf(selectedFilter)+1
        )

        // The old row is redrawn before the position moves. For example, with row 2 selected, a
        // tap on row 4 rebinds row 2 as plain and row 4 as highlighted.
        selectedPosition?.let { adapter.notifyItemChanged(it) }
        selectedPosition = adapterPosition
        adapter.notifyItemChanged(adapterPosition)
        listener?.onNotchChanged()
    }


}
}
