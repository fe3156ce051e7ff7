package app.clinic.ui

import com.norvatra.clinics.doctor.bean.ComplaintInEditComplaint

/** The report's complaints, each ticked to keep it. */
class EcgAdapter(complaints: List<ComplaintInEditComplaint>) :
    CheckedTextAdapter(complaints.map { it.complaint ?: "" })
