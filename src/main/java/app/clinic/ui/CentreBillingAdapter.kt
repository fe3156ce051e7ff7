/*
 * ListAdapter that shows one usage card per CentreBillingDetails and reports retry taps by plan
 * type. submitList supplies the data, and DIFF_CALLBACK decides which cards change. Each holder
 * binds its details into the card's binding, and its retry button forwards the row's planType to
 * the listener.
 */
package app.clinic.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CentreBillingUsageCardBinding
import com.norvatra.clinics.doctor.bean.CentreBillingDetails

class CentreBillingAdapter(centreBillingItemClickListener: CentreBillingItemClickListener) :
        ListAdapter<CentreBillingDetails, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    private val clickListener: CentreBillingItemClickListener = centreBillingItemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one holder type is ever created, so this cast always holds.
        val viewHolder = holder as CentreBillingViewHolder
        val details: CentreBillingDetails = getItem(position)
        viewHolder.bind(details)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CentreBillingUsageCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val viewHolder = CentreBillingViewHolder(binding)
        return viewHolder
    }

    inner class CentreBillingViewHolder(private val binding: CentreBillingUsageCardBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(centreBillingDetails: CentreBillingDetails) {
            binding.details = centreBillingDetails
            // The click listener is set again on each bind, so a recycled card reports the plan of
            // its current row.
            binding.retryButton.setOnClickListener { view ->
                onItemClick(centreBillingDetails, view)
            }
        }

        private fun onItemClick(centreBillingDetails: CentreBillingDetails, view: View) {
            clickListener.onPlanSelected(centreBillingDetails.planType)
        }

    }

    companion object {
        /**
         * An entry matches an old one only when the two are equal; only then is planType compared
         * to decide whether to rebind.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<CentreBillingDetails> = object : DiffUtil.ItemCallback<CentreBillingDetails>() {
            override fun areItemsTheSame(oldItem: CentreBillingDetails, newItem: CentreBillingDetails): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: CentreBillingDetails, newItem: CentreBillingDetails): Boolean {
                return oldItem.planType == newItem.planType
            }
        }
    }
}
