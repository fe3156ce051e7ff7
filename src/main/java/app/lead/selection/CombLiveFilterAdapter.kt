/*
 * Shows each DataModel value as a green button and lets the user pick exactly one. bind draws a
 * row as selected when its item is the same instance as selectedFilter, and it records that row's
 * position. onItemClick then swaps selectedFilter, saves the choice to PrintPreferences, redraws
 * the old and new rows and tells the listener. The click handler can only refresh the old row if
 * that row was bound at least once, because binding and clicking share selectedFilter and
 * selectedPosition.
 */
package app.lead.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.prefs2.PrintPreferences
import app.ui.binding.DataBinding
import ecg.layout.DataModel

class CombLiveFilterAdapter(
    private var selectedFilter: DataModel?,
    val listener: CombLiveFilterListener?,
) : ListAdapter<DataModel, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * Adapter position of the row last drawn or clicked as selected. While it is null, a click has
     * no old row to refresh.
     */
    private var selectedPosition: Int? = null

    companion object {
        /**
         * Items match only by reference, so a selection change never shows up as a content change
         * and must be pushed with notifyItemChanged instead.
         */
        val DiffCallback = object : DiffUtil.ItemCallback<DataModel>() {
            override fun areItemsTheSame(oldItem: DataModel, newItem: DataModel): Boolean {
                return oldItem === newItem
            }

            override fun areContentsTheSame(oldItem: DataModel, newItem: DataModel): Boolean {
                return oldItem === newItem
            }
        }
    }

    inner class CombLiveFilterViewHolder(val binding: DataBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(combLiveFilter: DataModel) {
            binding.data = combLiveFilter
            binding.executePendingBindings()

            // Restore selected position for the CombLiveFilter
            if (selectedFilter === combLiveFilter) {
                selectedPosition = adapterPosition
            }

            // Set the button's background based on the selected CombLiveFilter
            binding.label.background = ContextCompat.getDrawable(
                binding.root.context, if (selectedFilter === combLiveFilter) R.drawable.button_green_selected
                else R.drawable.button_green_default
            )

            binding.label.setOnClickListener { view ->
                onItemClick(this@CombLiveFilterViewHolder, this@CombLiveFilterAdapter, view)
            }
        }
    }

    private fun onItemClick(
        viewHolder: CombLiveFilterViewHolder, adapter: CombLiveFilterAdapter, view: View
    ) {
        viewHolder.binding.data?.let { filter ->
            adapter.selectedFilter = filter
            // Stores a 1-based index into DataModel.values(). For example, the third constant
            // (index 2) is saved as 3, and a value not found there would be saved as 0.
            PrintPreferences.setCombLiveFilter(
                DataModel.values()
                    .indexOf(adapter.selectedFilter) + 1)
            // The previous row must be refreshed before selectedPosition is overwritten, or it
            // keeps the selected drawable.
            adapter.selectedPosition?.let { oldPosition ->
                adapter.notifyItemChanged(oldPosition) // Update the previous selected item
            }
            adapter.selectedPosition = viewHolder.adapterPosition
            adapter.notifyItemChanged(viewHolder.adapterPosition) // Update the clicked item
            // Fired after both rows are queued for redraw, so the listener sees the new selection
            // already held by the adapter and preferences.
            adapter.listener?.onSelectionChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CombLiveFilterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val combLiveFilter = getItem(position)
        (holder as CombLiveFilterViewHolder).bind(combLiveFilter)
    }
}
