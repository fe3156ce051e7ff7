/*
 * Loads one echo study and drives the actions on it, publishing every outcome through LiveData
 * fields that a view layer observes instead of taking callbacks. The repository is itself the
 * CallBack for fetchEcho, referEcho and submitUpload, so successResponse and failureResponse tell
 * those replies apart by apiId. Attachment listing and deletion use anonymous callbacks, and the
 * PDF download uses PdfDownloadCallback. fetchEcho must fill echoLiveData before referEcho or
 * downloadPdf, because both read the echo's ecgid from it, and the share text also draws its
 * patient details from it. The PDF flow runs downloadPdf, then the callback writes the file, then
 * buildShareIntent publishes the Intent.
 */
package app.clinic

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import app.prefs.SessionPrefs
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.bean.ShareEcgData
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.utils.Utils
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Calendar

class EchoRepository(private val application: Application) : CallBack {
    /**
     * Read once at construction, whereas the attachment calls read SessionPrefs.user afresh on
     * each call.
     */
    private val userBean: UserBean? = SessionPrefs.user
    val networkStateLiveData =
        MutableLiveData<NetworkState>()
    val echoLiveData = MutableLiveData<Echo>()
    val referralSuccessLiveData =
        MutableLiveData<Boolean>()
    val messageLiveData = MutableLiveData<String>()
    val uploadsLiveData =
        MutableLiveData<ArrayList<com.norvatra.clinics.doctor.bean.EchoUploadData>>()
    val intentLiveData = MutableLiveData<Intent?>()

    /**
     * Wraps the written PDF in a content URI and attaches it to an ACTION_SEND intent of type
     * application/pdf. Subject and text are added only when echoLiveData holds a study. For age 54
     * and sex M with no name, contact or email, the text is "Patient Details\nAge: 54\nGender:
     * M\n".
     */
    private fun buildShareIntent(path: String) {
        val share = Intent()
        val file = File(path)

        // The authority must match a FileProvider declared in the manifest whose paths cover
        // filesDir, otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(application, "com.norvatra.clinics.doctor", file)
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_STREAM, uri)
        echoLiveData.value?.let { data ->
            share.putExtra(
                Intent.EXTRA_SUBJECT,
                "Acme OfflineEcho" + " - " + data.patientid + "(ID)"
            )
            var message = "Patient Details\n"
            message += "Age: ${data.age}"
            message += "\nGender: ${data.sex}"
            // Each optional line is added only when the field is non-null and not empty after
            // trimming, so a name of "  " is left out.
            message += if (data.patientName != null) if (data.patientName
                    ?.trim() != ""
            ) "\nName: ${data.patientName}" else "" else ""
            message += if (data.patientContact != null) if (data.patientContact
                    ?.trim() != ""
            ) "\nContact Number: ${data.patientContact}" else "" else ""
            message += if (data.patientEmail != null) if (data.patientEmail
                    ?.trim() != ""
            ) "\nContact Email: ${data.patientEmail}" else "" else ""
            message += "\n"

            share.putExtra(Intent.EXTRA_TEXT, message)
        }
        share.type = "application/pdf"
        // setValue requires the main thread, and this runs from
        // PdfDownloadCallback.successResponse, so that callback must be delivered on the main
        // thread.
        intentLiveData.setValue(share)
    }

    /**
     * Sets LOADING before the request is sent. The reply comes back to this repository's
     * successResponse under apiId 560005.
     */
    fun fetchEcho(echoId: String) {
        networkStateLiveData.setValue(NetworkState.LOADING)
        NetworkClient.getMethod(
            application,
            this,
            "ecg/$echoId?timestamp=" + Calendar.getInstance().timeInMillis,
            560005,
            userBean,
            Echo::class.java
        )
    }

    /**
     * Every success, submitUpload's included, sets SUCCESS first, and apiId then selects the
     * follow-up. A 560005 reply that is not an Echo is published as null because of the safe cast.
     */
    override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
        networkStateLiveData.setValue(NetworkState.SUCCESS)
        if (apiId == 560005) {
            echoLiveData.setValue(responseData as? Echo)
        }
        // A referral reply sets referralSuccessLiveData to true and forwards the server's message
        // text.
        if (apiId == 560028) {
            referralSuccessLiveData.setValue(true)
            messageLiveData.setValue((responseData as ResponseModel).message)
        }
    }

    /**
     * HTTP 401 is reported as UNAUTHORIZED with no message; any other status becomes FAILED with
     * the text Utils.extractErrorMessage pulls from the body.
     */
    override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
        if (statusCode == 401) {
            networkStateLiveData.setValue(NetworkState.UNAUTHORIZED)
        } else {
            networkStateLiveData.setValue(
                NetworkState(
                    NetworkState.Status.FAILED,
                    Utils.extractErrorMessage(jsonResponse)
                )
            )
        }
        // A failed referral also publishes false and the same extracted message, so referral
        // observers get a result without watching the network state.
        if (apiId == 560028) {
            referralSuccessLiveData.setValue(false)
            messageLiveData.setValue(Utils.extractErrorMessage(jsonResponse))
        }
    }

    /**
     * The path is built from the echo currently in echoLiveData, so fetchEcho must have succeeded
     * first. requestParams go as the PUT body, and the reply arrives under apiId 560028.
     */
    fun referEcho(requestParams: RequestParams) {
        NetworkClient.putMethod(
            application,
            this,
            "ecg/" + echoLiveData.getValue()?.ecgid + "/referredby",
            560028,
            userBean,
            ResponseModel::class.java,
            requestParams
        )
    }

    /**
     * Only the network state reflects this call, moving from LOADING to SUCCESS or FAILED.
     * successResponse has no branch for apiId 5600021, so the Response body is not published.
     */
    fun submitUpload(echoId: String, url: String?) {
        networkStateLiveData.setValue(NetworkState.LOADING)
        NetworkClient.putJsonMethod(
            application,
            this,
            "study/$echoId/upload/submit",
            5600021,
            userBean,
            com.norvatra.clinics.doctor.bean.Response::class.java,
            url
        )
    }

    /**
     * Uses postValue rather than setValue, so its callback may arrive on any thread. No LOADING
     * state is set, and the result is cast to an ArrayList of EchoUploadData and posted whole to
     * uploadsLiveData.
     */
    fun fetchAttachments(echoId: String?) {
        NetworkClient.getMethod(
            BelraVexApplication.instance,
            object : CallBack {
                override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
                    networkStateLiveData.postValue(
                        NetworkState(
                            NetworkState.Status.FAILED,
                            Utils.extractErrorMessage(jsonResponse)
                        )
                    )
                }

                override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
                    val list =
                        responseData as ArrayList<com.norvatra.clinics.doctor.bean.EchoUploadData>
                    uploadsLiveData.postValue(list)
                }


            }, "attachment/$echoId/list",
            5600023, SessionPrefs.user,
            com.norvatra.clinics.doctor.bean.EchoUploadData::class.java
        )
    }

    /**
     * Deletes one attachment and, on success, reloads the list through fetchAttachments so that
     * uploadsLiveData reflects the deletion.
     */
    fun deleteAttachment(echoId: String?, filePath: String?) {
        // last path segment of the file, with spaces encoded for the URL
        val fileName: String? = filePath?.substring(
            filePath.lastIndexOf("/") + 1
        )?.replace(" ", "%20")
        // The path joins echoId, the encoded file name, and the current doctorId and centerId. For
        // filePath "/files/scan 1.pdf" and echoId "e7", it starts with
        // "attachment/e7/scan%201.pdf/".
        NetworkClient.deleteMethod(
            BelraVexApplication.instance,
            object : CallBack {
                override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
                    networkStateLiveData.postValue(
                        NetworkState(
                            NetworkState.Status.FAILED,
                            Utils.extractErrorMessage(jsonResponse)
                        )
                    )
                }

                override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
                    fetchAttachments(echoId)
                }


            }, "attachment/" + echoId + '/' + fileName.toString() + '/'
                    + SessionPrefs.user?.doctorId + '/'
                    + SessionPrefs.user?.centerId,
            5600023,
            SessionPrefs.user,
            com.norvatra.clinics.doctor.bean.EchoUploadData::class.java
        )
    }

    /**
     * Names the target file after the current echo's ecgid, for example "E12_report.pdf" in
     * filesDir. pdfUrl is requested with String as the declared result class, and the callback
     * casts the reply to ShareEcgData.
     */
    fun downloadPdf(pdfUrl: String) {
        val fileName = echoLiveData.getValue()?.ecgid + "_report.pdf"
        // A mutable holder, so the callback can swap in a fresh File object for the same path.
        val filePath = Ref.ObjectRef<File>()
        filePath.element = File(BelraVexApplication.instance.filesDir, fileName)
        NetworkClient.getMethod(
            application,
            PdfDownloadCallback(filePath, this, fileName),
            pdfUrl,
            SessionPrefs.user,
            String::class.java
        )
    }

    /**
     * Holds the target file, the repository whose LiveData it updates, and the file name needed to
     * recreate the File. Failures map to UNAUTHORIZED or FAILED just as in the repository's own
     * failureResponse.
     */
    class PdfDownloadCallback(
        private val fileRef: Ref.ObjectRef<File>,
        private val repository: EchoRepository,
        private val fileName: String
    ) : CallBack {
        override fun failureResponse(jsonResponse: String, apiId: Int, statusCode: Int) {
            if (statusCode == 401) {
                repository.networkStateLiveData.setValue(NetworkState.UNAUTHORIZED)
            } else {
                repository.networkStateLiveData.setValue(
                    NetworkState(
                        NetworkState.Status.FAILED,
                        Utils.extractErrorMessage(jsonResponse)
                    )
                )
            }
        }

        override fun <T> successResponse(responseData: T, apiId: Int, apiVersion: Int) {
            val shareEcgData = responseData as ShareEcgData
            try {
                // A missing file is created empty, and an existing one is deleted and replaced by
                // a new File for the same path. If the delete fails the old file stays, and
                // FileOutputStream truncates it, so the write still starts from an empty file.
                if (!fileRef.element.exists()) {
                    fileRef.element.createNewFile()
                } else if (fileRef.element.delete()) {
                    fileRef.element = File(repository.application.filesDir, fileName)
                }
                // use closes the stream even if write throws, and that exception then reaches the
                // catch below.
                FileOutputStream(fileRef.element).use { fos ->
                    fos.write(shareEcgData.data)
                }
                // Only a completed write reaches this line, so no share intent is built after a
                // failed write.
                repository.buildShareIntent(fileRef.element.absolutePath)
            } catch (e: Exception) {
                // Any exception in the block is logged and reported as FAILED with its message.
                // This covers createNewFile, the write, and a FileProvider error from
                // buildShareIntent.
                Log.d("Error", "" + e.localizedMessage)
                repository.networkStateLiveData.setValue(
                    NetworkState(
                        NetworkState.Status.FAILED,
                        "" + e.localizedMessage
                    )
                )
            }
        }
    }
}
