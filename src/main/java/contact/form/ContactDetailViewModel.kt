/*
 * Shows one clinic contact and can delete it through the repository. applyContact copies a
 * ClinicContact into the public name, mobile and email strings and keeps its doctorId. loadStatus
 * later sends that stored id to deleteClinicContact, so applyContact has to run first. Results
 * reach the UI through LiveData: an error string on statusData, true on flagData after a delete
 * with no error, and true on primaryData when the contact is the signed-in user. The user profile
 * is read once from the repository in init.
 */
package contact.form

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.clinic.ClinicRepository
import com.norvatra.clinics.doctor.bean.ClinicContact
import com.norvatra.clinics.doctor.bean.UserBean

class ContactDetailViewModel(
        repository: ClinicRepository,
        application: Application
) : AndroidViewModel(application) {
    private val repository: ClinicRepository
    private val user: UserBean?
    var contactName = ""
    var contactMobile = ""
    var contactEmail = ""
    private var doctorId = ""

    private val getStatusLiveInternal = MutableLiveData<String>()
    val statusData: LiveData<String> = getStatusLiveInternal

    private val deleteLiveInternal = MutableLiveData<Boolean>()
    val flagData: LiveData<Boolean> = deleteLiveInternal

    private val isPrimaryLiveInternal = MutableLiveData<Boolean>()
    val primaryData: LiveData<Boolean> = isPrimaryLiveInternal

    /**
     * Does nothing when no user profile was loaded. The callback posts with postValue, so it may
     * run off the main thread.
     */
    fun loadStatus() {
        if (user != null) {
            repository.deleteClinicContact(
                doctorId,
                getApplication(),
                user
            ) { _: ClinicContact?, error: String? ->
                if (error != null) {
                    getStatusLiveInternal.postValue(error)
                } else {
                    deleteLiveInternal.postValue(true)
                }
            }
        }
    }

    fun isPrimaryUser(): Boolean {
        // Only isPrimary equal to 1 counts as primary; null or any other number gives false.
        return (user != null && user.isPrimary != null && user.isPrimary == 1)
    }

    fun applyContact(clinicContact: ClinicContact?) {
        if (null != clinicContact) {
            var name = clinicContact.doctorName
            val note = clinicContact.note
            // A note is appended in parentheses, so name "Sam" with note "Nurse" becomes "Sam
            // (Nurse)".
            if ((!note.isNullOrEmpty())) {
                name = "$name ($note)"
            }
            contactName = name
            contactMobile = clinicContact.mobile
            contactEmail = clinicContact.email
            doctorId = clinicContact.doctorId
            // Posts only true, never false, so a later contact that is not the user leaves an
            // earlier true in place.
            if (user?.doctorId == doctorId) {
                isPrimaryLiveInternal.postValue(true)
            }
        }
    }

    init {
        this.repository = repository
        user = this.repository.userProfile
    }
}
