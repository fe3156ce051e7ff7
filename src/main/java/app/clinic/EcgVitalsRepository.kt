/*
 * Posts vitals for one ECG and reports the outcome through one lambda. On success it passes true
 * and a null error. On failure it passes null and an ErrorResponse holding the service id, the raw
 * error JSON and the status code.
 */
package app.clinic

import android.app.Application
import app.prefs.SessionPrefs
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient

class EcgVitalsRepository(private val application: Application) {

    /**
     * This is read once at construction, so later session changes are not seen by this instance.
     */
    private val userProfile: UserBean? = SessionPrefs.getUser()

    companion object {
        private class EcgVitalsCallBack(private val onCompletion: (Boolean?, ErrorResponse?) -> Unit) : CallBack {
            override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
                onCompletion.invoke(true, null)
            }

            override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
                val error = ErrorResponse().apply {
                    apiId = serviceId
                    message = jsonResponse
                    this.statusCode = statusCode
                }
                onCompletion.invoke(null, error)
            }
        }
    }

    fun fetchEcgVitals(
        ecgId : String,
        requestParams: RequestParams,
        onGetInfoCompletion: (Boolean?, ErrorResponse?) -> Unit
    ) {
        // The ECG id goes between ecg/ and /vitals unescaped, so id 7 gives ecg/7/vitals; the
        // parsed Response body is not passed to the caller.
        NetworkClient.postMethod(
            application,
            EcgVitalsCallBack(onGetInfoCompletion),
            "ecg/" + ecgId + "/vitals",
            560016,
            userProfile,
            Response::class.java,
            requestParams
        )
    }

}
