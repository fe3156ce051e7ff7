/*
 * Issues GET requests for the clinic list, configuration, paged ECG listings, single ECGs and ECG
 * prioritisation, each through NetworkClient.getMethod with its own apiId and result class. Every
 * public method wraps the caller's lambda in one of the small CallBack classes nested below.
 * NetworkClient later calls successResponse or failureResponse on that wrapper, which forwards
 * either the cast result with a null error or a null result with an ErrorResponse. No state is
 * kept between calls apart from the session user captured at construction.
 */
package app.clinic

import android.app.Application
import app.support.SoldaTecHolder
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.bean.ConfigData
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Ecgs
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import java.util.Calendar

class EcgRepository constructor(private val application: Application) {
    /**
     * Captured once from SessionPrefs at construction and sent with every request here, so a
     * change of user is only picked up by a new repository instance.
     */
    private val userBean: UserBean? = SessionPrefs.getUser()

    fun fetchClinics(onGetInfoCompletion: (VerifyOTPResponse?, ErrorResponse?) -> Unit) {
        NetworkClient.getMethod(application,
            VerifyOtpCallback(onGetInfoCompletion),
            "users/clinics",
            560013,
            userBean,
            VerifyOTPResponse::class.java)
    }

    fun fetchConfig(onGetInfoCompletion: (ConfigData?, ErrorResponse?) -> Unit) {
        NetworkClient.getMethod(application,
            ConfigCallback(onGetInfoCompletion),
            "/clinic/config",
            5600019,
            userBean,
            ConfigData::class.java)
    }

    /**
     * The filter string is read from the shared SoldaTecHolder instance at call time. With offset
     * 20 and limit 10 the path ends in "&offset=20&limit=10", so callers page by advancing offset
     * in steps of limit.
     */
    fun fetchEcgs(offset : Int, limit : Int,filterKey : String, onGetInfoCompletion: (Ecgs?, ErrorResponse?) -> Unit) {
        NetworkClient.getMethod(application,
            EcgsCallback(onGetInfoCompletion),
            "ecg/all?filters=" + SoldaTecHolder.getInstance().filterData?.getFilterData() + "&offset=" + offset + "&limit=" + limit,
            560004,
            userBean,
            Ecgs::class.java)
    }

    /**
     * The current time in milliseconds is appended as a timestamp query parameter, which gives
     * each call a distinct URL even for the same ecgId.
     */
    fun fetchEcg(ecgId: String, onGetInfoCompletion: (Ecg?, ErrorResponse?) -> Unit) {
        NetworkClient.getMethod(application,
            EcgCallback(onGetInfoCompletion),
            "ecg/" + ecgId + "?timestamp=" + Calendar.getInstance().timeInMillis,
            560005,
            userBean,
            Ecg::class.java)
    }

    /**
     * The ECG id in the path is the whole request, since no body is sent; the reply is delivered
     * as a generic Response.
     */
    fun prioritizeEcg(currentPrioritizingEcgId: String,
                      onGetInfoCompletion: (Response?, ErrorResponse?) -> Unit
    ) {
        NetworkClient.getMethod(application,
            PrioritizeCallback(onGetInfoCompletion),
            "ecg/" + currentPrioritizingEcgId + "/prioritize",
            5600017,
            userBean,
            Response::class.java)
    }

    /**
     * Like the other nested callbacks, this collapses CallBack into one lambda call: on failure
     * the raw response text, apiId and HTTP status go into a fresh ErrorResponse, and the data
     * argument is null.
     */
    class EcgCallback(private val callback: (Ecg?, ErrorResponse?) -> Unit) : CallBack {
        override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
            val response = ErrorResponse()
            response.apiId = apiId
            response.message = jsonResponse
            response.statusCode = statusCode
            callback.invoke(null, response)
        }

        override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
            // responseData is cast to the class the request named as its result type, and the
            // error argument is null on this path.
            callback.invoke(responseData as Ecg, null)
        }
    }

    class PrioritizeCallback(private val callback: (Response?, ErrorResponse?) -> Unit)
        : CallBack {
        override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
            val response = ErrorResponse()
            response.apiId = apiId
            response.message = jsonResponse
            response.statusCode = statusCode
            callback.invoke(null, response)
        }

        override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
            callback.invoke(responseData as Response, null)
        }
    }

    /**
     * Receives the paged list requested by fetchEcgs.
     */
    class EcgsCallback(private val callback: (Ecgs?, ErrorResponse?) -> Unit) : CallBack {
        override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
            val response = ErrorResponse()
            response.apiId = apiId
            response.message = jsonResponse
            response.statusCode = statusCode
            callback.invoke(null, response)
        }

        override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
            callback.invoke(responseData as Ecgs, null)
        }
    }

    /**
     * Has the same shape as ConfigRepository.ConfigInfoCallback, and fetchConfig here issues the
     * identical request.
     */
    class ConfigCallback(private val callback: (ConfigData?, ErrorResponse?) -> Unit) : CallBack {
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

    /**
     * Used by fetchClinics, whose reply is parsed into VerifyOTPResponse, the class named in that
     * request.
     */
    class VerifyOtpCallback(private val callback: (VerifyOTPResponse?, ErrorResponse?) -> Unit) : CallBack {
        override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
            val response = ErrorResponse()
            response.apiId = apiId
            response.message = jsonResponse
            response.statusCode = statusCode
            callback.invoke(null, response)
        }

        override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
            callback.invoke(responseData as VerifyOTPResponse, null)
        }
    }
}
