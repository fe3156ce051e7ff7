/*
 * Parcelable bundle of LVEF settings and an optional report. Each nullable field is written as a
 * presence int (0 absent, 1 present) followed by its value. The creator reads that same sequence
 * back in the same order, so the two must change together.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Lvef(
    var isLVEFReportRequired: Boolean?,
    var report: LvefReport? = null,
    var isLVEFSelectiveSubmissionEnabled: Boolean? = null,
    var isPostDiagnosisEnabled: Boolean? = null,
):Parcelable{
    /**
     * Returns the report url only when the required flag is exactly true. False or null gives null
     * even if a report exists.
     */
    fun getReportUrlIfEnabled():String? = if(isLVEFReportRequired == true){
        report?.url
    }else null


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        // Booleans are stored as ints. For example, required=true, report=null and both other
        // flags null writes 1, 1, 0, 0, 0.
        isLVEFReportRequired.let {
            if(isLVEFReportRequired == null){
                out.writeInt(0)
            }else{
                out.writeInt(1)
                out.writeInt(if(isLVEFReportRequired == true) 1 else 0)
            }
        }

        report.let {
            if(report == null){
                out.writeInt(0)
            }else{
                out.writeInt(1)
                report?.writeToParcel(out,flags)
            }
        }

        isLVEFSelectiveSubmissionEnabled.let {
            if(isLVEFSelectiveSubmissionEnabled == null){
                out.writeInt(0)
            }else{
                out.writeInt(1)
                out.writeInt(if(isLVEFSelectiveSubmissionEnabled == true) 1 else 0)
            }
        }

        isPostDiagnosisEnabled.let {
            if(isPostDiagnosisEnabled == null){
                out.writeInt(0)
            }else{
                out.writeInt(1)
                out.writeInt(if(isPostDiagnosisEnabled == true) 1 else 0)
            }
        }
    }

    class Creator : Parcelable.Creator<Lvef>{
        override fun createFromParcel(parcel: Parcel): Lvef {
            // Constructor arguments are evaluated left to right, so each presence read is directly
            // followed by its value read, mirroring writeToParcel.
            return Lvef(
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                if(parcel.readInt() == 0) null else LvefReport.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<Lvef?> {
            return arrayOfNulls(size)
        }

    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<Lvef> = Creator()
    }
}
