package dsp

import app.core.Limits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.usb.SyntheticEcg
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * The capture filters on a synthetic 12-lead record with baseline wander and mains hum: the R
 * peaks stay where they are, the wander and the hum go.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureFiltersTest {

    private fun record(withNoise: Boolean): Array<DoubleArray> {
        val n = Limits.hardLimit
        val data = Array(13) { DoubleArray(n) }
        for (i in 0 until n) {
            val t = i / 500.0
            val leads = SyntheticEcg.twelveLeads(t)
            val noise = if (withNoise) 1.0 * sin(2 * PI * 0.2 * t) + 0.3 * sin(2 * PI * 50 * t) else 0.0
            data[0][i] = 2.0 + 2 * i
            for (lead in 1..12) data[lead][i] = leads[lead - 1] + noise
        }
        return data
    }

    private fun rPeaks(x: DoubleArray): List<Int> {
        val peaks = ArrayList<Int>()
        var i = 1001
        while (i < 6000) {
            if (x[i] > 0.6 && x[i] >= x[i - 1] && x[i] >= x[i + 1]) {
                peaks.add(i)
                i += 100
            } else i++
        }
        return peaks
    }

    @Test
    fun keepsRPeaksAndTakesOutWanderAndHum() {
        val clean = record(false)
        val filtered = EcgProcessor(AdsSignalState()).applyFiltersToCapturedData(
            record(true), 1, false, true, Array(8) { BooleanArray(Limits.hardLimit) }
        )
        val expected = rPeaks(clean[2])
        val found = rPeaks(filtered[2])
        assertTrue(expected.size >= 10)
        assertEquals(expected.size, found.size)
        expected.zip(found).forEach { (e, f) -> assertTrue("R peak $e moved to $f", abs(e - f) <= 1) }

        // Against the clean record without its mean, the filtered lead II differs by far less
        // than the 1 mV of wander and 0.3 mV of hum that were added.
        val mean = clean[2].average()
        var worst = 0.0
        for (i in 1000 until 6000) worst = maxOf(worst, abs(filtered[2][i] - (clean[2][i] - mean)))
        assertTrue("residual $worst mV", worst < 0.15)
        assertEquals(false, EcgProcessor.leadOffFlags[1])
    }
}
