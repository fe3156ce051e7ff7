/*
 * search sets LOADING and sends the GET with this object as the callback. NetworkClient then calls
 * successResponse or failureResponse, which set networkState and, on success, ecgs. Observers of
 * both LiveData fields see the outcome, and each new search overwrites the previous result.
 */
package viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.bean.Ecgs
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.utils.Utils

/**
 * Searches the clinic's ECG and echo cases by patient name, patient id or case id (GET ecg/all with
 * a search term) for SearchActivity.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application), CallBack {
    val ecgs: MutableLiveData<Ecgs> = MutableLiveData()
    val networkState: MutableLiveData<NetworkState> = MutableLiveData()

    fun search(query: String) {
        networkState.value = NetworkState.LOADING
        // Uri.encode escapes spaces, ampersands and the like in the query so they cannot break the
        // query string. Only the first 50 matches are asked for.
        NetworkClient.getMethod(getApplication(), this, "ecg/all?search=" + Uri.encode(query) + "&offset=0&limit=50",
            560004, SessionPrefs.getUser(), Ecgs::class.java)
    }

    override fun <T> successResponse(response: T, apiId: Int, statusCode: Int) {
        networkState.value = NetworkState.SUCCESS
        // as? gives null when the response is not Ecgs, so observers can receive null.
        ecgs.value = response as? Ecgs
    }

    override fun failureResponse(message: String, apiId: Int, statusCode: Int) {
        // A 401 is reported as UNAUTHORIZED so observers can treat it apart from other failures.
        // Those carry the message extracted from the error body.
        if (statusCode == 401) {
            networkState.value = NetworkState.UNAUTHORIZED
        } else {
            networkState.value = NetworkState(NetworkState.Status.FAILED, Utils.extractErrorMessage(message))
        }
    }
}
