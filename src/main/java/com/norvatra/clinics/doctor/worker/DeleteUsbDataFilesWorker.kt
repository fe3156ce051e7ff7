package com.norvatra.clinics.doctor.worker

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File

class DeleteUsbDataFilesWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    override fun doWork(): Result {
        try {
            // Only entries whose keys start with "Boron_" are used; their values must be Strings, or
            // the cast throws and the work fails.
            val uploadedFileMap: Map<String, Any> = inputData.keyValueMap.filterKeys { it.startsWith("Boron_") }
            val uploadedFileNames = uploadedFileMap.values.map{it as String}
            for (fileName in uploadedFileNames) {
                val file = File(applicationContext.filesDir, fileName)
                // Files already gone are skipped. A false result from delete is only logged and
                // does not fail the work.
                if (file.exists()) {
                    val fileDeleted = file.delete()
                    Log.e("Upload Delete Success: ", "fileDeleted $fileDeleted filename $fileName")
                }
            }
            return Result.success()
        } catch (ex: Exception) {

        }
        return Result.failure()
    }

}
