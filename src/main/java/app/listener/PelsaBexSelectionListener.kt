package app.listener

import com.norvatra.clinics.doctor.bean.PelsaBexData

/** A tapped cardiac-history row: its position, then its entry. Hosts take the one they need. */
interface PelsaBexSelectionListener {
    fun onPositionSelected(position: Int?) {}
    fun onHistorySelected(pelsaBexData: PelsaBexData?) {}
}
