/*
 * Deletes image and report files in the app's files directory that no cached ECG refers to, and
 * schedules a daily background worker. deleteUnusedFiles marks every top-level file name as
 * unused, then marks as used each name equal to an ECG id plus ".png" from either cache, and
 * deletes the rest. schedule enqueues the periodic worker under clearTag only when no work with
 * that tag exists or existing work is blocked or failed.
 */
package app.support

import android.content.Context
import android.util.Log
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.telvodex.EcgListCache
import app.telvodex.EcgUploadCache
import com.google.common.util.concurrent.ListenableFuture
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.worker.ClearFilesWorker
import java.io.File
import java.util.concurrent.TimeUnit

class FileCleanupScheduler(private val appContext: Context) {

    /**
     * The enqueued request and the status lookup and cancel calls in schedule all share this tag;
     * changing it leaves work enqueued under the old tag untracked.
     */
    private val clearTag = "CLEAR_FILES_INTERNAL"

    /**
     * Converts each cached upload entry to an Ecg so its localEcgId can be matched against file
     * names.
     */
    private fun buildCachedEcgList(): ArrayList<Ecg> {
        val list = ArrayList<Ecg>()
        for (cached in EcgUploadCache.getCachedEcgsForCenter()) {
            val ecg = Ecg()
            list.add(ecg.getEcgFromCachedEcg(cached))
        }
        return list
    }

    fun deleteUnusedFiles() {
        val usedFilesMap = HashMap<String, Boolean>()
        val files = appContext.filesDir

        // Any failure, including a null file listing, is caught and logged. Files not yet deleted
        // at that point stay.
        try {
            val assets = File(files, "").listFiles()
            Log.d("Files", "Size: " + assets.size)
            for (asset in assets) {
                val fileName = asset.name
                usedFilesMap[fileName] = false
            }

            val telvoDexList = EcgListCache.getAllEcgs()
            val cachedIdInfectedEcgList = buildCachedEcgList()

            for (ecg in telvoDexList) {
                // Uploaded ECGs match by ecgid, so id 42 keeps "42.png". A file named after any
                // other id stays marked false.
                val key = ecg.ecgid + ".png"
                if (usedFilesMap.containsKey(key)) {
                    usedFilesMap[key] = true
                }
            }

            for (ecg in cachedIdInfectedEcgList) {
                val key = ecg.localEcgId + ".png"
                if (usedFilesMap.containsKey(key)) {
                    usedFilesMap[key] = true
                }
            }

            for ((key, value) in usedFilesMap) {
                if (value == false) {
                    val file = File(files, key)
                    if (file.exists()) {
                        // An unreferenced file is deleted only if its name contains "png" or
                        // "report"; other names stay.
                        if (key.contains("png", false) || key.contains("report", false)) {
                            Log.d("delete file ", key)
                            val isFileDeleted = file.delete()
                            Log.d("delete file", "isFileDeleted $isFileDeleted")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("Error", "" + e.localizedMessage)
        }
    }

    fun schedule() {
        // The first run waits for this delay, then the work repeats every 24 hours.
        val delayInMillis = DateUtil.millisUntilMidnight()
        Log.d("ClearFilesWorkManager", "delay time: $delayInMillis")
        val duration = 24L
        val unit = TimeUnit.HOURS

        val work = PeriodicWorkRequest.Builder(ClearFilesWorker::class.java, duration, unit)
            .addTag(clearTag)
            .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
            .build()

        val mWorkManager = WorkManager.getInstance(appContext)
        val listenableFuture: ListenableFuture<List<WorkInfo>> =
            mWorkManager.getWorkInfosByTag(clearTag)

        // Blocks the calling thread until WorkManager returns the statuses of the tagged work.
        val statuses = listenableFuture.get()
        if (statuses.isNotEmpty()) {
            for (status in statuses) {
                when (status.state) {
                    // Blocked or failed work is replaced by cancelling everything under the tag
                    // and enqueuing the fresh request. Other states leave the existing work
                    // untouched.
                    WorkInfo.State.BLOCKED,
                    WorkInfo.State.FAILED -> {
                        mWorkManager.cancelAllWorkByTag(clearTag)
                        mWorkManager.enqueue(work)
                    }

                    else -> {
                    }
                }
                Log.d("ClearFilesWorkManager", status.toString())
                Log.d("ClearFilesWorkManager", status.state.name)
            }
        } else {
            mWorkManager.enqueue(work)
            Log.d("ClearFilesWorkManager", "Work ENQUEUED")
        }
    }
}
