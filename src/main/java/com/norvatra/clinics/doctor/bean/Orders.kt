/*
 * Carries a patient's identifying details across Android components as a Parcelable. The six
 * nullable strings are written by writeToParcel and read back by the secondary constructor purely
 * by position, so both must keep the same order, patientId through gender. Swapping two lines on
 * one side would silently put one field's value into another.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

class Orders(
        var patientId: String? = null,
        var age: String? = null,
        var name: String? = null,
        var phone: String? = null,
        var dob: String? = null,
        var gender: String? = null
):Parcelable{

    /**
     * Returns Any's class-name-and-hash form, so no field values appear.
     */
    override fun toString(): String {
        return super.toString()
    }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(patientId)
        parcel.writeString(age)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(dob)
        parcel.writeString(gender)
    }

    companion object CREATOR : Parcelable.Creator<Orders> {
        override fun createFromParcel(parcel: Parcel): Orders {
            return Orders(parcel)
        }

        override fun newArray(size: Int): Array<Orders?> {
            return arrayOfNulls(size)
        }
    }

}
