/*
 * Keeps one shared, lazily created holder whose mutable clinicContact any caller reaching it
 * through obtain() can read or replace; the contact stays null until something sets it.
 */
package app.support

import com.norvatra.clinics.doctor.bean.ClinicContact

class ClinicContactSession private constructor() {

    var clinicContact: ClinicContact? = null

    companion object {

        private var instance: ClinicContactSession? = null

        fun obtain(): ClinicContactSession {
            val s = instance
            if (s != null) {
                return s
            }
            synchronized(this) {
                var s1 = instance
                if (s1 == null) {
                    s1 = ClinicContactSession()
                    instance = s1
                }
                return s1
            }
        }
    }
}
