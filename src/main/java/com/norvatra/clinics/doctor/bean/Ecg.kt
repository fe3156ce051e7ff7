/*
 * Holds one ECG case record with its patient, timing and status fields, and passes it between
 * Android components through a hand-written Parcel layout. A record can be filled from a cached
 * upload's JSON with getEcgFromCachedEcg, or have millisecond timestamps derived from its ISO
 * strings with attachTimeParams. The patientData property copies patient fields out to a
 * PatientData object and back in. writeToParcel and Creator.createFromParcel must write and read
 * fields in exactly the same order, with each nullable number or nested object preceded by a 0/1
 * presence flag. The status helpers read haserror, skip, diagnosis and sentToAtlasAtInMillisecs to
 * judge case state and the prioritization window.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import app.support.DateUtil
import com.google.gson.internal.LinkedTreeMap

/**
 * preferences is typed Any because it may hold a String, a JSONObject or a Gson LinkedTreeMap;
 * writeToParcel turns the latter two into JSON text, and getPreferencesData converts any of the
 * three into Preferences.
 */
class Ecg(
    var centername: String? = null,

    var ecgid: String? = null,

    var iscritical: Int? = null,

    var patientid: String? = null,

    var haserror: Int? = null,

    var skip: Int? = null,

    var diagnosis: String? = null,

    var age: String? = null,
    var ageMonths: String? = null,
    var ageDays: String? = null,
    var sex: String? = null,
    var status: String? = null,
    var acquiredon: String? = null,
    var imageurl: String? = null,
    var patientName: String? = null,
    var patientEmail: String? = null,
    var patientContact: String? = null,
    var accquiredTimeInMillisecs: Long? = null,
    var isEcgUploaded: String? = null,
    var localEcgId: String? = null,
    var vitals: Vitals? = null,
    var reportUrl: String? = null,
    var prioritizedId: Int? = null,
    var ecgType: String? = null,
    var pendingUpload: Int? = null,
    var imageCount: Int? = null,
    var videoCount: Int? = null,
    var erroredStatus: String? = null,
    var birthdate: String? = null,
    var referredBy: String? = null,
    var deviceAcquisitionDate: String? = null,
    var patientInfoHook: String? = null,
    var sentToAtlasAtInMillisecs: Long? = null,
    var pelsaBex: ArrayList<PelsaBexData>? = null,
    var caseSubmissionTimeout: String? = null,
    var caseSubmissionType: String? = null,
    var sentToAtlasAt: String? = null,
    var diagnosedBy: String? = null,
    var preferences: Any? = null, // Preferences
    var tags: ArrayList<String>? = null,
    var lvef: Lvef? = null,
    var deviceAcquisition: String? = null,
    var showRequestDoctorDiagnosisButton: Boolean? = null
) : Parcelable {
    // Order matters here: sentToAtlasAtInMillisecs is parsed from the raw sentToAtlasAt before the
    // next line replaces that string with its formatted form. Swapping the lines, or calling this
    // method twice, would make the parser read already formatted text.
    fun attachTimeParams() {
        this.accquiredTimeInMillisecs = DateUtil.parseIsoToMillis(this.acquiredon)
        this.sentToAtlasAtInMillisecs = DateUtil.parseIsoToMillis(this.sentToAtlasAt)
        this.sentToAtlasAt = DateUtil.formatTimestamp(this.sentToAtlasAt)
    }

    // Mutates this instance and returns it, so it is used on a fresh Ecg; fields not assigned here
    // keep whatever values they already had. The keys Age, Gender, timestamp, PatientID, meta and
    // meta.PatientDetails are read without null checks, so they must be present, while mobile,
    // email and name may be absent and then become null.
    fun getEcgFromCachedEcg(cachedEcg: CachedEcg): Ecg {
        val ecgObject: JsonObject = JsonParser().parse(cachedEcg.ecg).asJsonObject
        ecgid = cachedEcg.ecgId
        // An empty diagnosis makes isDiagnosed return false for every record built from the cache.
        diagnosis = ""
        age = ecgObject["Age"].asString
        sex = ecgObject["Gender"].asString
        val timeStamp: Long = ecgObject["timestamp"].asLong
        acquiredon = DateUtil.formatEpochMillis(timeStamp)
        // The timestamp is formatted to ISO and parsed back rather than stored directly, so this
        // value goes through the same parser that attachTimeParams uses for acquiredon.
        accquiredTimeInMillisecs = DateUtil.parseIsoToMillis(DateUtil.formatIsoDate(timeStamp))
        patientid = ecgObject["PatientID"].asString
        val meta: JsonObject = ecgObject["meta"].asJsonObject
        val patientDetails: JsonObject = meta["PatientDetails"].asJsonObject
        patientContact = patientDetails["mobile"]?.asString
        patientEmail = patientDetails["email"]?.asString
        patientName = patientDetails["name"]?.asString
        isEcgUploaded = cachedEcg.uploadingStatus
        ecgType = "Ecg"
        status = null
        localEcgId = cachedEcg.localEcgId

        return this
    }

    // The getter builds a new PatientData on each read, so edits to the returned object reach this
    // Ecg only when it is assigned back. The getter fills deviceAcquisitionDate from
    // deviceAcquisition, while the setter stores it into deviceAcquisitionDate. The setter also
    // leaves ecgid untouched.
    var patientData: PatientData
        get() {
            return PatientData().also { it ->
                it.ecgid = this.ecgid
                it.age = this.age
                it.sex = this.sex
                it.acquiredon = this.acquiredon
                it.patientid = this.patientid
                it.patientName = this.patientName
                it.patientEmail = this.patientEmail
                it.patientContact = this.patientContact
                it.deviceAcquisitionDate = this.deviceAcquisition
                it.ageMonths = this.ageMonths
                it.ageDays = this.ageDays
                it.birthdate = this.birthdate
                it.localEcgId = this.localEcgId
            }
        }
        set(value) {
            this.age = value.age
            this.sex = value.sex
            this.acquiredon = value.acquiredon
            this.patientid = value.patientid
            this.patientName = value.patientName
            this.patientEmail = value.patientEmail
            this.deviceAcquisitionDate = value.deviceAcquisitionDate
            this.ageMonths = value.ageMonths
            this.ageDays = value.ageDays
            this.localEcgId = value.localEcgId
            this.patientContact = value.patientContact
            this.birthdate = value.birthdate
        }

    // The write order below is the wire format; any field added, removed or moved here needs the
    // same change at the same position in createFromParcel.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(centername)
        out.writeString(ecgid)
        // Nullable numbers use a presence flag: iscritical = 3 writes 1 then 3, while null writes
        // a single 0 and nothing else.
        if (iscritical == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(iscritical!!)
        }
        out.writeString(patientid)
        if (haserror == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(haserror!!)
        }
        if (skip == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(skip!!)
        }
        out.writeString(diagnosis)
        out.writeString(age)
        out.writeString(ageMonths)
        out.writeString(ageDays)
        out.writeString(sex)
        out.writeString(status)
        out.writeString(acquiredon)
        out.writeString(imageurl)
        out.writeString(patientName)
        out.writeString(patientEmail)
        out.writeString(patientContact)
        if (accquiredTimeInMillisecs == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(accquiredTimeInMillisecs!!)
        }
        out.writeString(isEcgUploaded)
        out.writeString(localEcgId)
        if (vitals == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Vitals writes its fields inline rather than through writeParcelable, so the reader
            // calls Vitals.CREATOR directly with no class name in the stream.
            vitals?.writeToParcel(out, flags)
        }
        out.writeString(reportUrl)
        if (prioritizedId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(prioritizedId!!)
        }
        out.writeString(ecgType)
        if (pendingUpload == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pendingUpload!!)
        }
        if (imageCount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(imageCount!!)
        }
        if (videoCount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(videoCount!!)
        }
        out.writeString(erroredStatus)
        out.writeString(birthdate)
        out.writeString(referredBy)
        out.writeString(deviceAcquisitionDate)
        out.writeString(patientInfoHook)
        if (sentToAtlasAtInMillisecs == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(sentToAtlasAtInMillisecs!!)
        }
        // The list is written as a flag, then its size, then each element inline; for two elements
        // that is 1, 2, element, element.
        if (pelsaBex == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pelsaBex!!.size)
            for (value in pelsaBex!!) {
                value.writeToParcel(out, flags)
            }
        }
        out.writeString(caseSubmissionTimeout)
        out.writeString(caseSubmissionType)
        out.writeString(sentToAtlasAt)
        out.writeString(diagnosedBy)
        // JSONObject and LinkedTreeMap are turned into JSON strings before writeValue. After a
        // round trip preferences therefore comes back as a String, which getPreferencesData still
        // handles. Other types are passed to writeValue unchanged.
        out.writeValue(when (val p = preferences) { is JSONObject -> p.toString(); is LinkedTreeMap<*, *> -> Gson().toJson(p); else -> p })
        // writeStringList records a null list as such, and createStringArrayList reads it back as
        // null, so tags needs no presence flag.
        out.writeStringList(tags)
        if (lvef == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            lvef?.writeToParcel(out, flags)
        }
        out.writeString(deviceAcquisition)
        if (showRequestDoctorDiagnosisButton == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean is stored as an int after its flag: true writes 1, 1 and false writes 1,
            // 0.
            out.writeInt(if (showRequestDoctorDiagnosisButton == true) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Ecg> {
        /**
         * Each read mirrors one write in writeToParcel. In the flag pattern the first readInt
         * consumes the flag, so the stream 1, 3 yields 3 and the stream 0 yields null.
         */
        override fun createFromParcel(`in`: Parcel): Ecg {
            val centername = `in`.readString()
            val ecgid = `in`.readString()
            val iscritical = if (`in`.readInt() == 0) null else `in`.readInt()
            val patientid = `in`.readString()
            val haserror = if (`in`.readInt() == 0) null else `in`.readInt()
            val skip = if (`in`.readInt() == 0) null else `in`.readInt()
            val diagnosis = `in`.readString()
            val age = `in`.readString()
            val ageMonths = `in`.readString()
            val ageDays = `in`.readString()
            val sex = `in`.readString()
            val status = `in`.readString()
            val acquiredon = `in`.readString()
            val imageurl = `in`.readString()
            val patientName = `in`.readString()
            val patientEmail = `in`.readString()
            val patientContact = `in`.readString()
            val accquiredTimeInMillisecs = if (`in`.readInt() == 0) null else `in`.readLong()
            val isEcgUploaded = `in`.readString()
            val localEcgId = `in`.readString()
            val vitals = if (`in`.readInt() == 0) null else Vitals.CREATOR.createFromParcel(`in`)
            val reportUrl = `in`.readString()
            val prioritizedId = if (`in`.readInt() == 0) null else `in`.readInt()
            val ecgType = `in`.readString()
            val pendingUpload = if (`in`.readInt() == 0) null else `in`.readInt()
            val imageCount = if (`in`.readInt() == 0) null else `in`.readInt()
            val videoCount = if (`in`.readInt() == 0) null else `in`.readInt()
            val erroredStatus = `in`.readString()
            val birthdate = `in`.readString()
            val referredBy = `in`.readString()
            val deviceAcquisitionDate = `in`.readString()
            val patientInfoHook = `in`.readString()
            val sentToAtlasAtInMillisecs = if (`in`.readInt() == 0) null else `in`.readLong()
            // The list is pre-sized to the count read from the parcel, and exactly that many
            // elements are then read.
            val pelsaBex: ArrayList<PelsaBexData>? = if (`in`.readInt() == 0) null else {
                val size = `in`.readInt()
                ArrayList<PelsaBexData>(size).apply {
                    for (i in 0 until size) {
                        this.add(PelsaBexData.CREATOR.createFromParcel(`in`))
                    }
                }
            }
            val caseSubmissionTimeout = `in`.readString()
            val caseSubmissionType = `in`.readString()
            val sentToAtlasAt = `in`.readString()
            val diagnosedBy = `in`.readString()
            // Reads the value written by writeValue, using this class's loader to resolve any
            // non-platform type.
            val preferences = `in`.readValue(Ecg::class.java.classLoader)
            val tags = `in`.createStringArrayList()
            val lvef = if (`in`.readInt() == 0) null else Lvef.CREATOR.createFromParcel(`in`)
            val deviceAcquisition = `in`.readString()
            val showRequestDoctorDiagnosisButton = if (`in`.readInt() == 0) null else `in`.readInt() != 0
            // The arguments are positional and must follow the constructor's parameter order;
            // swapping two same-typed neighbours, such as two Strings, would compile but put
            // values in the wrong fields.
            return Ecg(centername, ecgid, iscritical, patientid, haserror, skip, diagnosis, age, ageMonths, ageDays, sex, status, acquiredon, imageurl, patientName, patientEmail, patientContact, accquiredTimeInMillisecs, isEcgUploaded, localEcgId, vitals, reportUrl, prioritizedId, ecgType, pendingUpload, imageCount, videoCount, erroredStatus, birthdate, referredBy, deviceAcquisitionDate, patientInfoHook, sentToAtlasAtInMillisecs, pelsaBex, caseSubmissionTimeout, caseSubmissionType, sentToAtlasAt, diagnosedBy, preferences, tags, lvef, deviceAcquisition, showRequestDoctorDiagnosisButton)
        }

        override fun newArray(size: Int): Array<Ecg?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Ecg> = Creator()
    }

    // Only the value 1 counts; null, 0 or any other number gives false.
    fun isCaseError(): Boolean = haserror == 1

    fun isCaseSkipped(): Boolean = skip == 1

    // The elvis operator binds tighter than ==, so this reads (skip ?: 0) == 0 and a null flag
    // counts as 0. For example, diagnosis "Normal", skip null and haserror 0 give true, while
    // haserror 1 gives false.
    fun isDiagnosed(): Boolean = !diagnosis.isNullOrEmpty() && skip ?: 0 == 0 && haserror ?: 0 == 0

    // Returns the keys "id", "age" and "gender" for each missing value, in that order; an empty
    // list means all mandatory fields are filled.
    fun getEmptyMandatoryFields(): ArrayList<String> {
        val parsedAge = age?.toIntOrNull()
        val parsedAgeMonths = ageMonths?.toIntOrNull()
        val parsedAgeDays = ageDays?.toIntOrNull()
        val emptyFields = arrayListOf<String>()

        if (patientid.isNullOrEmpty()) {
            emptyFields.add("id")
        }

        // Age counts as missing only when years, months and days are all absent, non-numeric or
        // below 1. For example, age "0" with ageMonths "3" passes, while "abc", null and "0"
        // fails.
        if ((parsedAge == null || parsedAge < 1) && (parsedAgeMonths == null || parsedAgeMonths < 1) && (parsedAgeDays == null || parsedAgeDays < 1)) {
            emptyFields.add("age")
        }

        // A lone dash is treated the same as no gender.
        if (sex.isNullOrEmpty() || sex.equals("-")) {
            emptyFields.add("gender")
        }

        return emptyFields
    }

    // Prioritizing is allowed once five minutes have passed since the case was sent.
    fun isPrioritizeEnable(): Boolean {
        // 300000 ms is five minutes. For example, a case sent 240000 ms ago gives false, one sent
        // 300001 ms ago gives true, and one with no send time always gives false.
        val currentTime = System.currentTimeMillis()
        return if (sentToAtlasAtInMillisecs != null) (currentTime - sentToAtlasAtInMillisecs!!) > 300000
        else false
    }

    fun getEcgPriorityTimeLeft(): Long {
        val currentTime = System.currentTimeMillis()
        // Counts the remaining milliseconds of the same window: 240000 ms elapsed leaves 60000.
        // After the window the result goes negative, so 400000 ms elapsed gives -100000. A missing
        // send time gives 0.
        return if (sentToAtlasAtInMillisecs != null) 300000L - (currentTime - sentToAtlasAtInMillisecs!!) else 0
    }

    // Converts each stored representation into Preferences through Gson. The String branch covers
    // values read back from a Parcel, and any other type yields null. Gson throws
    // JsonSyntaxException if the stored text is not valid JSON.
    fun getPreferencesData(): Preferences? {
        return if (preferences != null) {
            when (preferences) {
                is String -> {
                    Gson().fromJson(preferences as String, Preferences::class.java)
                }
                is JSONObject -> {
                    Gson().fromJson((preferences as JSONObject).toString(), Preferences::class.java)
                }
                is LinkedTreeMap<*, *> -> {
                    Gson().fromJson(Gson().toJson(preferences as LinkedTreeMap<*, *>), Preferences::class.java)
                }
                else -> {
                    null
                }
            }
        } else {
            null
        }
    }
}
