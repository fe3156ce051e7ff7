package contact.form

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.clinic.ClinicRepository
import com.norvatra.clinics.doctor.bean.ClinicContact

/**
 * The clinic's contacts, split into the primary (owner) contacts and the others, for the contact
 * list. Opened from the registration flow it shows the "next" button instead of the ECG-list links.
 */
class ContactListViewModel(
        private val repository: ClinicRepository,
        application: Application
) : AndroidViewModel(application) {

    private var comingFromRegister = false

    private val ownerContactsLiveInternal = MutableLiveData<ArrayList<ClinicContact>>()
    val ownerContacts: LiveData<ArrayList<ClinicContact>> = ownerContactsLiveInternal

    private val otherContactsLiveInternal = MutableLiveData<ArrayList<ClinicContact>>()
    val otherContacts: LiveData<ArrayList<ClinicContact>> = otherContactsLiveInternal

    private val errorLiveInternal = MutableLiveData<String>()
    val errorMessage: LiveData<String> = errorLiveInternal

    private val portalBannerLiveInternal = MutableLiveData<Boolean>()
    val portalBannerVisible: LiveData<Boolean> = portalBannerLiveInternal

    fun setComingFromRegister(comingFromRegister: Boolean) {
        this.comingFromRegister = comingFromRegister
    }

    fun getIsFromEcgList(): Boolean = !comingFromRegister

    fun getIsNextVisible(): Boolean = comingFromRegister

    /**
     * Does nothing without a signed-in user. The portal banner is shown to users who are not the
     * clinic's primary user, since only the primary user manages contacts here.
     */
    fun loadContacts() {
        val user = repository.userProfile ?: return
        portalBannerLiveInternal.postValue(user.isPrimary != 1)
        repository.getClinicContacts(getApplication(), user) { owners, others, error ->
            if (error != null) {
                errorLiveInternal.postValue(error)
            } else {
                ownerContactsLiveInternal.postValue(owners)
                otherContactsLiveInternal.postValue(others)
            }
        }
    }
}
