/*
 * Loads a bundled JSON asset once, at construction, and turns a fixed slice of its ECG rows into
 * arrays of doubles. The constructor parses the whole asset and keeps the Data.ECG array.
 * readSamples then walks the rows from startIndex up to endIndex, drops the first entry of each
 * row and converts the rest, accepting both Int and Double values.
 */
package app.core

import android.content.Context
import android.util.Log
import java.nio.charset.Charset
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class EcgDataReader(context: Context) {
    @JvmField
    val ecgData: JSONArray
    @JvmField
    val startIndex = 110
    @JvmField
    val endIndex = 4757

    init {
        val inputStream = context.assets.open("3ae7f7c5-a596-4bdb-8189-ca85b735b1f3_bl_filtered")
        val buffer = inputStream.readBytes()
        inputStream.close()
        val json = String(buffer, Charset.forName("UTF-8"))
        val jsonObject = JSONObject(json)
        ecgData = jsonObject.getJSONObject("Data").getJSONArray("ECG")
    }

    fun readSamples(): LinkedList<DoubleArray> {
        val ecgSamples = LinkedList<DoubleArray>()
        try {
            // This covers 4647 rows, from 110 up to but not including 4757.
            for (i in startIndex until endIndex) {
                val jsonArray = ecgData[i] as JSONArray
                // The first entry of each row is skipped; the rest are the sample values
                val dataSamples = DoubleArray(jsonArray.length() - 1)
                for (j in 1 until jsonArray.length()) {
                    val value = if (jsonArray[j] is Int) {
                        (jsonArray[j] as Int).toDouble()
                    } else {
                        jsonArray[j] as Double
                    }
                    dataSamples[j - 1] = value
                }
                ecgSamples.add(dataSamples)
            }
        } catch (e: Exception) {
            e.message?.let { Log.e("DemoECGDataReadError", it) }
        }
        return ecgSamples
    }
}
