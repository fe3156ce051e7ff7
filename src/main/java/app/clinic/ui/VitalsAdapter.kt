package app.clinic.ui

import com.norvatra.clinics.doctor.bean.LifeStyleEditData

/** The report's lifestyle entries, each ticked to keep it. */
class VitalsAdapter(lifeStyles: List<LifeStyleEditData>) :
    CheckedTextAdapter(lifeStyles.map { it.lifeStyle ?: "" })
