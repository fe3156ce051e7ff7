/*
 * Holds a list of ECGs with an optional total count.
 */
package com.norvatra.clinics.doctor.bean

class Ecgs {
    var total: Int? = null
    var ecgs: ArrayList<Ecg> = ArrayList()
}
