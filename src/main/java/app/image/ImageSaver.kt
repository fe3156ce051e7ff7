/*
 * Writes bitmaps as lossless PNG files and finds them again. saveBluetoothImage and getImageFile
 * share the thermalPrintImages folder under the app cache, which getImageDirectory creates on
 * demand, while saveEcgImage writes straight into the app's files directory. Write failures are
 * only logged.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {
    fun saveBluetoothImage(bluetoothImageBitmap: Bitmap, name: String, context: Context) {
        try {
            val file = File(getImageDirectory(context), "$name.png")
            FileOutputStream(file).use {
                // FileOutputStream truncates any existing file of that name, so saving under the
                // same name again replaces the earlier image.
                bluetoothImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: IOException) {
            Log.d("Error", "" + e.localizedMessage)
        }
    }

    fun getImageFile(context: Context, fileName: String): File? {
        val directory = getImageDirectory(context) ?: return null
        // Only builds the path, so the returned file need not exist yet.
        return File("${directory.absolutePath}/$fileName")
    }

    fun getImageDirectory(context: Context): File? {
        val dir = File(context.cacheDir.absolutePath + "/thermalPrintImages")
        var success = true
        // mkdir creates just this last level, which is enough because the cache directory already
        // exists; a plain file at this path makes it fail, and the method then returns null.
        if (!dir.isDirectory) {
            success = dir.mkdir()
        }
        return if (success) {
            dir
        } else {
            return null
        }
    }

    fun saveEcgImage(ecgImageBitmap: Bitmap, ecgImageName: String, context: Context) {
        try {
            val file = File(context.filesDir, "$ecgImageName.png")
            FileOutputStream(file).use {
                ecgImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: IOException) {
            Log.d("Error", "${e.localizedMessage}")
        }
    }
}
