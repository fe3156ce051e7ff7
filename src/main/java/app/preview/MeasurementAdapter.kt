/*
 * Shows measurement label/value pairs in a RecyclerView, with each row bound through the model of
 * ItemMeasurementBinding. New lists go through submitList and are diffed with DIFF_CALLBACK.
 */
package app.preview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemMeasurementBinding

/**
 * Each row is a label/value pair shown through ItemMeasurementBinding. Identity and content both compare
 * the whole pair.
 */
class MeasurementAdapter : ListAdapter<Pair<String, String>, MeasurementAdapter.MeasurementViewHolder>(
    DIFF_CALLBACK
) {
    override fun onBindViewHolder(holder: MeasurementViewHolder, position: Int) {
        val measurement = getItem(position)
        holder.binding.model = measurement

        // This binds at once instead of on the next frame, so the row shows the new pair before
        // RecyclerView measures it.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeasurementViewHolder =
        MeasurementViewHolder(ItemMeasurementBinding.inflate(LayoutInflater.from(parent.context), parent, false))


    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Pair<String, String>>() {
            // Identity is full equality, so a changed value under the same label is diffed as a
            // removal plus an insertion, not as an in-place update.
            override fun areItemsTheSame(oldItem: Pair<String, String>, newItem: Pair<String, String>): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Pair<String, String>, newItem: Pair<String, String>): Boolean {
                return oldItem == newItem
            }
        }
    }

    class MeasurementViewHolder(val binding: ItemMeasurementBinding) :
        RecyclerView.ViewHolder(binding.root)
}
