/*
 * Fetches the order list for the signed-in user's center and passes it to a completion lambda. The
 * user is read from SessionPrefs once, at construction, and its centerId goes into the request
 * path. OrderCallback turns the network result into a list on success, or into nulls on failure.
 */
package app.patient

import android.app.Application
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient

class OrderRepository(private val application: Application) {

    /**
     * The user is captured once, so a later change to the session user is not seen by this
     * instance.
     */
    private val userBean: UserBean? = SessionPrefs.user

    fun fetchOrders(
        onGetInfoCompletion: (List<Orders>?, ErrorResponse?) -> Unit
    ) {
        NetworkClient
            .getMethod(
                application,
                OrderCallback(onGetInfoCompletion),
                "clinic/searchExternalPatientId?centerId=${userBean?.centerId}",
                5600030,
                userBean,
                Orders::class.java
            )
    }
    class OrderCallback(
        private val onGetInfoCompletion: (List<Orders>?, ErrorResponse?) -> Unit
    ) : CallBack {

        override fun failureResponse(jsonResponse: String, requestCode: Int, flag: Int) {
            // On failure both arguments are null, and the failure body is not parsed.
            onGetInfoCompletion(null, null)
        }

        override fun <T : Any?> successResponse(response: T?, requestCode: Int, flag: Int) {
            // Entries that are not Orders are dropped, and a response that is not a list becomes
            // an empty list, so a success never passes null.
            val list = (response as? List<*>)?.mapNotNull { it as? Orders }.orEmpty()
            onGetInfoCompletion(list, null)
        }
    }
}
