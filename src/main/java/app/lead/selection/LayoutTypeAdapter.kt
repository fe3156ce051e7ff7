/*
 * Offers TypeKey values as a single-choice row of green buttons. A row is drawn as selected when
 * its item equals selectedLayoutType, and bind records that row's position so a later click can
 * redraw it. onItemClick replaces the selection, refreshes the old and new rows and passes the
 * chosen TypeKey to the listener. Nothing is persisted here, so the choice lives only as long as
 * the adapter.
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
import app.ui.binding.LayoutTypeBinding
import ecg.layout.TypeKey

class LayoutTypeAdapter(
    private var selectedLayoutType: TypeKey?,
    val listener: LayoutTypeListener?,
) : ListAdapter<TypeKey, RecyclerView.ViewHolder>(DiffCallback) {

    private var selectedPosition: Int? = null

    companion object {
        /**
         * Uses structural equality, unlike the identity checks in the other adapters, so two equal
         * TypeKey instances count as the same unchanged item.
         */
        val DiffCallback = object : DiffUtil.ItemCallback<TypeKey>() {
            override fun areItemsTheSame(oldItem: TypeKey, newItem: TypeKey): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: TypeKey, newItem: TypeKey): Boolean {
                return oldItem == newItem
            }
        }
    }

    inner class LayoutTypeViewHolder(val binding: LayoutTypeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(layoutSettingsType: TypeKey) {
            binding.data = layoutSettingsType
            binding.executePendingBindings()

            // Restore selected position for the layout type
            if (layoutSettingsType == selectedLayoutType) {
                // Kept in the adapter rather than the holder, because the click handler of a
                // different row needs this position to redraw this row.
                selectedPosition = adapterPosition
            }

            // Set the button's background based on the selected layout type
            binding.label.background = ContextCompat.getDrawable(
                binding.root.context,
                if (layoutSettingsType == selectedLayoutType) R.drawable.button_green_selected else R.drawable.button_green_default
            )

            binding.label.setOnClickListener { view ->
                onItemClick(this@LayoutTypeViewHolder, this@LayoutTypeAdapter, view)
            }
        }
    }

    private fun onItemClick(
        viewHolder: LayoutTypeViewHolder,
        adapter: LayoutTypeAdapter,
        view: View,
    ) {
        // A click is ignored while the holder's bound data is null.
        viewHolder.binding.data?.let { layoutType ->
            adapter.selectedLayoutType = layoutType

            // Refreshing the old row before overwriting selectedPosition clears its selected
            // background. If the user taps the already selected row, the same row is notified
            // twice.
            adapter.selectedPosition?.let { oldPosition ->
                adapter.notifyItemChanged(oldPosition) // Update the previous selected item
            }
            adapter.selectedPosition = viewHolder.adapterPosition
            adapter.notifyItemChanged(viewHolder.adapterPosition) // Update the clicked item
            // The listener receives the TypeKey itself, after both rows have been queued for
            // redraw.
            adapter.listener?.onLayoutTypeSelected(layoutType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LayoutTypeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val layoutSettingsType = getItem(position)
        (holder as LayoutTypeViewHolder).bind(layoutSettingsType)
    }
}
