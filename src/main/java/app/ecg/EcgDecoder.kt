package app.ecg

import android.util.Log
import org.json.JSONObject

/** Reads the measurement step's output. */
object EcgDecoder {
    /** The document as a JSON object; with log set, its top-level keys are logged. */
    fun decode(json: String, log: Boolean): JSONObject {
        val document = JSONObject(json)
        if (log) Log.d("EcgDecoder", document.keys().asSequence().joinToString())
        return document
    }
}
