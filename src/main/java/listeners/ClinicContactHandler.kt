package listeners

import com.norvatra.clinics.doctor.bean.ClinicContact

/** Told when a contact row is tapped. */
interface ClinicContactHandler {
    fun onContactClick(contact: ClinicContact?)
}
