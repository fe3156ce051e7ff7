/*
 * Encodes a JSONObject with JsonCodec on a background thread, then passes the bytes to the
 * callback on the main thread.
 */
package app.upload

import android.os.AsyncTask
import android.util.Log
import app.payload.JsonCodec
import org.json.JSONObject

class CompressUploadTask(private val callback: CompressionCallback) :
    AsyncTask<JSONObject, Void, ByteArray>() {

    override fun doInBackground(vararg entity: JSONObject): ByteArray {
        return try {
            log2("Compressing")
            // Only the first argument is encoded; any exception yields an empty array, which the
            // callback receives instead.
            JsonCodec.encode(entity[0])
        } catch (e: Exception) {
            ByteArray(0)
        }
    }

    override fun onPostExecute(result: ByteArray) {
        super.onPostExecute(result)
        callback.onCompressed(result)
    }

    private fun log2(s: String) {
        Log.d("ECGUpload", "${Thread.currentThread().id} - $s")
    }
}
