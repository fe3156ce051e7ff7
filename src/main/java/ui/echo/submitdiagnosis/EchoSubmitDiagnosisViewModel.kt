/*
 * Backs the screen for submitting an echo diagnosis. Echo, attachment and network-state LiveData
 * are the repository's own instances, so repository posts reach observers directly, and updateEcho
 * writes into that shared object. Loading and submitting use the echoId given at construction.
 * Attachment deletion and fetching take their ids as arguments. Upload progress and the media
 * summary are held only here.
 */
package ui.echo.submitdiagnosis

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.clinic.EchoRepository
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.EchoUploadData
import com.norvatra.clinics.doctor.bean.EchoUploadProgressData
import com.norvatra.clinics.doctor.network.NetworkState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList

class EchoSubmitDiagnosisViewModel(application: Application, private val repository:EchoRepository,private val echoId:String) : AndroidViewModel(application) {

    private val networkState = repository.networkStateLiveData
    private val echo = repository.echoLiveData
    private val mediaSummary = MutableLiveData<String>()
    private val attachments = repository.uploadsLiveData
    private val uploadProgress = MutableLiveData<EchoUploadProgressData>()
    /**
     * This is the pending re-post of the -1 progress state. It is launched in viewModelScope, so
     * it is also cancelled when the view model is cleared.
     */
    private var delayedProgressJob: Job? = null

    fun getEcho() : MutableLiveData<Echo> {
        return echo
    }

    fun loadEcho() {
        repository.fetchEcho(echoId)
    }

    fun getAttachments() : MutableLiveData<ArrayList<EchoUploadData>> {
        return attachments
    }

    fun deleteAttachment(sessionId:String, userId:String) {
        repository.deleteAttachment(sessionId, userId)
    }

    fun uploadAttachment(echoId:String) {
        repository.fetchAttachments(echoId)
    }

    fun updateAttachmentsData(uploadProgress:Int?, fileCount:Int?) {
        // -1 is posted immediately and again about a second later. The delayed post is
        // cancelled when a newer progress value arrives.
        delayedProgressJob?.cancel()
        delayedProgressJob = null
        if (uploadProgress != null && uploadProgress == -1) {
            // Post the -1 state once more after a short delay
            delayedProgressJob = viewModelScope.launch {
                delay(1000)
                this@EchoSubmitDiagnosisViewModel.uploadProgress.postValue(
                    EchoUploadProgressData(-1, fileCount)
                )
            }
        }
        // This immediate post happens for every value, including -1 and null.
        this.uploadProgress.postValue(EchoUploadProgressData(uploadProgress, fileCount))
    }

    fun getUploadProgress() : MutableLiveData<EchoUploadProgressData> {
        return uploadProgress
    }

    fun updateEcho(echo:Echo) {
        this.echo.postValue(echo)
    }

    fun updateMediaSummary(videoUrls:Array<String>?) {
        var imageCount = 0
        var videoCount = 0

        if (videoUrls != null) {
            videoUrls.forEach {
                // && binds tighter than ||, so the thumbnail exclusion applies only to the .png
                // test. Each extension must be followed by "?", so a URL with no query string is
                // not counted. For example, "a.jpg?t=1" counts as an image, "b.mp4?t=1" counts as
                // a video, and "b.mp4_thumbnail.png?t=1" counts as neither.
                if (it.contains(".jpeg?") || it.contains(".jpg?") || it.contains(".png?") && !it.contains(".mp4_thumbnail.png?")) {
                    imageCount++;
                } else if (it.contains(".mp4?")) {
                    videoCount++;
                }
            }
        }

        // For example, 3 images and 2 videos give "3 Images, 2 Videos". 0 and 4 give "4 Videos",
        // and a null array gives "No media available".
        val summary:String = if(imageCount == 0 && videoCount == 0) {
            "No media available"
        } else if(imageCount == 0) {
            "$videoCount Videos"
        } else if(videoCount == 0) {
            "$imageCount Images"
        } else {
            "$imageCount Images, $videoCount Videos"
        }

        mediaSummary.postValue(summary)
    }

    fun getMediaSummary() : MutableLiveData<String> {
        return mediaSummary
    }

    fun getNetworkState() : MutableLiveData<NetworkState> {
        return networkState
    }

    fun submitDiagnosis(requestParams:String) {
        repository.submitUpload(echoId, requestParams)
    }

}
