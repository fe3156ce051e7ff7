/*
 * Carries one doctor contact as a serializable bean, derives uppercase initials from the name, and
 * keeps notifications in a list created on the first add.
 */
package com.norvatra.clinics.doctor.bean

import java.io.Serializable

class ClinicContact : Serializable {
    var doctorId: String = ""
    var doctorName: String = ""
    var mobile: String = ""
    var email: String = ""
    private var notification: ArrayList<String>? = null
    var note: String? = null

    var isPrimary: Int = 0

    // Initials of at most the first two words of the doctor's name
    val doctor: String
        get() {
            val splited = doctorName.split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            // Only the first two space-separated parts are kept, so "Asha  Rao" gives "A" because
            // the double space leaves an empty second part.
            val splitedArray = if (splited.size > 2) splited.slice(0..1).toTypedArray() else splited
            return splitedArray.map { if (it.isEmpty()) "" else it[0] }.joinToString(separator = "").toUpperCase()
        }


    fun getNotification(): ArrayList<String>? {
        return notification
    }

    /**
     * Appends to the list rather than replacing it.
     */
    fun setNotification(notification: String) {
        (this.notification ?: ArrayList<String>().also { this.notification = it }).add(notification)
    }
}
