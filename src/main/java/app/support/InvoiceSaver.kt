/*
 * Decodes a Base64 PDF carried in a URL-like string and writes it to the public Downloads folder
 * as a timestamped invoice file. It uses MediaStore on API 29 and above, and a FileProvider URI
 * over the legacy Downloads directory below that. The caller gets the outcome through a callback
 * that runs synchronously, exactly once, on the calling thread.
 */
package app.support

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import androidx.core.content.FileProvider
import com.norvatra.clinics.doctor.bean.InvoiceDownloadResults
import java.io.File
import java.io.OutputStream

object InvoiceSaver {
    fun saveInvoice(url: String, context: Context, onCompleted: (InvoiceDownloadResults) -> Unit) {
        // The millisecond timestamp keeps repeated saves from colliding, for example
        // "invoice_1700000000000.pdf".
        val invoiceFileName = "invoice_" + System.currentTimeMillis() + ".pdf"
        val results: InvoiceDownloadResults
        // Everything after the first 28 characters is treated as the Base64 payload, so a url
        // shorter than 28 characters throws here before any callback.
        val base64Data = url.substring(28)

        // The literal text "null" after the prefix means there is no payload and the result is a
        // failure.
        if (base64Data != "null") {
            val decodedBytes: ByteArray = Base64.decode(base64Data, Base64.DEFAULT)

            val resolver: ContentResolver = context.contentResolver
            // This is set only after the bytes have been written, so a null value here marks every
            // path where nothing was saved.
            var savedUri: Uri? = null

            //API 29 and above use Media Store for storing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, invoiceFileName)
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/")
                    // The insert can return null, and then no stream is opened and the result is a
                    // failure.
                    val destinationUri: Uri? = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)

                    destinationUri?.let {
                        val outputStream: OutputStream? = resolver.openOutputStream(it)
                        outputStream?.use { stream ->
                            stream.write(decodedBytes)
                            stream.flush()
                            savedUri = it
                        }
                    }
                } catch (e: Exception) {
                    // Errors on this branch are only logged, so the callback still runs with a
                    // failure result.
                    Log.d("FILES", "${e}.localizedMessage")
                }
            } else {
                //Lower versions will use a specified path and file creation API
                val dirPath: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(dirPath, invoiceFileName)
                // The FileProvider authority is the app's package name, so the manifest provider
                // must declare that authority and cover the Downloads path.
                val destinationUri: Uri? = FileProvider.getUriForFile(context, context.packageName, file)

                destinationUri?.let {
                    val outputStream: OutputStream? = resolver.openOutputStream(it)
                    outputStream?.use { stream ->
                        stream.write(decodedBytes)
                        stream.flush()
                        savedUri = it
                    }
                }
            }

            // The file name and URI are returned only on success.
            results = if (savedUri != null) InvoiceDownloadResults(true, invoiceFileName, savedUri) else InvoiceDownloadResults(false)
        } else {
            results = InvoiceDownloadResults(false)
        }

        onCompleted.invoke(results)
    }
}
