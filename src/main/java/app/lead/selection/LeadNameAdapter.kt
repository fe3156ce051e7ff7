/*
 * Lets the user toggle Lead entries in and out of a selection list capped at three entries, and
 * draws each row as selected when it is in that list. selectedLeadNames is the caller's ArrayList
 * and is edited in place, so the listener receives that same list. bind sets the selected and
 * active flags and records positions. onItemClick reads the Lead back from the label text, adds or
 * removes it, refreshes the affected rows and reports the list together with the fixed
 * selectedLayoutType.
 */
package app.lead.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.InfoBinding
import ecg.layout.Lead
import ecg.layout.TypeKey

class LeadNameAdapter(
    private val selectedLeadNames: ArrayList<Lead>,
    private val selectedLayoutType: TypeKey,
    private val listener: LeadNameListener?,
    private var selectedLeadName: Lead?,
    private val multiSelect: Boolean,
) : ListAdapter<Lead, RecyclerView.ViewHolder>(DiffCallback) {

    private var selectedPosition: Int? = null
    /**
     * Positions of rows bound as selected. bind appends a position each time a selected row is
     * bound, and a click removes the first entry equal to the clicked row's position.
     */
    private val selectedPositions = arrayListOf<Int>()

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

    inner class LeadNameViewHolder(val binding: InfoBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(leadName: Lead) {
            binding.info = leadName
            binding.selected = selectedLeadNames.contains(leadName)
            // A row is active only in multiSelect mode, and only for the Lead held in
            // selectedLeadName.
            binding.active = multiSelect && (leadName === selectedLeadName)
            binding.executePendingBindings()

            // Restore selected positions for the LeadName
            if (selectedLeadNames.contains(leadName)) {
                selectedPositions.add(adapterPosition)
            }
            if (selectedLeadName === leadName) {
                selectedPosition = adapterPosition
            }

            binding.label.setOnClickListener { view -> onItemClick(this@LeadNameAdapter, this@LeadNameViewHolder, view) }
        }
    }

    private fun onItemClick(
        adapter: LeadNameAdapter,
        holder: LeadNameViewHolder,
        view: View,
    ) {
        // The Lead is recovered from the label's visible text in upper case, so the label must
        // show a Lead constant's name; Lead.valueOf throws IllegalArgumentException for any other
        // text.
        val leadNameLabel = (view as TextView).text
            .toString()
            .uppercase()
        val leadName = Lead.valueOf(leadNameLabel)
        val leadNameInList = adapter.selectedLeadNames.contains(leadName)
        if (leadNameInList) {
            adapter.selectedLeadNames.remove(leadName)
            adapter.selectedPositions.remove(holder.adapterPosition)
            adapter.notifyItemChanged(holder.adapterPosition)
            adapter.listener?.onLeadNamesChanged(adapter.selectedLeadNames, adapter.selectedLayoutType)
        } else {
            // With three Leads already selected, adding is refused: the list and the rows stay
            // unchanged and only onMaxLeadNamesReached fires. Removing is allowed at any size; for
            // example, tapping one of three selected Leads leaves two.
            if (adapter.selectedLeadNames.size == 3) {
                adapter.listener?.onMaxLeadNamesReached()
            } else {
                adapter.selectedLeadNames.add(leadName)
                adapter.selectedPositions.add(holder.adapterPosition)
                adapter.selectedLeadName = leadName
                adapter.notifyItemChanged(holder.adapterPosition)
                adapter.listener?.onLeadNamesChanged(adapter.selectedLeadNames, adapter.selectedLayoutType)
            }
        }
        // Runs on every click path, including the refused one, so no row stays active once the row
        // at the old selectedPosition is redrawn.
        adapter.selectedLeadName = null
        adapter.selectedPosition?.let { oldPosition ->
            adapter.notifyItemChanged(oldPosition)
        }
        // The clicked row becomes the row that the next click refreshes.
        adapter.selectedPosition = holder.adapterPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = InfoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LeadNameViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val leadName = getItem(position)
        (holder as LeadNameViewHolder).bind(leadName)
    }
}
