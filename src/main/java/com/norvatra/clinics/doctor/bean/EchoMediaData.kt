/*
 * Holds one echo media item: its type, video and image links and file name, all nullable. It is
 * passed between Android components as a Parcelable. writeToParcel writes the four fields in
 * declared order, and the Parcel constructor used by CREATOR reads them back in that same order.
 */
package com.norvatra.clinics.doctor.bean

import android.os.Parcel
import android.os.Parcelable

class EchoMediaData(
    var mediaType: String?,
    var videoUrl: String?,
    var imageUrl: String?,
    var fileName: String?
) : Parcelable {
    /**
     * When the parcel is null, each safe call gives null and all four fields end up null.
     */
    constructor(parcel: Parcel?) : this(
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString(),
        parcel?.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaType)
        dest.writeString(videoUrl)
        dest.writeString(imageUrl)
        dest.writeString(fileName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EchoMediaData> = object : Parcelable.Creator<EchoMediaData> {
            override fun createFromParcel(source: Parcel): EchoMediaData {
                return EchoMediaData(source)
            }

            override fun newArray(size: Int): Array<EchoMediaData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
