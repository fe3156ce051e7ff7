package listeners

import com.norvatra.clinics.doctor.bean.Ecg

/** Told when a case row of the ECG/echo lists is tapped or opened. */
interface EcgItemListener {
    fun onEcgSelected(ecg: Ecg)
    fun onLocalEcgSelected(ecgLocalId: String)
    fun onEcgClicked(ecg: Ecg, position: Int)
    fun onEcgOpened(ecg: Ecg, position: Int, isLocal: Boolean)
    fun onEchoOpened(ecg: Ecg, position: Int)
}
