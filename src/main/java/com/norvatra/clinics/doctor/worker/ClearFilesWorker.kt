/*
 * Runs as a WorkManager task that builds a FileCleanupScheduler from the app context and has it
 * delete unused files, returning success when that call finishes and failure if it throws.
 */
package com.norvatra.clinics.doctor.worker

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.support.FileCleanupScheduler

class ClearFilesWorker(private val appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    override fun doWork(): Result {
        try {
            Log.d("ClearFilesWorkManager", "Clearing Files STARTED")
            val fileCleanupScheduler = FileCleanupScheduler(appContext)
            fileCleanupScheduler.deleteUnusedFiles()
            return Result.success()
        } catch (e: Exception) {
            Log.d("ClearFilesWorkManager", "Clearing Files failed")
            // Failure is final here: WorkManager does not re-run work that returns
            // Result.failure().
            return Result.failure()
        }
    }
}
