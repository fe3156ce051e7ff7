/*
 * Holds the state behind editing the vitals, complaints, medications, lifestyles and cardiac
 * history of the ECG or echo report loaded from EcgEchoHolder. selectReport pulls the shared
 * report in. populateFromVitals parses its stored JSON-array strings into backing beans and posts
 * editable lists. The submit and save paths turn edited values back into Vitals, set them on the
 * loaded report and send them through the repository, with the outcome posted to networkState as
 * LOADING, then SUCCESS, UNAUTHORIZED or FAILED. run copies the loaded reports back into the
 * holder, so it belongs after the edits that should be shared.
 */
package doctor.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.clinic.EcgVitalsRepository
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.PelsaBexData
import com.norvatra.clinics.doctor.bean.Complaint
import com.norvatra.clinics.doctor.bean.ComplaintInEditComplaint
import com.norvatra.clinics.doctor.bean.DefaultComplaints
import com.norvatra.clinics.doctor.bean.DefaultMedications
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.LifeStyleData
import com.norvatra.clinics.doctor.bean.LifeStyleEditData
import com.norvatra.clinics.doctor.bean.Medication
import com.norvatra.clinics.doctor.bean.MedicationInEditMedication
import com.norvatra.clinics.doctor.bean.Vitals
import com.norvatra.clinics.doctor.network.NetworkState
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.support.DeviceUtils
import app.support.EcgEchoHolder
import com.google.gson.Gson

class ReportViewModel(private val repository: EcgVitalsRepository, application: Application) :
        AndroidViewModel(application) {
    /**
     * The populate methods post here each complaint name, and to the field below each medication
     * name, that the default lists do not contain; because postValue is used, several unknown
     * names found in one pass may reach observers only as the last one.
     */
    val unknownComplaints: MutableLiveData<String> = MutableLiveData()
    val unknownMedications: MutableLiveData<String> = MutableLiveData()
    /**
     * Backing beans that populateFromVitals fills from parsed JSON arrays and the populate methods
     * read; they keep the last successfully parsed values between calls.
     */
    private val complaint = Complaint()
    private val medication = Medication()
    private val lifeStyleData = LifeStyleData()
    private val complaints: MutableLiveData<ArrayList<ComplaintInEditComplaint>> =
        MutableLiveData()
    private val medications: MutableLiveData<ArrayList<MedicationInEditMedication>> =
        MutableLiveData()
    private val lifestyles: MutableLiveData<ArrayList<LifeStyleEditData>> =
        MutableLiveData()
    /**
     * Fed only by refreshPelsaBex with the loaded report's pelsaBex history.
     */
    private val cardiacHistories: MutableLiveData<java.util.ArrayList<PelsaBexData>> =
        MutableLiveData()
    val networkState: MutableLiveData<NetworkState> = MutableLiveData()
    /**
     * Set by selectReport; both can be non-null if it is called once for each type, and then every
     * upload path acts on both.
     */
    var ecg: Ecg? = null
    var echo: Echo? = null


    fun getComplaints(): MutableLiveData<ArrayList<ComplaintInEditComplaint>> {
        return complaints
    }

    fun getLifestyles(): MutableLiveData<ArrayList<LifeStyleEditData>> {
        return lifestyles
    }

    fun getMedications(): MutableLiveData<ArrayList<MedicationInEditMedication>> {
        return medications
    }

    /**
     * Echo's history is posted first, then ecg's; with both loaded, ecg's value is posted last,
     * and since postValue coalesces pending values, observers may see only that one.
     */
    fun refreshPelsaBex() {
        echo?.run {
            cardiacHistories.postValue(pelsaBex)
        }
        ecg?.run {
            cardiacHistories.postValue(pelsaBex)
        }
    }


    /**
     * Sends the core vitals only, without habits, weight or height, unlike saveVitals, and stores
     * them on each loaded report before uploading; with both reports loaded the same params go out
     * twice.
     */
    private fun sendVitals(vitals: Vitals, patientName: String) {
        val jsonObject = JSONObject()
        jsonObject.put("bp", vitals.bp)
        jsonObject.put("oxygen", vitals.oxygen)
        jsonObject.put("pulse", vitals.pulse)
        jsonObject.put("rr", vitals.rr)
        jsonObject.put("complaint", vitals.complaint)
        jsonObject.put("medication", vitals.medication)
        val requestParams = RequestParams()
        requestParams.add("vitals", jsonObject.toString())
        requestParams.add("patientName", patientName)
        ecg?.run {
            ecg?.vitals = vitals
            ecg?.patientName = patientName
            // ecgid belongs to the receiver report; the !! throws a NullPointerException if it has
            // no id, after vitals and name are already set on it.
            uploadReport(requestParams, ecgid!!)
        }
        echo?.run {
            echo?.vitals = vitals
            echo?.patientName = patientName
            uploadReport(requestParams, ecgid!!)
        }
    }

    /**
     * Posts SUCCESS when a success value comes back, UNAUTHORIZED on status 401 and FAILED with
     * the error message otherwise; the checks are independent, so a callback carrying both values
     * posts two states.
     */
    private fun uploadReport(requestParams: RequestParams, ecgId: String) {

        repository.fetchEcgVitals(ecgId, requestParams) { success, errorResponse ->
            if (success != null)
                networkState.postValue(NetworkState.SUCCESS)
            if (errorResponse != null) {
                if (errorResponse.statusCode == 401)
                    networkState.postValue(NetworkState.UNAUTHORIZED)
                else networkState.postValue(
                    NetworkState(
                        NetworkState.Status.FAILED,
                        errorResponse.message
                    )
                )
            }
        }
    }

    /**
     * Builds a fresh Vitals from vitalsData and the chosen lists and returns it without uploading,
     * though LOADING is posted first.
     */
    fun prepareVitals(
        vitalsData: Vitals,
        complaints: ArrayList<String>?,
        medications: ArrayList<String>?,
        lifeStyle: ArrayList<String>?
    ): Vitals {
        networkState.postValue(NetworkState.LOADING)
        // Starts from a Vitals built with nine empty strings; only the fields assigned below take
        // values from the input.
        val vitalsPreparation = Vitals("", "", "", "", "", "", "", "", "")
        vitalsPreparation?.run {
            pulse = vitalsData.pulse
            bp = vitalsData.bp
            rr = vitalsData.rr
            oxygen = vitalsData.oxygen
            height = vitalsData.height
            weight = vitalsData.weight
            // Free-text complaint is appended to the caller's list, changing it in place; e.g.
            // complaints ["Cough"] plus complaint "Fever" serialize as one array of both. With a
            // null list the text is dropped.
            vitalsData.complaint?.let {
                if (it.isNotEmpty())
                    complaints?.add(it.toString())
            }
            complaints?.let {
                // Serialized with DeviceUtils.formatAsJsonArray. populateFromVitals reads this field
                // back with JSONArray.
                complaint = DeviceUtils.formatAsJsonArray(it)
            }
            vitalsData.medication?.let {
                if (it.isNotEmpty())
                    medications?.add(it.toString())
            }
            medications?.let {
                medication = DeviceUtils.formatAsJsonArray(it)
            }
            // Lifestyles are only serialized; there is no free-text field to merge in.
            lifeStyle?.let {
                habits = DeviceUtils.formatAsJsonArray(it)
            }

        }
        return vitalsPreparation
    }

    // Loads the shared ECG report for "Ecg", otherwise the shared echo report
    fun selectReport(reportType: String?) {
        // Matching ignores case, so "ECG" also loads the ECG report; a null type falls to the echo
        // branch. Neither branch clears the other field.
        if (reportType.equals("Ecg", true))
            ecg = EcgEchoHolder.getInstance().ecg
        else echo = EcgEchoHolder.getInstance().echo
    }

    /**
     * Same list merging as prepareVitals, but without height, weight or habits, and the result is
     * sent at once through sendVitals with the patient name.
     */
    fun submitVitals(
        vitalsData: Vitals,
        patientName: String,
        complaints: ArrayList<String>?,
        medications: ArrayList<String>?
    ) {
        networkState.postValue(NetworkState.LOADING)
        val vitalsToSend = Vitals("", "", "", "", "", "", "", "", "")
        vitalsToSend?.run {
            pulse = vitalsData.pulse
            bp = vitalsData.bp
            rr = vitalsData.rr
            oxygen = vitalsData.oxygen
            vitalsData.complaint?.let {
                if (it.isNotEmpty())
                    complaints?.add(it.toString())
            }
            complaints?.let {
                complaint = DeviceUtils.formatAsJsonArray(it)
            }
            vitalsData.medication?.let {
                if (it.isNotEmpty())
                    medications?.add(it.toString())
            }
            medications?.let {
                medication = DeviceUtils.formatAsJsonArray(it)
            }
        }
        sendVitals(vitalsToSend, patientName)
    }

    /**
     * Wraps each parsed medication name for the edit list and reports names missing from
     * DefaultMedications through unknownMedications; when nothing has been parsed an empty list is
     * still posted.
     */
    private fun populateMedications() {
        val defaultMedications = DefaultMedications(BelraVexApplication.getAppContext())
        val medicationArrayList: java.util.ArrayList<MedicationInEditMedication> = ArrayList()
        if (medication.medication != null) {
            for (i in medication.medication.indices) {
                val medication = MedicationInEditMedication()
                medication.medication = this.medication.medication[i]
                medicationArrayList.add(medication)
                if (!defaultMedications.checkIfMedicationFound(
                        this.medication.medication[i]
                    )
                ) unknownMedications.postValue(this.medication.medication[i])
            }
        }
        medications.postValue(medicationArrayList)
    }

    /**
     * Mirrors populateMedications for complaints, checked against DefaultComplaints.
     */
    private fun populateComplaints() {
        val defaultComplaints = DefaultComplaints(BelraVexApplication.getAppContext())
        val complaintArrayList: ArrayList<ComplaintInEditComplaint> = ArrayList()
        if (complaint.complaint != null) {
            for (i in complaint.complaint.indices) {
                val complaint = ComplaintInEditComplaint()
                complaint.complaint = this.complaint.complaint[i]
                complaintArrayList.add(complaint)
                if (!defaultComplaints.checkIfComplaintFound(this.complaint.complaint[i])) unknownComplaints.postValue(
                    this.complaint.complaint[i]
                )
            }
        }
        complaints.postValue(complaintArrayList)
    }

    /**
     * Lifestyles have no default list, so none are flagged as unknown.
     */
    private fun populateLifeStyles() {
        val lifeStyleEditDataArrayList: ArrayList<LifeStyleEditData> = ArrayList()
        if (lifeStyleData.lifeStyles != null) {
            for (i in lifeStyleData.lifeStyles) {
                val lifeStyleEditData = LifeStyleEditData()
                lifeStyleEditData.lifeStyle = i
                lifeStyleEditDataArrayList.add(lifeStyleEditData)
            }
        }
        lifestyles.postValue(lifeStyleEditDataArrayList)
    }

    /**
     * Writes the loaded reports back into the shared holder so vitals set by sendVitals or
     * saveVitals are seen by other users of EcgEchoHolder.
     */
    fun run() {
        ecg?.run {
            EcgEchoHolder.getInstance().ecg = ecg
        }
        echo?.run {
            EcgEchoHolder.getInstance().echo = echo
        }
    }

    fun getCardiacHistories(): MutableLiveData<java.util.ArrayList<PelsaBexData>> {
        return cardiacHistories
    }

    /**
     * Parses each stored JSON-array string, e.g. "[\"Cough\",\"Fever\"]" into a two-element array,
     * into its backing bean, then posts all three lists. A null vitals, an empty string or
     * malformed JSON leaves that bean with its earlier contents, and the lists are posted from
     * those.
     */
    fun populateFromVitals(vitals: Vitals?) {
        if (vitals != null) {
            val complaintString = vitals.complaint;
            if (!complaintString.isNullOrEmpty()) {
                try {
                    val complaintArray = JSONArray(complaintString)
                    val complaints = arrayOfNulls<String>(complaintArray.length())
                    for (i in 0 until complaintArray.length()) {
                        complaints[i] = complaintArray.getString(i)
                    }
                    this.complaint.complaint = complaints
                } catch (exception: JSONException) {
                    Log.d("Error", "${exception.localizedMessage}")
                }
            }
            val medicationString = vitals.medication;
            if (!medicationString.isNullOrEmpty()) {
                try {
                    val medicationArray = JSONArray(medicationString)
                    val medications = arrayOfNulls<String>(medicationArray.length())
                    for (i in 0 until medicationArray.length()) {
                        medications[i] = medicationArray.getString(i)
                    }
                    this.medication.medication = medications
                } catch (exception: JSONException) {
                    Log.d("Error", "${exception.localizedMessage}")
                }
            }
            val lifeStyleString = vitals.habits;
            if (!lifeStyleString.isNullOrEmpty()) {
                try {
                    val lifeStylesArray = JSONArray(lifeStyleString)
                    val lifeStyles = arrayOfNulls<String>(lifeStylesArray.length())
                    for (i in 0 until lifeStylesArray.length()) {
                        lifeStyles[i] = lifeStylesArray.getString(i)
                    }
                    this.lifeStyleData.lifeStyles = lifeStyles
                } catch (exception: JSONException) {
                    Log.d("Error", "${exception.localizedMessage}")
                }
            }
        }
        populateMedications()
        populateComplaints()
        populateLifeStyles()
    }

    /**
     * Unlike sendVitals, this also sends habits, weight and height, attaches each report's
     * pelsaBex history serialized with Gson, and posts no LOADING state itself.
     */
    fun saveVitals(vitals: Vitals) {
        val jsonObject = JSONObject()
        jsonObject.put("bp", vitals.bp)
        jsonObject.put("oxygen", vitals.oxygen)
        jsonObject.put("pulse", vitals.pulse)
        jsonObject.put("rr", vitals.rr)
        jsonObject.put("complaint", vitals.complaint)
        jsonObject.put("medication", vitals.medication)
        jsonObject.put("habits", vitals.habits)
        jsonObject.put("weight", vitals.weight)
        jsonObject.put("height", vitals.height)

        val requestParams = RequestParams()
        requestParams.add("vitals", jsonObject.toString())
        // The echo and ecg uploads each use their own params, carrying only that report's
        // history.
        echo?.run {
            pelsaBex?.let {
                requestParams.add("pelsaBex", Gson().toJson(it));
            }
        }
        echo?.run {
            echo?.vitals = vitals
            // As in sendVitals, the !! throws if the report has no id, after its vitals are
            // already replaced.
            uploadPelsaBex(requestParams, ecgid!!)
        }
        val ecgParams = RequestParams()
        ecgParams.add("vitals", jsonObject.toString())
        ecg?.run {
            pelsaBex?.let {
                ecgParams.add("pelsaBex", Gson().toJson(it));
            }
        }
        ecg?.run {
            ecg?.vitals = vitals
            uploadPelsaBex(ecgParams, ecgid!!)
        }
    }

    /**
     * Maps the callback to networkState exactly as uploadReport does.
     */
    private fun uploadPelsaBex(requestParams: RequestParams, ecgId: String) {

        repository.fetchEcgVitals(ecgId, requestParams) { success, errorResponse ->
            if (success != null)
                networkState.postValue(NetworkState.SUCCESS)
            if (errorResponse != null) {
                if (errorResponse.statusCode == 401)
                    networkState.postValue(NetworkState.UNAUTHORIZED)
                else networkState.postValue(
                    NetworkState(
                        NetworkState.Status.FAILED,
                        errorResponse.message
                    )
                )
            }
        }
    }
}
