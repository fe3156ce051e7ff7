/*
 * Finds files in the app's private files directory whose names start with Boron_ and queues one
 * DeleteUsbDataFilesWorker request per file, all as a single WorkManager chain.
 */
package app.usb

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.norvatra.clinics.doctor.worker.DeleteUsbDataFilesWorker

object DeleteUsbDataScheduler {

    private fun createDeleteRequests(context: Context): MutableList<OneTimeWorkRequest> =
        context.filesDir.list { _, name -> isUsbDataFile(name) }
            .map { name ->
                OneTimeWorkRequest.Builder(DeleteUsbDataFilesWorker::class.java)
                    .setInputData(Data.Builder().putString(name, name).build())
                    .build()
            }
            .toMutableList()

    private fun isUsbDataFile(name: String) = name.startsWith("Boron_")

    fun enqueueDeleteWork(context: Context) {
        val requests = createDeleteRequests(context)
        // Enqueues nothing when no file matches.
        if (requests.isNotEmpty()) {
            WorkManager.getInstance().beginWith(requests).enqueue()
        }
    }
}
