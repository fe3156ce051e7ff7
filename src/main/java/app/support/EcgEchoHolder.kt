/*
 * Keeps one shared Ecg and one Echo for the process: getInstance creates the instance once under a
 * lock and returns it afterwards, and clear resets both to null.
 */
package app.support

import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Echo

class EcgEchoHolder private constructor() {
    companion object {
        private var instance: EcgEchoHolder? = null

        fun getInstance(): EcgEchoHolder {
            return instance ?: synchronized(this) {
                instance ?: EcgEchoHolder().also { instance = it }
            }
        }
    }

    var ecg: Ecg? = null
    var echo: Echo? = null

    fun clear() {
        ecg = null
        echo = null
    }
}
