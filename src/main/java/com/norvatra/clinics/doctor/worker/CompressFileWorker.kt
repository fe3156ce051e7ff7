/*
 * Zips one file from the app's files directory into a .zip with the same base name in that
 * directory, as a WorkManager task. The input key "FileName" names the file, and a missing file
 * counts as success with no output. On success, the output data maps the original file name to
 * itself.
 */
package com.norvatra.clinics.doctor.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class CompressFileWorker(private val appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    /**
     * Kept as a field so the code after the catch can still report it; it stays null if the
     * failure comes before the name is built.
     */
    private var zipFileName: String? = null

    override fun doWork(): Result {
        try {
            // A missing "FileName" key makes !! throw, which the catch turns into failure.
            val fileName = inputData.getString("FileName")!!
            val inputFile = File(appContext.filesDir, fileName)
            if (!inputFile.exists()) {
                return Result.success()
            }
            // Example: report.txt gives report.zip; FileOutputStream overwrites any existing file
            // with that name.
            zipFileName = "${inputFile.nameWithoutExtension}.zip"
            val targetZipFile = File(appContext.filesDir, zipFileName!!)

            ZipOutputStream(BufferedOutputStream(FileOutputStream(targetZipFile))).use { out ->
                FileInputStream(inputFile).use { fi ->
                    BufferedInputStream(fi).use { origin ->
                        val entry = ZipEntry(inputFile.absolutePath.substring(inputFile.absolutePath.lastIndexOf("/") + 1))
                        out.putNextEntry(entry)
                        // Copies the whole file into the single entry with a 1024-byte buffer;
                        // closing the zip stream through use finishes the archive.
                        origin.copyTo(out, 1024)
                    }
                }
            }
            val outputData: Data = Data.Builder().putString(fileName, fileName).build()
            return Result.success(outputData)
        } catch (ex: Exception) {
            // on failure, report the zip file name instead
        }
        // Reached only from the catch; the work returns failure, with the zip name as key
        // and value.
        val outputData: Data = Data.Builder().putString(zipFileName ?: "", zipFileName).build()
        return Result.failure(outputData)
    }
}
