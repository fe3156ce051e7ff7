/*
 * Lists Orders in a RecyclerView, showing per row the patient id, the name and an "age | gender"
 * line, with "-" for any missing value. New pages are appended by building a new list from the old
 * one plus the page, and clearOrders empties it. Row taps go to the OrderListener given at
 * construction.
 */
package app.clinic.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.bean.Gender
import com.norvatra.clinics.doctor.bean.Orders
import listeners.OrderListener
import app.support.DateUtil
import app.databinding.OrderItemBinding

class OrdersAdapter(
    private val listener: OrderListener?,
    private var orders: List<Orders?>
) : RecyclerView.Adapter<OrdersAdapter.OrderViewHolder>() {

    fun appendOrders(orders: List<Orders?>) {
        // Read before the list grows, so the insert range starts at the old end. For example, 10
        // rows plus 5 new ones notifies positions 10 to 14.
        val positionStart = itemCount
        this.orders = this.orders + orders
        notifyItemRangeInserted(positionStart, orders.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bind(orders[position], listener)
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    class OrderViewHolder(private val binding: OrderItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private fun onOrderClick(orders: Orders?, listener: OrderListener?, view: View) {
            // Taps on a null order, or with no listener set, are ignored.
            if (orders != null && listener != null) {
                listener.onOrderSelected(orders)
            }
        }

        fun bind(orders: Orders?, listener: OrderListener?) {

            binding.secondaryText.text =
                if (orders?.patientId.isNullOrEmpty() || orders?.patientId == "null") "-" else orders?.patientId
            binding.tertiaryText.text =
                if (orders?.name.isNullOrEmpty() || orders?.name == "null") "-" else orders?.name
            var gender = orders?.gender ?: "-"
            // The raw gender is mapped to its short form through Gender.getGender, and a null
            // result falls back to "-".
            gender = Gender.getGender(gender)?.genderShortForm ?: "-"
            val trimmedAge = orders?.age?.trim()
            var age = DateUtil.normalizeNumber(trimmedAge)
            // Whatever DateUtil.normalizeNumber returns as empty, including for a blank age, is
            // shown as "-".
            age = if (age.isEmpty()) "-" else age
            // Also covers an empty short form, so an order with neither age nor gender shows "- |
            // -".
            gender = gender.takeIf { it.isNotEmpty() } ?: "-"
            binding.primaryText.text = "$age | $gender"

            binding.rootLayout.setOnClickListener { view ->
                onOrderClick(orders, listener, view)
            }
        }

        companion object OrderViewHolderFactory {
            fun create(parent: ViewGroup): OrderViewHolder {
                val binding =
                    OrderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return OrderViewHolder(binding)
            }
        }
    }

    fun clearOrders() {
        // A fresh empty list is assigned instead of clearing the old one, and every row is
        // redrawn.
        orders = emptyList()
        notifyDataSetChanged()
    }
}
