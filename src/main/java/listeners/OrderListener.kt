package listeners

import com.norvatra.clinics.doctor.bean.Orders

/** Told when an order of the order lookup is picked. */
interface OrderListener {
    fun onOrderSelected(order: Orders)
}
