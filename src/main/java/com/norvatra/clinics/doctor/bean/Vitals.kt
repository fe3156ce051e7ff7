/*
 * Holds nine optional free-text clinical readings and carries them between Android components as a
 * Parcelable. writeToParcel and the parcel constructor must use the same fields in the same order,
 * and the platform rebuilds instances through CREATOR.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

class Vitals(
    var pulse: String?,
    var bp: String?,
    var rr: String?,
    var oxygen: String?,
    var weight: String?,
    var medication: String?,
    var complaint: String?,
    var habits: String?,
    var height: String?
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them; a null parcel yields an instance
     * whose fields are all null.
     */
    constructor(parcel: Parcel?) : this(
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString()
    ) {
    }

    /**
     * Returns true as soon as any field is neither null nor empty, so a value of only spaces
     * counts as data; all nine null or empty gives false.
     */
    fun hasData(): Boolean {
        if (!bp.isNullOrEmpty())
            return true
        if (!pulse.isNullOrEmpty())
            return true
        if (!oxygen.isNullOrEmpty())
            return true
        if (!rr.isNullOrEmpty())
            return true
        if (!weight.isNullOrEmpty())
            return true
        if (!medication.isNullOrEmpty())
            return true
        if (!height.isNullOrEmpty())
            return true
        if (!complaint.isNullOrEmpty())
            return true
        if (!habits.isNullOrEmpty())
            return true
        return false
    }

    /**
     * The field order here is the parcel format: a new field must go at the same position here and
     * in the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pulse)
        dest.writeString(bp)
        dest.writeString(rr)
        dest.writeString(oxygen)
        dest.writeString(weight)
        dest.writeString(medication)
        dest.writeString(complaint)
        dest.writeString(habits)
        dest.writeString(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Vitals> = object : Parcelable.Creator<Vitals> {
            override fun createFromParcel(parcel: Parcel): Vitals {
                return Vitals(parcel)
            }

            override fun newArray(size: Int): Array<Vitals?> {
                return arrayOfNulls(size)
            }
        }
    }
}
