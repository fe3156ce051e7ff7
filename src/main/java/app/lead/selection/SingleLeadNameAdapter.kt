/*
 * Presents Lead entries for choosing exactly one, plus a separate highlight that marks a row as
 * active when highlightEnabled is true. bind compares each item by reference with selectedLeadName
 * and highlightedLeadName and records their positions. A click moves both the selection and the
 * highlight to the clicked row, informs the listener and redraws the rows that held either before.
 * selectedLeadName is public and mutable, and rows reflect an outside change to it only when they
 * are next bound.
 */
package app.lead.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SingleLeadNameBinding
import ecg.layout.Lead

class SingleLeadNameAdapter(
    var selectedLeadName: Lead,
    private val listener: SingleLeadNameListener?,
    private var highlightedLeadName: Lead?,
    private val highlightEnabled: Boolean,
) : ListAdapter<Lead, RecyclerView.ViewHolder>(DiffCallback) {

    private var selectedPosition: Int? = null
    /**
     * Tracked apart from selectedPosition because the highlight can start on a different Lead than
     * the selection, as given to the constructor.
     */
    private var highlightedPosition: Int? = null

    companion object {
        val DiffCallback = object : DiffUtil.ItemCallback<Lead>() {
            override fun areItemsTheSame(oldItem: Lead, newItem: Lead): Boolean {
                return oldItem === newItem
            }

            override fun areContentsTheSame(oldItem: Lead, newItem: Lead): Boolean {
                return oldItem === newItem
            }
        }
    }

    inner class SingleLeadNameViewHolder(val binding: SingleLeadNameBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(longLeadName: Lead) {
            binding.info = longLeadName
            binding.selected = selectedLeadName === longLeadName
            binding.active = highlightEnabled && (longLeadName === highlightedLeadName)
            binding.executePendingBindings()

            // Restore selected position for the LongLeadName
            if (selectedLeadName === longLeadName) {
                selectedPosition = adapterPosition
            }

            if (highlightedLeadName === longLeadName) {
                highlightedPosition = adapterPosition
            }

            binding.label.setOnClickListener { view -> onItemClick(this@SingleLeadNameAdapter, this@SingleLeadNameViewHolder, view) }
        }
    }

    private fun onItemClick(
        adapter: SingleLeadNameAdapter,
        holder: SingleLeadNameViewHolder,
        view: View,
    ) {
        // The label text, upper-cased, must be a Lead constant's name; otherwise Lead.valueOf
        // throws and nothing below runs.
        adapter.selectedLeadName = Lead.valueOf((view as TextView)
            .text.toString().uppercase())

        // The listener runs before any row is redrawn, so it gets the new Lead while the list
        // still shows the old state.
        adapter.listener?.onLeadSelected(adapter.selectedLeadName)
        // After any click, the highlight and the selection name the same Lead.
        adapter.highlightedLeadName = adapter.selectedLeadName
        adapter.selectedPosition?.let { oldPosition ->
            adapter.notifyItemChanged(oldPosition) // Update the previous selected item
        }
        adapter.selectedPosition = holder.adapterPosition
        adapter.notifyItemChanged(holder.adapterPosition) // Update the clicked item

        // The old highlight can sit on a different row than the old selection, so it is refreshed
        // separately. If both were on the same row, that row is simply notified twice.
        adapter.highlightedPosition?.let { oldPosition ->
            adapter.notifyItemChanged(oldPosition) // Update the previous highlighted item
        }
        adapter.highlightedPosition = holder.adapterPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = SingleLeadNameBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SingleLeadNameViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val longLeadName = getItem(position)
        (holder as SingleLeadNameViewHolder).bind(longLeadName)
    }
}
