/*
 * Loads up to 50 ECGs for one patient and publishes request progress and the result through two
 * MutableLiveData fields. fetchEcgs resets both fields before sending, so observers never see one
 * patient's list under another's request.
 */
package app.clinic

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.bean.Ecgs
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.utils.Utils

/**
 * Each fetchEcgs request gets its own CallBack that forwards to this object only while it is the
 * latest request, so replies report through the same two LiveData fields.
 */
class EcgListViewModel(private val application: Application) : CallBack {
    /**
     * This is read once at construction, so a later session change does not reach requests made by
     * this instance.
     */
    private val userProfile: UserBean? = SessionPrefs.getUser()
    val networkState: MutableLiveData<NetworkState> = MutableLiveData()
    val ecgs: MutableLiveData<Ecgs> = MutableLiveData()
    private var activeCallBack: CallBack? = null

    fun clearEcgs() {
        ecgs.value = null
    }

    fun fetchEcgs(patientId : String) {
        this.networkState.value = NetworkState.LOADING
        // Observers see null while loading rather than the previous patient's ECGs.
        clearEcgs()
        val callBack = object : CallBack {
            override fun <T> successResponse(response: T?, apiId: Int, statusCode: Int) {
                if (activeCallBack === this) this@EcgListViewModel.successResponse(response, apiId, statusCode)
            }

            override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
                if (activeCallBack === this) this@EcgListViewModel.failureResponse(jsonResponse, apiId, statusCode)
            }
        }
        // This is set before sending, so even an immediate reply passes the identity check; a
        // later fetchEcgs replaces it and silences this callback.
        activeCallBack = callBack
        NetworkClient.getMethod(application, callBack, "ecg/all?offset=0&limit=50&patientId=$patientId", 560004, userProfile, Ecgs::class.java)
    }

    override fun <T> successResponse(response: T?, apiId: Int, statusCode: Int) {
        networkState.value = NetworkState.SUCCESS
        // With the safe cast, a response of another type publishes null while the state still
        // reads SUCCESS.
        ecgs.value = response as? Ecgs
    }

    override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
        if (statusCode == 401) {
            this.networkState.value = NetworkState.UNAUTHORIZED
        } else {
            this.networkState.value = NetworkState(NetworkState.Status.FAILED, Utils.extractErrorMessage(jsonResponse))
        }
    }
}
