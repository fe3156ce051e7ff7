/*
 * Wraps one nullable string so it can pass through an Android Parcel. The parcel constructor must
 * read fields in the order writeToParcel writes them.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

class Preferences(
        var productOffering: String? = null) : Parcelable {

    /**
     * Reads back the single string that writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this(productOffering = parcel.readString()) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productOffering)
    }

    /**
     * Named CREATOR so that Android can find it when unparcelling. newArray returns an array of
     * nulls of the given size.
     */
    companion object CREATOR : Parcelable.Creator<Preferences> {

        override fun createFromParcel(parcel: Parcel): Preferences {
            return Preferences(parcel)
        }

        override fun newArray(size: Int): Array<Preferences?> {
            return arrayOfNulls(size)
        }
    }

}
