package com.norvatra.vcardiasdk.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import belravex.R
import org.json.JSONArray
import org.json.JSONObject
import patient.PatientDetails
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * The SDK's capture screen: hosts the acquisition and preview fragments (navigation graph
 * main_navigation) for the patient passed as the "patientDetails" extra.
 */
class MainNavigationActivity : AppCompatActivity() {

    var patientDetails: PatientDetails? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        patientDetails = intent.getSerializableExtra("patientDetails") as? PatientDetails
        setContentView(R.layout.activity_main_navigation)
    }

    /**
     * Measures a capture document (its Data.ECG rows: time, then I, II, III, aVR, aVL, aVF,
     * V1..V6 at 500 samples a second) and returns the document with a "Measurements" object:
     * the ventricular rate from the R peaks of lead II and the QRS axis from leads I and aVF.
     * Measurements it cannot make are left out.
     */
    fun computeMeasurements(ecgId: String, key: String): String {
        val document = JSONObject(ecgId)
        val rows = document.getJSONObject("Data").getJSONArray("ECG")
        val leadI = column(rows, 1)
        val leadII = column(rows, 2)
        val leadAvf = column(rows, 6)
        val measurements = JSONObject()
        val peaks = rPeaks(leadII)
        if (peaks.size >= 2) {
            val meanRr = (peaks.last() - peaks.first()).toDouble() / (peaks.size - 1) / SAMPLE_RATE
            measurements.put("VentricularRate", (60.0 / meanRr).roundToInt())
            val netI = peaks.map { netQrs(leadI, it) }.average()
            val netAvf = peaks.map { netQrs(leadAvf, it) }.average()
            measurements.put("RAxis", Math.toDegrees(atan2(netAvf, netI)).roundToInt())
        }
        document.put("Measurements", measurements)
        return document.toString()
    }

    private fun column(rows: JSONArray, index: Int) =
        DoubleArray(rows.length()) { rows.getJSONArray(it).getDouble(index) }

    /**
     * R peaks: the slope energy crosses 30% of its maximum, then the largest excursion from
     * the record's median within 80 ms; a 250 ms refractory period keeps one peak per beat.
     */
    private fun rPeaks(x: DoubleArray): List<Int> {
        if (x.size < 3) return emptyList()
        val energy = DoubleArray(x.size)
        for (i in 1 until x.size - 1) {
            val slope = x[i + 1] - x[i - 1]
            energy[i] = slope * slope
        }
        val threshold = 0.3 * (energy.maxOrNull() ?: 0.0)
        if (threshold <= 0.0) return emptyList()
        val median = x.sortedArray()[x.size / 2]
        val peaks = ArrayList<Int>()
        var i = 1
        while (i < x.size - 1) {
            if (energy[i] > threshold) {
                val end = minOf(x.size, i + WINDOW)
                var best = i
                for (j in i until end) if (Math.abs(x[j] - median) > Math.abs(x[best] - median)) best = j
                peaks.add(best)
                i = best + REFRACTORY
            } else i++
        }
        return peaks
    }

    /** Largest positive minus largest negative deflection within 50 ms of a peak. */
    private fun netQrs(x: DoubleArray, peak: Int): Double {
        val from = maxOf(0, peak - QRS_HALF)
        val to = minOf(x.size - 1, peak + QRS_HALF)
        val base = x[from]
        var max = 0.0
        var min = 0.0
        for (i in from..to) {
            max = maxOf(max, x[i] - base)
            min = minOf(min, x[i] - base)
        }
        return max + min
    }

    private companion object {
        const val SAMPLE_RATE = 500.0
        const val WINDOW = 40
        const val REFRACTORY = 125
        const val QRS_HALF = 25
    }
}
