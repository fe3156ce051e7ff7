/*
 * Fetches the clinic configuration from "/clinic/config" and hands it to a caller-supplied lambda.
 * fetchConfig passes a ConfigInfoCallback to NetworkClient.getMethod, and that wrapper turns
 * NetworkClient's two-method CallBack into a single (ConfigData?, ErrorResponse?) call with one
 * side null.
 */
package app.clinic

import android.app.Application
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.bean.ConfigData
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient

class ConfigRepository constructor(private val application : Application) {
    /**
     * Read from SessionPrefs once, when the repository is built, so a user who logs in later is
     * only seen by a new instance.
     */
    private val userBean: UserBean? = SessionPrefs.getUser()

    fun fetchConfig(onGetInfoCompletion: (ConfigData?, ErrorResponse?) -> Unit) {
        NetworkClient.getMethod(application,
            ConfigInfoCallback(onGetInfoCompletion),
            "/clinic/config",
            5600019,
            userBean,
            ConfigData::class.java)
    }

    class ConfigInfoCallback(private val callback: (ConfigData?, ErrorResponse?) -> Unit) : CallBack {
        override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
            val response = ErrorResponse()
            response.apiId = apiId
            response.message = jsonResponse
            response.statusCode = statusCode
            callback.invoke(null, response)
        }

        override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
            callback.invoke(responseData as ConfigData, null)
        }
    }
}
