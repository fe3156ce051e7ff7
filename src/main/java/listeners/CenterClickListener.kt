package listeners

import com.norvatra.clinics.doctor.bean.UserBean

/** Told when a clinic row of the centre list is tapped. */
interface CenterClickListener {
    fun onCenterClick(center: UserBean)
}
