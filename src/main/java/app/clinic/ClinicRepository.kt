/*
 * Wraps the clinic's REST calls (billing info, logout, clinic contacts and a billing token). Each
 * method passes a path, a service id, a user and an expected response class to NetworkClient,
 * along with a CallBack. Each nested CallBack class turns the success and failure methods into one
 * lambda: the result goes first, the error JSON goes in a later argument, and the unused side is
 * null. All four contact calls share service id 9005, and callers reach one shared instance
 * through getInstance.
 */
package app.clinic

import android.content.Context
import app.prefs.SessionPrefs
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.bean.BillingTokenResponseModel
import com.norvatra.clinics.doctor.bean.CenterBillingInfo
import com.norvatra.clinics.doctor.bean.ClinicContact
import com.norvatra.clinics.doctor.bean.ResponseStatus
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient

class ClinicRepository {
    /**
     * This is a getter, not a stored value, so each access reads the current user from
     * SessionPrefs; methods that take a userProfile parameter shadow it and send the one passed
     * in.
     */
    val userProfile: UserBean? get() = SessionPrefs.getUser()

    /**
     * Used for contact creation; on failure it also passes the HTTP status code as a third
     * argument, which the update and delete callbacks do not.
     */
    class ClinicContactCallBack(private val onCompletion: (ClinicContact?, String?, Int?) -> Unit) : CallBack {
        override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(response as ClinicContact, null , null)
        }

        override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(null, jsonResponse, statusCode)
        }
    }

    class UpdateClinicContactCallBack(private val onCompletion: (ClinicContact?, String?) -> Unit) : CallBack {
        override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(response as ClinicContact, null)
        }

        override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(null, jsonResponse)
        }
    }

    /**
     * On success it returns two lists; on failure both lists are null and the error JSON goes in
     * the third argument.
     */
    class ClinicContactListCallBack(private val onCompletion: (ArrayList<ClinicContact>?, ArrayList<ClinicContact>?, String?) -> Unit) : CallBack {
        override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
            // Only service id 9005 is handled; a success for any other id matches no branch, so
            // onCompletion is never invoked.
            when(serviceId) {
                9005 -> {
                    val contacts = response as ArrayList<ClinicContact>
                    val primaryContacts: ArrayList<ClinicContact> = arrayListOf()
                    val deputyContacts: ArrayList<ClinicContact> = arrayListOf()
                    contacts.forEach {
                        // Only the value 1 counts as primary, so contacts with isPrimary 1, 0 and
                        // 2 give one primary and two deputies, each list keeping the response
                        // order.
                        if (it.isPrimary == 1)
                            primaryContacts.add(it)
                        else
                            deputyContacts.add(it)
                    }
                    onCompletion.invoke(primaryContacts, deputyContacts ,null)
                }
            }
        }

        override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(null, null, jsonResponse)
        }
    }

    class BillingInfoCallBack(private val onCompletion: (CenterBillingInfo?, String?) -> Unit) : CallBack {
        override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(response as CenterBillingInfo, null)
        }

        override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(null, jsonResponse)
        }
    }

    /**
     * The response body is ignored; callers tell the outcome by the ResponseStatus constant name
     * in the first argument, and the second holds error JSON only on failure.
     */
    class LogoutCallBack(private val onCompletion: (String?, String?) -> Unit) : CallBack {
        override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(ResponseStatus.SUCCESS.name, null)
        }

        override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(ResponseStatus.FAILURE.name, jsonResponse)
        }
    }

    class DeleteClinicContactCallBack(private val onCompletion: (ClinicContact?, String?) -> Unit) : CallBack {
        override fun <T> successResponse(response: T?, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(response as ClinicContact, null)
        }

        override fun failureResponse(jsonResponse: String, serviceId: Int, statusCode: Int) {
            onCompletion.invoke(null, jsonResponse)
        }
    }

    fun getCenterBillingInfo(context: Context, onGetInfoCompletion: (CenterBillingInfo?, String?) -> Unit) {
        NetworkClient.getMethod(
            context,
            BillingInfoCallBack(onGetInfoCompletion),
                "clinic/info/",
            560031,
            userProfile,
            CenterBillingInfo::class.java
        )
    }

    fun logout(context: Context, onCompletion: (String?, String?) -> Unit) {
        NetworkClient.postMethod(
            context,
            LogoutCallBack(onCompletion),
            "logout",
            5600021,
            userProfile,
            // Object has no superclass, so no response type is given
            Any().javaClass.superclass,
            null
        )
    }

    fun getClinicContacts(context: Context,
                          userProfile: UserBean,
                          onGetInfoCompletion: (ArrayList<ClinicContact>?, ArrayList<ClinicContact>?, String?) -> Unit) {
        NetworkClient.getMethod(
            context,
            ClinicContactListCallBack(onGetInfoCompletion),
            "clinic/contacts/",
            9005,
            userProfile,
            ClinicContact::class.java
        )
    }

    fun createClinicContact(requestParams: RequestParams,
                            context: Context,
                            userProfile: UserBean,
                            onGetInfoCompletion: (ClinicContact?, String?, Int?) -> Unit) {
        NetworkClient.postMethod(
            context,
            ClinicContactCallBack(onGetInfoCompletion),
            "clinic/contacts/",
            9005,
            userProfile,
            ClinicContact::class.java,
            requestParams
        )
    }

    /**
     * The doctorId is appended as is, so an id of 42 gives clinic/contacts/42.
     */
    fun updateClinicContact(doctorId: String, requestParams: RequestParams,
                            context: Context,
                            userProfile: UserBean,
                            onGetInfoCompletion: (ClinicContact?, String?) -> Unit) {
        NetworkClient.putMethod(
            context,
            UpdateClinicContactCallBack(onGetInfoCompletion),
            "clinic/contacts/" + doctorId,
            9005,
            userProfile,
            ClinicContact::class.java,
            requestParams
        )
    }

    fun deleteClinicContact(doctorId: String,
                            context: Context,
                            userProfile: UserBean,
                            onGetInfoCompletion: (ClinicContact?, String?) -> Unit) {
        NetworkClient.deleteMethod(
            context,
            DeleteClinicContactCallBack(onGetInfoCompletion),
            "clinic/contacts/" + doctorId,
            9005,
            userProfile,
            ClinicContact::class.java
        )
    }

    /**
     * The caller supplies its own CallBack here, so no adapter class wraps the
     * BillingTokenResponseModel result.
     */
    fun getBillingToken(
        context: Context,
        userProfile: UserBean,
        callBack: CallBack
    ) {
        NetworkClient.getMethod(
            context,
            callBack,
            "/billing-token",
            560010,
            userProfile,
            BillingTokenResponseModel::class.java
        )
    }

    /**
     * Returns a fixed pair with the name String at index 0 and the code Int at index 1, so callers
     * must cast each element.
     */
    fun getVersionInfo(): Array<Any> {
        val versionName = "9.3.0"
        val versionCode = 903000
        return arrayOf(versionName, versionCode)
    }

    companion object {
        @Volatile
        private var INSTANCE: ClinicRepository? = null

        fun getInstance(): ClinicRepository {
            // The unlocked first check is the fast path; the second check inside synchronized
            // stops two threads that both saw null from creating two instances, and @Volatile
            // makes the write visible to both.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ClinicRepository().also {
                    INSTANCE = it
                }
            }
        }
    }
}
