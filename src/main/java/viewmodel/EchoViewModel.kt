package viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.clinic.EchoRepository
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.EchoMediaData
import com.norvatra.clinics.doctor.bean.EchoUploadData
import com.norvatra.clinics.doctor.bean.EchoUploadProgressData
import com.norvatra.clinics.doctor.network.NetworkState

/**
 * One echo case for EchoDetailsActivity and its tabs, over EchoRepository. The tabs share the
 * activity's instance.
 */
class EchoViewModel(application: Application, private val echoId: String) : AndroidViewModel(application) {

    private val repository = EchoRepository(application)
    val echo: MutableLiveData<Echo> = repository.echoLiveData
    val networkState: LiveData<NetworkState> = repository.networkStateLiveData
    val uploads: LiveData<ArrayList<EchoUploadData>> = repository.uploadsLiveData
    val uploadProgress = MutableLiveData<EchoUploadProgressData>()
    val referredByResult: LiveData<Boolean> = repository.referralSuccessLiveData
    private val media = MutableLiveData<List<EchoMediaData>>()
    private var launchingExternal = false

    fun echoData(): LiveData<Echo> = echo

    fun networkState(): LiveData<NetworkState> = networkState

    fun shareIntent(): LiveData<Intent?> = repository.intentLiveData

    fun mediaList(): LiveData<List<EchoMediaData>> = media

    fun message(): LiveData<String> = repository.messageLiveData

    fun messageSuccess(): LiveData<Boolean> = repository.referralSuccessLiveData

    /** Reloads the case, except once after a screen was opened for a result that brings it back. */
    fun refresh() {
        if (launchingExternal) {
            launchingExternal = false
        } else {
            repository.fetchEcho(echoId)
        }
    }

    fun onLaunchingExternal() {
        launchingExternal = true
    }

    /** Reloads the attachment list of the case. */
    fun refreshEcho() {
        repository.fetchAttachments(echoId)
    }

    fun updateEcho(echo: Echo?) {
        this.echo.value = echo
    }

    fun removeUpload(key: String?) {
        repository.deleteAttachment(echoId, key)
    }

    fun submitReferredBy(params: RequestParams) {
        repository.referEcho(params)
    }

    fun shareReport(url: String) {
        repository.downloadPdf(url)
    }

    fun updateProgress(progress: Int?, position: Int?) {
        uploadProgress.value = EchoUploadProgressData(progress, position)
    }

    /**
     * One media item per URL: ".mp4?" is a video, ".png?", ".jpg?" or ".jpeg?" an image; a video's
     * ".mp4_thumbnail.png?" is its picture, not an item of its own.
     */
    fun setImageUrls(urls: Array<String>?) {
        val list = ArrayList<EchoMediaData>()
        urls?.forEach { url ->
            val fileName = url.substringBefore('?').substringAfterLast('/')
            if (url.contains(".mp4?")) {
                val thumbnail = urls.firstOrNull { it.contains(fileName + "_thumbnail.png?") }
                list.add(EchoMediaData("Video", url, thumbnail, fileName))
            } else if (url.contains(".jpeg?") || url.contains(".jpg?") || url.contains(".png?") && !url.contains(".mp4_thumbnail.png?")) {
                list.add(EchoMediaData("Image", null, url, fileName))
            }
        }
        media.value = list
    }
}
