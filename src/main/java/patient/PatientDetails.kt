package patient

import java.io.Serializable

/**
 * The patient a capture is taken for, handed from the patient form to the acquisition screens
 * (Intent extra "patientDetails") and shown in their header. Age and gender are set after
 * construction.
 */
data class PatientDetails(
    val patientId: String?,
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val email: String?,
    val notes: String?
) : Serializable {
    var age: String? = null
    var gender: String? = null

    /** Name printed on a report: the patient's own name unless updateTitle set another. */
    var name: String? = null
        get() = field ?: defaultTitle()
        private set

    fun defaultTitle(): String = listOfNotNull(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    fun updateTitle(title: String?) {
        name = title
    }
}
