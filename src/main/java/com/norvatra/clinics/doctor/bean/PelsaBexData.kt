/*
 * Parcelable pair of nullable strings that Android can pass between components via bundles or
 * intents.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

class PelsaBexData(
    var cardiacOperation: String?,
    var year: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PelsaBexData> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The field order here must match the read order in createFromParcel.
        out.writeString(cardiacOperation)
        out.writeString(year)
    }

    class Creator : Parcelable.Creator<PelsaBexData> {
        override fun createFromParcel(parcel: Parcel): PelsaBexData {
            return PelsaBexData(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PelsaBexData?> {
            return arrayOfNulls(size)
        }
    }
}
