/*
 * Holds one echo study record: its center, patient, diagnosis state, vitals and media links, which
 * travel between Android components as a Parcelable. writeToParcel and Creator.createFromParcel
 * must read and write the same fields in the same order, because a Parcel carries no field names.
 * Nullable numbers and nested objects are written after an int marker, 0 for null and 1 for a
 * value, so null survives the round trip. The patientData property forwards to getPatientData and
 * setPatientData, which copy the patient fields into and out of a separate PatientData object. The
 * status helpers read the haserror and skip int flags and the diagnosis text.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

class Echo(
    var centername: String? = null,
    var ecgid: String? = null,
    var iscritical: Int? = null,
    var patientid: String? = null,
    var haserror: Int? = null,
    var skip: Int? = null,
    var diagnosis: String? = null,
    var age: String? = null,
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
    var imageurls: Array<String>? = null,
    var pelsaBex: ArrayList<PelsaBexData>? = null,
    var timeRead: String? = null,
    var deviceAcquisitionDate: String?= null,
    var birthdate: String? = null,
    var ageMonths: String?= null,
    var ageDays: String? = null,
    var additionalInfo: String? = null,
    var pendingUpload: Int? = null,
    var imageCount: Int? = null,
    var videoCount: Int? = null,
    var referredBy: String? = null,
    var deviceAcquisition: String? = null
) : Parcelable {

    /**
     * Declared outside the constructor and never written to the parcel, so a copy rebuilt by
     * Creator always has meta null.
     */
    var meta: EchoMetaData? = null

    // The patient fields as one PatientData, as Ecg.patientData: getPatientData/setPatientData below.
    var patientData: PatientData
        /**
         * The JvmName is needed because the explicit getPatientData/setPatientData methods already
         * take the JVM names this property's accessors would get, and the two would clash.
         */
        @JvmName("patientDataProperty") get() = getPatientData()
        @JvmName("patientDataProperty") set(value) = setPatientData(value)

    // Names of the mandatory patient fields (id, age, gender) that are missing
    fun getEmptyMandatoryFields(): ArrayList<String> {
        // toIntOrNull turns a non-numeric text such as "abc" into null, so it counts the same as a
        // missing value.
        val age = this.age?.toIntOrNull()
        val ageMonths = this.ageMonths?.toIntOrNull()
        val ageDays = this.ageDays?.toIntOrNull()
        return arrayListOf<String>().apply {
            if (this@Echo.patientid.isNullOrEmpty()) {
                add("id")
            }

            // Age is reported missing only when none of the three units holds a positive number;
            // for example age "0" with ageMonths "3" passes, while all three null adds "age".
            if ((age == null || age <= 0) && (ageMonths == null || ageMonths <= 0) && (ageDays == null || ageDays <= 0)) {
                add("age")
            }

            if (this@Echo.sex.isNullOrEmpty()
                || this@Echo.sex.equals("-")
            ) {
                add("gender")
            }
        }


    }

    /**
     * Builds a new PatientData on each call, so changes made to the result do not reach this Echo
     * until passed back through setPatientData.
     */
    fun getPatientData(): PatientData {
        return PatientData().also {
            it.ecgid = ecgid
            it.age = age
            it.sex = sex
            it.acquiredon = acquiredon
            it.patientid = patientid
            it.patientName = patientName
            it.patientEmail = patientEmail
            it.patientContact = patientContact
            it.deviceAcquisitionDate = deviceAcquisition
            it.ageMonths = ageMonths
            it.ageDays = ageDays
            it.birthdate = birthdate
            it.localEcgId = localEcgId
        }
    }
    /**
     * Copies the patient fields back; ecgid, centername and the status and media fields are left
     * unchanged.
     */
    fun setPatientData(value: PatientData) {
        age = value.age
        sex = value.sex
        acquiredon = value.acquiredon
        patientid = value.patientid
        patientName = value.patientName
        patientEmail = value.patientEmail
        deviceAcquisitionDate = value.deviceAcquisitionDate
        ageMonths = value.ageMonths
        ageDays = value.ageDays
        localEcgId = value.localEcgId
        patientContact = value.patientContact
        birthdate = value.birthdate
    }

    fun hasError(): Boolean {
        // True only for exactly 1; null, 0 or any other number gives false.
        return haserror == 1
    }

    fun isDiagnosed(): Boolean {
        // A null skip or haserror counts as 0. For example, diagnosis "Normal" with skip null and
        // haserror 0 gives true, while skip 1 gives false. A flag of 2 makes both this and
        // hasError false.
        return !diagnosis.isNullOrEmpty() && (skip ?: 0) == 0 && (haserror ?: 0) == 0
    }

    fun isSkipped(): Boolean {
        return skip == 1
    }

    /**
     * The write order below is the read order in Creator.createFromParcel; adding or moving a
     * field means changing both in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(centername)
        parcel.writeString(ecgid)
        // Null marker pattern: 0 alone for null, or 1 followed by the value, which the reader
        // unpacks by reading the marker first.
        if (iscritical == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(iscritical!!) }
        parcel.writeString(patientid)
        if (haserror == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(haserror!!) }
        if (skip == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(skip!!) }
        parcel.writeString(diagnosis)
        parcel.writeString(age)
        parcel.writeString(sex)
        parcel.writeString(status)
        parcel.writeString(acquiredon)
        parcel.writeString(imageurl)
        parcel.writeString(patientName)
        parcel.writeString(patientEmail)
        parcel.writeString(patientContact)
        if (accquiredTimeInMillisecs == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeLong(accquiredTimeInMillisecs!!) }
        parcel.writeString(isEcgUploaded)
        parcel.writeString(localEcgId)
        // Vitals is written inline with no class name, so the reader must use Vitals.CREATOR at
        // this same spot.
        if (vitals == null) parcel.writeInt(0) else { parcel.writeInt(1); vitals?.writeToParcel(parcel, flags) }
        parcel.writeString(reportUrl)
        if (prioritizedId == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(prioritizedId!!) }
        // A null array is written with length -1, and createStringArray turns that back into null.
        parcel.writeStringArray(imageurls)
        // Writes the marker, then the element count, then each element in list order, so the
        // reader knows how many PelsaBexData records to read.
        if (pelsaBex == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(pelsaBex!!.size); pelsaBex!!.forEach { it.writeToParcel(parcel, flags) } }
        parcel.writeString(timeRead)
        parcel.writeString(deviceAcquisitionDate)
        parcel.writeString(birthdate)
        parcel.writeString(ageMonths)
        parcel.writeString(ageDays)
        parcel.writeString(additionalInfo)
        if (pendingUpload == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(pendingUpload!!) }
        if (imageCount == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(imageCount!!) }
        if (videoCount == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(videoCount!!) }
        parcel.writeString(referredBy)
        parcel.writeString(deviceAcquisition)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Echo> {
        /**
         * Starts from the all-null default Echo and assigns each field in the writer's order.
         */
        override fun createFromParcel(parcel: Parcel): Echo = Echo().apply {
            centername = parcel.readString()
            ecgid = parcel.readString()
            // The condition reads the marker, and only when the marker is 1 does a second readInt
            // fetch the value.
            iscritical = if (parcel.readInt() == 0) null else parcel.readInt()
            patientid = parcel.readString()
            haserror = if (parcel.readInt() == 0) null else parcel.readInt()
            skip = if (parcel.readInt() == 0) null else parcel.readInt()
            diagnosis = parcel.readString()
            age = parcel.readString()
            sex = parcel.readString()
            status = parcel.readString()
            acquiredon = parcel.readString()
            imageurl = parcel.readString()
            patientName = parcel.readString()
            patientEmail = parcel.readString()
            patientContact = parcel.readString()
            accquiredTimeInMillisecs = if (parcel.readInt() == 0) null else parcel.readLong()
            isEcgUploaded = parcel.readString()
            localEcgId = parcel.readString()
            vitals = if (parcel.readInt() == 0) null else Vitals.CREATOR.createFromParcel(parcel)
            reportUrl = parcel.readString()
            prioritizedId = if (parcel.readInt() == 0) null else parcel.readInt()
            imageurls = parcel.createStringArray()
            pelsaBex = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                // Sized up front from the count written before the elements, then filled one
                // element at a time.
                val list = ArrayList<PelsaBexData>(size)
                repeat(size) {
                    list.add(PelsaBexData.CREATOR.createFromParcel(parcel))
                }
                list
            }
            timeRead = parcel.readString()
            deviceAcquisitionDate = parcel.readString()
            birthdate = parcel.readString()
            ageMonths = parcel.readString()
            ageDays = parcel.readString()
            additionalInfo = parcel.readString()
            pendingUpload = if (parcel.readInt() ==0) null else parcel.readInt()
            imageCount = if (parcel.readInt() == 0) null else parcel.readInt()
            videoCount = if (parcel.readInt() == 0) null else parcel.readInt()
            referredBy = parcel.readString()
            deviceAcquisition = parcel.readString()
        }

        override fun newArray(size: Int): Array<Echo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Echo> = Creator()
    }
}
