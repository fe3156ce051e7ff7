/*
 * Holds the patient form state for an ECG capture and turns a capture into a cached record. Form
 * fields are ObservableFields, and results reach the UI through LiveData, most of them wrapped in
 * Event. prepareCase checks the email and snapshots the form into savedCase. saveCase later reads
 * that snapshot on the IO dispatcher to stamp patient details onto the ECG JSON, merge
 * measurements, cache the result under a timestamp name and save images. prepareCase must
 * therefore run before saveCase, or the record is built with null patient fields, while the
 * validation helpers and loadOrders stand apart from this flow.
 */
package app.patient

import android.app.Application
import android.graphics.Bitmap
import android.util.Patterns
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Event
import com.norvatra.clinics.doctor.bean.Gender
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.utils.Utils
import app.telvodex.EcgUploadCache
import app.image.ImageSaver
import app.printer.PrinterConfigStore
import app.support.AnalyticsTracker
import app.support.TextUtil
import patient.PatientDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The repository supplies orders to loadOrders, and the application gives the context used for
 * strings, image saving and the printer config store.
 */
class PatientDetailViewModel(
    private val repository: OrderRepository,
    application: Application
) : AndroidViewModel(application) {

    private val firstName = ObservableField<String>()

    private val patientId = ObservableField<String>()

    private val phoneNumber = ObservableField<String>()

    private val lastName = ObservableField<String>()

    private val email = ObservableField<String>()

    private val genderLiveData = MutableLiveData<Gender>()

    private val notes = ObservableField<String>()

    private val savingLiveData = MutableLiveData<Boolean>()

    private val ecgOutputLiveData = MutableLiveData<Event<String>>()

    /**
     * Snapshot from the last prepareCase that passed the email check; saveCase reads it, and it
     * stays null until then.
     */
    private var savedCase: PatientDetails? = null

    private val invalidEmailLiveData = MutableLiveData<Boolean>()

    private val caseLiveData = MutableLiveData<Event<PatientDetails>>()

    private val completionLiveData = MutableLiveData<Event<Boolean>>()

    private val invalidEcgLiveData = MutableLiveData<Event<Unit>>()

    private val landscapeModeLiveData = MutableLiveData<Event<Boolean>>()

    private val ordersLiveData = MutableLiveData<List<Orders>>()

    /**
     * Singleton store whose thermal printer flag decides, through isSaveToGalleryEnabled, whether
     * the Bluetooth image is saved.
     */
    private val userSessionStore = PrinterConfigStore.getInstance(application)

    /**
     * Sets the given id to the patient id field.
     *
     * @param id the patient id to set
     */
    fun setPatientId(id: String) {
        patientId.set(id)
    }

    /**
     * Blanks every text field but leaves the gender and savedCase as they were.
     */
    fun clearForm() {
        patientId.set("")
        firstName.set("")
        lastName.set("")
        phoneNumber.set("")
        email.set("")
        notes.set("")
    }

    fun getPhoneNumber(): ObservableField<String> {
        return phoneNumber
    }

    fun getEmail(): ObservableField<String> {
        return email
    }

    fun getNotes(): ObservableField<String> {
        return notes
    }

    fun getGenderLiveData(): MutableLiveData<Gender> {
        return genderLiveData
    }

    fun getLandscapeModeLiveData(): MutableLiveData<Event<Boolean>> = landscapeModeLiveData

    fun getInvalidEcgLiveData(): MutableLiveData<Event<Unit>> {
        return invalidEcgLiveData
    }

    fun getCaseLiveData(): MutableLiveData<Event<PatientDetails>> {
        return caseLiveData
    }

    /**
     * @return the patient id field
     */
    fun getPatientId(): ObservableField<String> {
        return patientId
    }

    fun loadOrders() {
        // Only a non-null list is published; err is not read, so on failure observers keep the
        // previous list.
        repository.fetchOrders { orderList, err ->
            if (orderList != null) {
                ordersLiveData.value = orderList
            }
        }
    }

    fun getOrdersLiveData(): MutableLiveData<List<Orders>> = ordersLiveData

    fun getFirstName(): ObservableField<String> {
        return firstName
    }

    fun getLastName(): ObservableField<String> {
        return lastName
    }

    fun getCompletionLiveData(): MutableLiveData<Event<Boolean>> {
        return completionLiveData
    }

    /**
     * Null or empty gives false; otherwise the text must parse as an Int, so "007" gives true and
     * "0" gives false.
     */
    fun isNonZero(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        return value.toInt() != 0
    }


    fun getEcgOutputLiveData(): MutableLiveData<Event<String>> {
        return ecgOutputLiveData
    }

    fun getInvalidEmailLiveData(): MutableLiveData<Boolean> {
        return invalidEmailLiveData
    }

    /**
     * Null or empty ids fail, and any other id passes only if TextUtil.isSafeAscii accepts it.
     */
    fun isPatientIdValid(): Boolean {
        val id = patientId.get()
        if (id.isNullOrEmpty()) return false
        return patientId.get()?.let { TextUtil.isSafeAscii(it) } ?: false
    }

    /** The name is required and may hold only safe text. */
    fun isPatientNameValid(name: String?): Boolean {
        if (name.isNullOrEmpty()) return false
        return TextUtil.isSafeText(name)
    }

    /**
     * The phone is optional, so null or empty passes; otherwise the trimmed text must satisfy
     * TextUtil.isSafeText.
     */
    fun isPhoneValid(phone: String?): Boolean {
        if (phone.isNullOrEmpty()) return true
        val publicPhoneNumber = phone.trim().toString()
        if (!TextUtil.isSafeText(publicPhoneNumber.trimEnd().toString())) {
            return false
        }
        return true
    }

    fun getSavingLiveData(): MutableLiveData<Boolean> {
        return savingLiveData
    }

    fun isSaveToGalleryEnabled(): Boolean {
        // Only an explicit true counts, so a null LiveData value reads as disabled.
        return userSessionStore.isThermalPrinterEnabled().value == true
    }

    fun prepareCase() {
        // An empty email is allowed, but a non-empty one must match Patterns.EMAIL_ADDRESS, or the
        // method signals invalidEmailLiveData and returns before savedCase or caseLiveData change.
        if (!email.get().isNullOrEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email.get()!!)
                .matches()
        ) {
            invalidEmailLiveData.value = false
            return
        }

        // The form binds its Name field to firstName, Mobile to lastName and Age to phoneNumber.
        // Id, name and email are trimmed and collapsed, while the mobile and notes are kept as
        // entered. Leading zeros are stripped from the age, so "038" becomes "38".
        val case = PatientDetails(
            TextUtil.trimCollapse(patientId.get() ?: ""),
            TextUtil.trimCollapse(firstName.get() ?: ""),
            "",
            lastName.get() ?: "",
            TextUtil.trimCollapse(email.get() ?: ""),
            notes.get() ?: ""
        ).apply {
            // The saved case reads age and gender from here.
            age = phoneNumber.get()?.trimStart('0')
            // Stored as the enum name, which saveCase maps back with Gender.getGender; with no
            // gender chosen it is null.
            gender = genderLiveData.value?.name
        }
        // The same object is kept for saveCase and sent to observers; an age entered as "000" ends
        // up as an empty string after trimming.
        savedCase = case
        caseLiveData.value = Event(case)
    }

    /**
     * Saves only the first bitmap of each array, both under the cached JSON's name. The ECG image
     * is saved whenever present, and the Bluetooth one only when isSaveToGalleryEnabled is true.
     */
    private fun saveEcgImages(
        bitmaps: Array<Bitmap>?,
        bluetoothBitmap: Array<Bitmap>?,
        fileName: String
    ) {
        if (!bitmaps.isNullOrEmpty()) {
            val context = getApplication<Application>().applicationContext
            ImageSaver.saveEcgImage(
                bitmaps[0],
                fileName,
                context
            )
        }

        if (isSaveToGalleryEnabled() && !bluetoothBitmap.isNullOrEmpty()) {
            val context = getApplication<Application>().applicationContext
            ImageSaver.saveBluetoothImage(
                bluetoothBitmap!![0],
                fileName,
                context
            )

        }


    }

    /**
     * Stores the given ECG JSON in the cache under a timestamp-based name and returns that name.
     *
     * @param ecgJson the JSON object containing ECG data
     * @return the name of the cached ECG JSON entry
     */
    private fun writeEcgJsonToFile(ecgJson: JSONObject): String {
        // The name is the current millisecond time as text, and the same name is later handed to
        // saveEcgImages and emitted to observers.
        val fileName = "" + System.currentTimeMillis()
        EcgUploadCache.insertEcg(ecgJson.toString(), fileName)
        return fileName
    }

    /**
     * Saves the captured ECG JSON data to the cache.
     *
     * @param data the ECG JSON string
     */
    fun saveCase(
        data: String?,
        bitmaps: Array<Bitmap>?,
        bluetoothBitmap: Array<Bitmap>?,
        measurements: String?
    ) {
        // viewModelScope dispatches on the main thread, so the LiveData values outside the IO
        // block can be set directly.
        viewModelScope.launch {
            AnalyticsTracker.getInstance().log(
                getApplication<Application>().applicationContext.getString(
                    R.string.ecg_output_received_from_sdk
                )
            )
            var fileName = ""

            val observations = JSONObject(data ?: "")
            // A missing CapturedBufferSize defaults to 0 and is reported invalid below; demoEcg is
            // null when there is no meta object, which counts as not demo.
            val capturedBufferSize = observations.optInt("CapturedBufferSize", 0)
            val ecgInfo = observations.optJSONObject("meta")
            val demoEcg = ecgInfo?.optBoolean("isDemoEcg")

            // Captures with any other buffer size are reported as invalid
            if (capturedBufferSize != 7000) {
                // A rejected capture sets no saving state and caches nothing; observers only get
                // the invalid event.
                invalidEcgLiveData.value = Event(Unit)
                return@launch
            }

            savingLiveData.value = true
            // Suspends the launched coroutine until the IO work finishes, so fileName is assigned
            // before it is posted below.
            coroutineScope {
                withContext(Dispatchers.IO) {
                    val caseInfo = savedCase
                    val patientId = caseInfo?.patientId
                    // Maps the stored enum name to its short form; an unknown name gives "", and a
                    // missing case or gender gives null.
                    val gender = caseInfo?.gender?.let { Gender.getGender(it)?.genderShortForm ?: "" }

                    // A demo capture replaces the first name with a fixed demo string, while every
                    // other detail still comes from savedCase.
                    val firstName = if (demoEcg == true) {
                        getApplication<Application>().applicationContext.getString(R.string.patient_id_demo_mode_name)
                    } else caseInfo?.firstName
                    val lastName = caseInfo?.lastName
                    val age = caseInfo?.age
                    val phone = caseInfo?.phone
                    val data = Utils.addDeviceAndPatientDetails(
                        observations,
                        patientId,
                        gender,
                        firstName,
                        lastName,
                        age,
                        phone,
                        caseInfo?.email
                    )
                    // The measurements are merged into the detailed JSON, and this merged object
                    // is what gets cached and named.
                    val newData = Utils.mergeEcgMeasurements(JSONObject(measurements ?: ""), data)
                    fileName = writeEcgJsonToFile(newData)
                    saveEcgImages(bitmaps, bluetoothBitmap, fileName)
                }
            }
            // Cleared only after caching and image saving have returned, and the file name is
            // emitted last, so observers get a name whose cache entry already exists.
            savingLiveData.value = false
            AnalyticsTracker.getInstance().log(
                getApplication<Application>().applicationContext.getString(
                    R.string.ecg_output_saved_locally
                )
            )
            ecgOutputLiveData.value = Event(fileName)
        }
    }
}
