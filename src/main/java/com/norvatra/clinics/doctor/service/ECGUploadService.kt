/*
 * Uploads captured ECG recordings from a foreground service. A start command with action 1 and a
 * local id loads that ECG's JSON from the cache, marks it UPLOADING, compresses it asynchronously
 * and sends the compressed bytes. On success the cached ECG is deleted, the local id is mapped to
 * the server's ecgId, the image is renamed and UPLOAD_SUCCESS is broadcast. On failure the status
 * becomes NOT_UPLOADED and UPLOAD_FAILED is broadcast. The pendingUploads set is shared by all
 * requests, and stopIfIdle stops the service once it is empty.
 */
package com.norvatra.clinics.doctor.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.telvodex.EcgUploadCache
import app.image.ImageSaver
import app.prefs.SessionPrefs
import app.support.AnalyticsTracker
import app.upload.CompressUploadTask
import app.upload.CompressionCallback
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ApiDetails
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.network.ECGUploadCallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import cz.msebera.android.httpclient.Header
import java.io.File
import java.util.HashSet
import org.json.JSONObject

class ECGUploadService : Service() {

    companion object {
        /**
         * Compared with the "action" extra in onStartCommand; any other value, including a missing
         * extra (0), starts no upload.
         */
        private const val ACTION_DOWNLOAD = 1

        //broadcast variables
        const val UPLOAD_SUCCESS_BROADCAST = "UPLOAD_SUCCESS"
        /**
         * Extra keys carried by the result broadcasts, whose actions are sent as literals equal to
         * the two action constants.
         */
        const val KEY_ECG_ID = "DATA_ECG_ID"
        const val KEY_ECG_LOCAL_ID = "DATA_ECG_LOCAL_ID"
        const val UPLOAD_FAILED_BROADCAST = "UPLOAD_FAILED"
        const val KEY_ERROR_MESSAGE = "DATA_ERROR_MESSAGE"

        //parameters
        const val PARAM_ECG_LOCAL_ID = "ecgLocalId"
    }

    /**
     * Local ids whose upload is in flight. startUpload adds them, and both upload callbacks remove
     * them by requestId, which they treat as the local id.
     */
    val pendingUploads = HashSet<String>()

    /**
     * One value for the whole service: each startUpload overwrites it, so the success timing event
     * measures from the most recent start.
     */
    var uploadStartTime: Long = 0
        private set

    /**
     * The status is stored with the current epoch milliseconds, as a string.
     */
    private fun updateStatusInDb(ecgLocalId: String, uploadStatus: String) {
        log("Changing status of $ecgLocalId to $uploadStatus in DB")
        EcgUploadCache.updateUploadingStatus(ecgLocalId, uploadStatus, System.currentTimeMillis().toString())
    }

    override fun onCreate() {
        super.onCreate()
        log("OnCreate")
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    /**
     * Runs after every start command and after every upload result. With two uploads in flight,
     * the first result leaves the service running until the second finishes.
     */
    private fun stopIfIdle() {
        log("Checking for killing service")
        if (pendingUploads.size == 0) {
            log("Killing service")
            shutDownService()
        } else {
            log("Service is not killed because other ecg upload is pending")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        log("OnDestroy")
    }

    private fun isUploading(ecgLocalId: String): Boolean {
        return EcgUploadCache.getUploadingStatus(ecgLocalId) == "UPLOADING"
    }

    /**
     * IMPORTANCE_NONE keeps the required foreground notification silent. Creating a channel whose
     * id already exists adds no second channel, so running this on every start command leaves one
     * channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel2(channelId: String, channelName: String): String{
        val chan = NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    private fun deleteFromDb(ecgLocalId: String) {
        log("Deleting $ecgLocalId from DB")
        EcgUploadCache.deleteEcg(ecgLocalId)
    }

    /**
     * The foreground notification is raised on every command, before any work is done.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log("OnStartCommand")
        startForegroundNotification()
        // A command with no local id, or with nothing pending, still reaches stopIfIdle, which
        // stops the service.
        val action = intent?.getIntExtra("action", 0)
        val localId = intent?.getStringExtra(PARAM_ECG_LOCAL_ID)
        localId?.let {
            log("New upload request with local ecg id - $it")
            when (action) {
                ACTION_DOWNLOAD -> startUpload(it)
            }
        }
        stopIfIdle()

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The local id goes into ApiDetails, and both callbacks use the returned requestId as that id.
     */
    private fun uploadCompressedEcg(compressedData: ByteArray, timestamp: String, ecgLocalId: String) {
        val apiDetail = ApiDetails("ecg/compress/BOR001", 560001, ecgLocalId )
        log("Starting upload")
        NetworkClient.uploadEcg(this, object: ECGUploadCallBack {
            // The order is: drop from pending, delete the cached ECG, map local id to server
            // ecgId, rename the image and broadcast, then check for idle. The response is expected
            // to carry a non-null ecgId.
            override fun <T : Any?> successResponse(responseObject: T, headers: Array<out Header>?, statusCode: Int, requestId: String, errorCode: Int) {
                log("Upload success - $requestId")
                pendingUploads.remove(requestId)
                deleteFromDb(requestId)
                val resp = responseObject as com.norvatra.clinics.doctor.bean.Response
                insertMapping(requestId, resp.ecgId!!)
                broadcastUploadSuccess(requestId, resp.ecgId)
                stopIfIdle()
                AnalyticsTracker.getInstance().logTimedEvent(System.currentTimeMillis() - uploadStartTime, getString(R.string.ecg_upload_event))
            }
            // The cached ECG is kept and marked NOT_UPLOADED. The analytics bundle carries the
            // error code and the raw response.
            override fun failureResponse(jsonResponse: String, statusCode:Int, requestId: String, errorCode:Int) {
                Log.d("Upload failed - $requestId", "$errorCode$jsonResponse")
                val errorBundle = Bundle()
                errorBundle.putString("error_code", errorCode.toString())
                errorBundle.putString("error_response", jsonResponse)
                AnalyticsTracker.getInstance().logEvent(getString(R.string.ecg_upload_failed_event), errorBundle)
                pendingUploads.remove(requestId)
                updateStatusInDb(requestId, "NOT_UPLOADED")
                broadcastUploadFailed(requestId, jsonResponse)
                stopIfIdle()
            }
        }, apiDetail, SessionPrefs.getInstance().user, com.norvatra.clinics.doctor.bean.Response::class.java, compressedData, timestamp)
    }

    private fun loadEcgJson(ecgLocalId: String): JSONObject {
        return EcgUploadCache.getCapturedEcgJson(ecgLocalId)
    }

    /**
     * Renames "<localId>.png" to "<ecgId>.png" in the image directory, for example "a7.png"
     * becomes "912.png". It returns early on a null local id or a missing directory, and the
     * result is only logged.
     */
    private fun renameEcgImage(ecgLocalId: String?, ecgId: String) {
        ecgLocalId ?: return
        val imageSaver = ImageSaver
        val sourceDir = imageSaver.getImageDirectory(this) ?: return
        val destinationFile = sourceDir.absolutePath + "/$ecgId.png"
        val sourceFile = imageSaver.getImageFile(this, "$ecgLocalId.png")
        val destinationResult = sourceFile?.renameTo(File(destinationFile))

        Log.d("handleBluetoothPrintImage", destinationResult.toString())
    }

    private fun insertMapping(ecgLocalId: String, ecgId: String) {
        log("Inserting into Mapping table")
        EcgUploadCache.insertIdMap(ecgLocalId, ecgId)
    }

    /**
     * Each line is prefixed with the thread id, so lines from callbacks can be told apart from
     * lines on the main thread.
     */
    private fun log(msg: String) {
        Log.d("ECGUpload", Thread.currentThread().id.toString() + " - " + msg)
    }

    private fun broadcastUploadFailed(ecgLocalId: String, errorMessage: String?) {
        val intent = Intent("UPLOAD_FAILED")
        intent.putExtra(KEY_ECG_LOCAL_ID, ecgLocalId)
        intent.putExtra(KEY_ERROR_MESSAGE, errorMessage)
        sendBroadcast(intent)
    }

    /**
     * The rename happens before the broadcast is sent, so a receiver already finds the image under
     * the server id.
     */
    private fun broadcastUploadSuccess(ecgLocalId: String, ecgId: String) {
        val intent = Intent("UPLOAD_SUCCESS")
        intent.putExtra(KEY_ECG_ID, ecgId)
        intent.putExtra(KEY_ECG_LOCAL_ID, ecgLocalId)
        renameEcgImage(ecgLocalId, ecgId)
        sendBroadcast(intent)
    }

    /**
     * A missing "timestamp" field is sent as "". The upload starts only from the compression
     * callback.
     */
    private fun compressEcg(ecgJsonObject: JSONObject, ecgLocalId: String) {
        log("Starting compression")
        val timestamp = ecgJsonObject.optString("timestamp", "")
       CompressUploadTask(object : CompressionCallback {
            override fun onCompressed(compressedData: ByteArray) {
                log("Finished compression")
                uploadCompressedEcg(compressedData, timestamp, ecgLocalId)
            }
        }).execute(ecgJsonObject)
    }

    /**
     * Before API 26 the channel id is "" and the builder does not use it.
     */
    private fun startForegroundNotification() {
        val notificationChannelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel2("my_service", "My Background Service")
        } else {
            ""
        }
        val notification = NotificationCompat.Builder(this, notificationChannelId )
            .setContentTitle(getString(R.string.text_uploading_ecg))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setLargeIcon(BitmapFactory.decodeResource(resources, android.R.drawable.stat_sys_upload))
            .build()

        startForeground(101, notification)
    }

    /**
     * The request is skipped only when the DB says UPLOADING and the id is already pending.
     * Otherwise the id is registered, its JSON is loaded, it is marked UPLOADING, the start time
     * is recorded and compression begins.
     */
    private fun startUpload(ecgLocalId: String) {
        log("Starting upload process")
        // The DB status, together with pendingUploads, guards against duplicate start requests for
        // the same local id starting a second upload.
        if (isUploading(ecgLocalId) && pendingUploads.contains(ecgLocalId)) {
            log("Already uploading")
            return
        }
        pendingUploads.add(ecgLocalId)
        val ecgJsonObject = loadEcgJson(ecgLocalId)
        updateStatusInDb(ecgLocalId, "UPLOADING")
        uploadStartTime = System.currentTimeMillis()
        compressEcg(ecgJsonObject, ecgLocalId)
    }

    /**
     * stopForeground(true) also removes the ongoing notification before the service stops itself.
     */
    private fun shutDownService() {
        stopForeground(true)
        stopSelf()
    }

}
