/*
 * Uploads one echo attachment file in three server steps and reports progress by broadcast.
 * startUpload obtains an uploadId, requestUploadUrl gets a presigned URL for part 1, uploadFile
 * sends the file bytes there, and completeUpload sends the ETag from that response. Each step runs
 * in an enqueued Retrofit or NetworkClient callback, so the chain continues after onHandleIntent
 * returns. "KEY_ECHO_ATTACHMENT_PROGRESS" carries echoId, position and a percent of 5, 15, 85 or
 * 100, or -1 on any failure.
 */
package com.norvatra.clinics.doctor.service

import android.app.IntentService
import android.content.Intent
import android.widget.Toast
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ApiDetails
import com.norvatra.clinics.doctor.bean.StartUploadData
import com.norvatra.clinics.doctor.network.ECGUploadCallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.network.retrofit.RetrofitFactory
import com.norvatra.clinics.doctor.network.retrofit.RetrofitServices
import com.norvatra.clinics.doctor.utils.Utils
import cz.msebera.android.httpclient.Header
import java.io.File
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EchoAttachmentUploadService : IntentService("EchoAttachmentUploadService") {

    /**
     * A missing position reads as 0. The name is the last path segment, so "/files/echo 1.pdf"
     * becomes "echo 1.pdf", and a null path gives a null name.
     */
    override fun onHandleIntent(intent: Intent?) {
        val echoId = intent?.getStringExtra("echoId")
        val filePath = intent?.getStringExtra("filePath")
        val position = intent?.getIntExtra("position", 0)
        val fileName = filePath?.substring(filePath.lastIndexOf("/") + 1)
        startUpload(echoId, fileName, filePath, position)
    }

    /**
     * Sends a single-part list, [{"ETag": eTag, "PartNumber": 1}], which matches the partNumber=1
     * used when the URL was requested. Success broadcasts 100, and any other outcome broadcasts
     * -1.
     */
    private fun completeUpload(
        echoId: String?,
        eTag: String?,
        fileName: String?,
        uploadId: String?,
        position: Int?,
        filePath: String
    ) {
        val array = JSONArray()
        val obj = JSONObject()
        obj.put(
            "ETag", eTag
        )
        obj.put(
            "PartNumber", 1
        )
        array.put(obj)
        var url = "${attachmentHost()}attachment/$echoId/completeUpload?client=Android"
        RetrofitFactory.getRetrofit().create(RetrofitServices::class.java).completeUploadUrl(
            url, array
                .toString(), fileName, uploadId).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (!response.isSuccessful) {
                    broadcastProgress(echoId, position, -1)
                    return
                }
                broadcastProgress(echoId, position, 100)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                broadcastProgress(echoId, position, -1)
            }
        })
        // This runs right after the request is queued, not in a callback, so the local file is
        // removed whatever the completion result.
        Utils.deleteFile(filePath)
    }

    /**
     * Requests the presigned URL for part 1 under the uploadId from startUpload.
     */
    private fun requestUploadUrl(
        echoId: String?,
        filePath: String?,
        fileName: String?,
        uploadId: String?,
        position: Int?
    ) {
        val encodedName = encodeName(fileName)
        var url = "${attachmentHost()}attachment/$echoId/getUploadUrl?fileName=$encodedName&partNumber=1&uploadId=$uploadId"
        RetrofitFactory.getRetrofit().create(RetrofitServices::class.java).initiateUpload(url).enqueue(object : Callback<StartUploadData> {
            override fun onResponse(call: Call<StartUploadData>, response: Response<StartUploadData>) {
                if (!response.isSuccessful) {
                    broadcastProgress(echoId, position, -1)
                    return
                }
                val data = response.body()
                // Replaces the body's uploadId with the one from startUpload, so uploadFile and
                // completeUpload carry that id.
                data?.uploadId = uploadId
                uploadFile(echoId, filePath, fileName, data, position)
                // The 15 is broadcast after uploadFile has been called, so it may arrive after
                // that step's own progress.
                broadcastProgress(echoId, position, 15)
            }

            override fun onFailure(call: Call<StartUploadData>, t: Throwable) {
                broadcastProgress(echoId, position, -1)
            }
        })
    }

    /**
     * The fileType depends on the extension: a name ending in ".pdf" is sent as application/pdf,
     * and anything else, including ".PDF" (the check is case-sensitive) or a null name, is sent as
     * image/jpeg.
     */
    private fun startUpload(
        echoId: String?,
        fileName: String?,
        filePath: String?,
        position: Int?
    ) {
        val encodedName = encodeName(fileName)
        var url = if (fileName != null && fileName.endsWith(".pdf")) {
            "${attachmentHost()}attachment/$echoId/startUpload?fileName=$encodedName&fileType=application/pdf"
        } else {
            "${attachmentHost()}attachment/$echoId/startUpload?fileName=$encodedName&fileType=image/jpeg"
        }
        RetrofitFactory.getRetrofit().create(RetrofitServices::class.java).initiateUpload(url).enqueue(object : Callback<StartUploadData> {
            override fun onResponse(call: Call<StartUploadData>, response: Response<StartUploadData>) {
                if (!response.isSuccessful) {
                    broadcastProgress(echoId, position, -1)
                    return
                }
                val data = response.body()
                requestUploadUrl(echoId, filePath, fileName, data?.uploadId, position)
                // The 5 is broadcast after the next request has been queued.
                broadcastProgress(echoId, position, 5)
            }

            override fun onFailure(call: Call<StartUploadData>, t: Throwable) {
                broadcastProgress(echoId, position, -1)
            }

        })
    }

    // The fileName query value: a '+' is kept as it is by the server, so spaces go as %20.
    private fun encodeName(name: String?) = name?.let { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }

    // The attachment host is a setting read at call time; the code's own address is the default.
    private fun attachmentHost() =
        System.getProperty("clinic.attachment.url", "https://api.clinic-service.example/api/v2/")

    /**
     * The position is copied back from the starting intent so receivers can match progress to
     * their item. A percent of -1 marks failure.
     */
    private fun broadcastProgress(
        echoId: String?,
        position: Int?,
        percent: Int?
    ) {
        val intent = Intent("KEY_ECHO_ATTACHMENT_PROGRESS")
        intent.putExtra("echoId", echoId)
        intent.putExtra("position", position)
        intent.putExtra("progress", percent)
        sendBroadcast(intent)
    }

    /**
     * A null path or a missing file ends the chain here with no broadcast. If the response had no
     * presignedUrl, apiDetail is null.
     */
    private fun uploadFile(
        echoId: String?,
        filePath: String?,
        fileName: String?,
        data: StartUploadData?,
        position: Int?
    ) {
        if (filePath != null) {
            val apiDetail = data?.presignedUrl?.let {
                ApiDetails(
                        it, 5600023
                )
            }
            val file = File(filePath)
            if (file.exists()) {
                val fileData = Utils.readFileBytes(file)
                if (fileData != null) {
                    NetworkClient.uploadFile(
                        application,
                        object : ECGUploadCallBack {
                            override fun <T> successResponse(
                                responseObject: T,
                                headers: Array<out Header>?,
                                statusCode: Int,
                                requestId: String,
                                errorCode: Int
                            ) {
                                // A success with null headers sends nothing further. The header
                                // match ignores case, and eTag is null when there is no such
                                // header.
                                headers?.let {
                                    // The ETag is taken from the response header of that name
                                    val eTag = it.firstOrNull { header -> header.name.equals("ETag", true) }?.value
                                    completeUpload(echoId, eTag, fileName, data?.uploadId, position, filePath)
                                    // The 85 is broadcast after the completion request has been
                                    // queued.
                                    broadcastProgress(echoId, position, 85)
                                }
                            }

                            override fun failureResponse(
                                jsonResponse: String,
                                statusCode: Int,
                                requestId: String,
                                errorCode: Int
                            ) {
                                broadcastProgress(echoId, position, -1)
                            }

                        },
                        apiDetail, echoId, SessionPrefs.getInstance().getUser(),
                            Void::class.java, fileData)
                } else {
                    // When the file could not be read, the user sees a short toast and the item
                    // gets -1.
                    Toast.makeText(
                        this,
                        getText(R.string.file_upload_failure_text),
                        Toast.LENGTH_SHORT
                    ).show()
                    broadcastProgress(echoId, position, -1)
                }
            }
        }
    }


}
