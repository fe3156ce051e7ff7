package app.clinic.ui

import com.norvatra.clinics.doctor.bean.MedicationInEditMedication

/** The report's medications, each ticked to keep it. */
class EchoAdapter(medications: List<MedicationInEditMedication>) :
    CheckedTextAdapter(medications.map { it.medication ?: "" })
