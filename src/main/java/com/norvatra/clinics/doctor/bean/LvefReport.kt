/*
 * Carries an LVEF assessment result between Android components by flattening it into a Parcel.
 * Each nullable enum is written as an int presence flag, then the constant's name if present, and
 * the private constructor reads them back in that same order before the URL. Reordering either
 * side would make the reader misinterpret the stream.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

data class LvefReport(
    var assessmentStatus: LvefAssessmentStatus? = null,
    var riskIndicator: LvefRiskIndicator? = null,
    var url: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<LvefReport> {
        override fun createFromParcel(parcel: Parcel) = LvefReport(parcel)
        override fun newArray(size: Int): Array<LvefReport?> = arrayOfNulls(size)
    }

    // Each enum is preceded by a presence flag: 0 for null, otherwise its name follows
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else LvefAssessmentStatus.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else LvefRiskIndicator.valueOf(parcel.readString()!!),
        parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        val status = assessmentStatus
        if (status == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Stored by name, so valueOf on the reading side throws if this constant is renamed or
            // removed between writer and reader.
            out.writeString(status.name)
        }
        val indicator = riskIndicator
        if (indicator == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(indicator.name)
        }
        out.writeString(url)
    }
}
