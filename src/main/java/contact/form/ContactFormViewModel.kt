/*
 * Backs a form that creates or edits a clinic contact. loadContact fills the form from an existing
 * contact: it turns the note into an upper-case role, keeps the doctorId, removes leading zeros
 * and spaces from the mobile, and splits off a country code. submitContact validates the input,
 * builds request params and calls createClinicContact or updateClinicContact. The update path uses
 * the doctorId kept by loadContact. Results and errors reach the UI only through the LiveData
 * fields, posted with postValue, and a saved contact is also stored in ClinicContactSession.
 */
package contact.form

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.clinic.ClinicRepository
import app.prefs.SessionPrefs
import app.support.ClinicContactSession
import com.loopj.android.http.RequestParams
import com.rilixtech.Country
import com.rilixtech.CountryCodePicker
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.ClinicContact
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.utils.Utils

class ContactFormViewModel(
        private val repository: ClinicRepository,
        application: Application
) : AndroidViewModel(application) {
    val user: UserBean? = repository.userProfile
    var contactName = ""
    var contactMobile = ""
    var contactEmail = ""
    private var role = ""
    var doctorId = ""
    private var note = ""

    private val roleLiveInternal = MutableLiveData<String>()
    val roleData: LiveData<String> = roleLiveInternal

    private val countryCodeLiveInternal = MutableLiveData<Int>()
    val countryCodeData: LiveData<Int> = countryCodeLiveInternal

    private val errorLiveInternal = MutableLiveData<String>()
    val errorData: LiveData<String> = errorLiveInternal

    private val contactLiveInternal = MutableLiveData<ClinicContact>()
    val contactData: LiveData<ClinicContact> = contactLiveInternal

    private val duplicateErrorLiveInternal = MutableLiveData<String>()
    val duplicateErrorLive: LiveData<String> = duplicateErrorLiveInternal

    /**
     * The mobile sent is the country code joined to the number, so "+44" and "7700" give
     * "+447700". The username is the name in lower case.
     */
    private fun buildRequestMap(name: String, email: String, mobile: String, countryCodeSelected: String?, note: String): RequestParams {
        val userMobile: String = countryCodeSelected + mobile
        val requestParams = RequestParams()
        requestParams.put("doctorName", name)
        requestParams.put("mobile", userMobile)
        requestParams.put("email", email)
        requestParams.put("username", name.lowercase())
        requestParams.put("note", note)
        return requestParams
    }

    /**
     * Patterns.PHONE only checks the shape of the text. It does not check that the number exists.
     */
    private fun isValidPhone(phone: CharSequence): Boolean {
        return Patterns.PHONE.matcher(phone).matches()
    }

    /**
     * Each country whose "+" plus phone code starts the number overwrites code, so the last match
     * in list order wins. With a country of code "1", "+15551234" gives ["+1", "5551234"]. With no
     * match, the code is empty and the whole number becomes the second element. The result always
     * has two elements.
     */
    private fun splitCountryCode(phoneNumber: String, countries:MutableList<Country>): ArrayList<String> {
        var phone: String? = null
        var code = ""
        for (c: Country in countries) {
            if (phoneNumber.startsWith("+" + c.phoneCode)) {
                code = "+" + c.phoneCode
            }
        }
        phone = phoneNumber.substring(code.length, phoneNumber.length)
        val pho = ArrayList<String>()
        pho.add(code)
        pho.add(phone)
        return pho
    }

    /**
     * Changes the contact passed in. Leading zeros go first and spaces after, so "00 44 77"
     * becomes "4477".
     */
    private fun stripLeadingZeros(contact: ClinicContact) {
        var number: String = contact.mobile
        while (number.startsWith("0")) {
            number = number.substring(1, number.length)
        }
        number = number.replace(" ", "")
        contact.mobile = number
    }

    /**
     * Checks run in the order name, mobile, email, phone pattern, and only the first failure posts
     * its message. An empty email is accepted.
     */
    private fun validateInputs(name: String, email: String, mobile: String, countryCodeSelected: String?): Boolean {
        if (name.isEmpty()) {
            errorLiveInternal.postValue(BelraVexApplication.getAppContext().getString(R.string.text_empty_doctor_name_error))
            return false
        }
        if (mobile.isEmpty()) {
            errorLiveInternal.postValue(BelraVexApplication.getAppContext().getString(R.string.text_invalid_mobile_number_error))
            return false
        } else if (email.isNotEmpty() && !Utils.isValidEmail(email)) {
            errorLiveInternal.postValue(BelraVexApplication.getAppContext().getString(R.string.text_invalid_email_error))
            return false
        } else {
            val userMobile: String = countryCodeSelected + mobile
            if (isValidPhone(userMobile)) {
                return true
            } else {
                errorLiveInternal.postValue(BelraVexApplication.getAppContext().getString(R.string.text_invalid_mobile_number_error))
                return false
            }
        }
    }

    fun loadContact(clinicContact: ClinicContact, allCountries: MutableList<Country>) {
        // A note of "nurse" gives the role "NURSE"; a null or empty note gives "".
        val tempRole: String = clinicContact.note.takeIf { !it.isNullOrEmpty() }?.uppercase() ?: ""
        setRole(tempRole)
        doctorId = clinicContact.doctorId
        // Rewrites clinicContact.mobile itself, and the split below reads that cleaned value.
        stripLeadingZeros(clinicContact)
        val countryCodePhone = splitCountryCode(clinicContact.mobile, allCountries)
        var countryCodeVal: String
        var mobileVal: String = clinicContact.mobile
        // The picker's default code is used when no country prefix matches.
        countryCodeVal = CountryCodePicker(getApplication()).defaultCountryCode
        if (countryCodePhone.size >= 2) {
            mobileVal = countryCodePhone[1]
            if (countryCodePhone[0].isNotEmpty()) {
                countryCodeVal = countryCodePhone[0]
            }
        }
        contactName = clinicContact.doctorName
        contactMobile = mobileVal
        contactEmail = clinicContact.email
        // A split code such as "+44" parses to 44, because toInt accepts a leading plus sign.
        if (countryCodeVal.isNotEmpty()) {
            countryCodeLiveInternal.postValue(countryCodeVal.toInt())
        }
    }

    /**
     * Posts on every call, even when the role has not changed.
     */
    fun setRole(role: String) {
        this.role = role
        roleLiveInternal.postValue(this.role)
    }

    /**
     * Posts the stored role again so observers receive it again.
     */
    fun reloadRole() {
        setRole(this.role)
    }

    fun submitContact(contactName: String, contactEmail: String, contactMobile: String, countryCode: String?, update: Boolean, contactNote: String ,othersContactNote: String) {
        if (!validateInputs(contactName, contactEmail, contactMobile, countryCode)) {
            return
        }
        // The choice "OTHERS" means the free-text note is sent in place of the chosen one.
        val note : String = (if (contactNote == "OTHERS") othersContactNote else contactNote)
        if (!update) {
            val map = buildRequestMap(contactName, contactEmail, contactMobile, countryCode, note)
            // user!! throws when no profile was loaded.
            repository.createClinicContact(map, getApplication(), user!!) { contact: ClinicContact?, error: String?, e: Int? ->
                if (error != null) {
                    // A third callback value of 405 routes the error to duplicateErrorLive; any
                    // other value routes it to errorData.
                    if (e == 405) {
                        duplicateErrorLiveInternal.postValue(error)
                    } else {
                        errorLiveInternal.postValue(error)
                    }
                }
                // Error and contact are checked separately, so a reply that carries both posts to
                // both.
                if (contact != null) {
                    contactLiveInternal.postValue(contact)
                    ClinicContactSession.obtain().clinicContact = contact
                }
            }
        } else {
            val map = buildRequestMap(contactName, contactEmail, contactMobile, countryCode, note)
            repository.updateClinicContact(doctorId, map, getApplication(), user!!) { contact: ClinicContact?, error: String? ->
                if (error != null) {
                    errorLiveInternal.postValue(error)
                }
                if (contact != null) {
                    // The form values overwrite the reply, so observers see what was typed. The
                    // mobile here carries the country code, as it was sent.
                    contact.mobile = (countryCode ?: "") + contactMobile
                    contact.doctorName = contactName
                    contact.email = contactEmail
                    contact.doctorId = doctorId
                    contactLiveInternal.postValue(contact)
                    // When the edited contact is the signed-in user, the user's name and mobile
                    // are copied over and saved with SessionPrefs.setUser.
                    if (user.doctorId == contact.doctorId) {
                        user.doctorName = contact.doctorName
                        user.mobile = contact.mobile
                        SessionPrefs.setUser(user)
                    }
                    ClinicContactSession.obtain().clinicContact = contact
                }
            }
        }
    }

}
