package jobs

import app.core.EcgDataReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The demo recording the SDK ships loads with one value per lead in every row. */
@RunWith(RobolectricTestRunner::class)
class DemoEcgTest {
    @Test
    fun demoRecordingHasOneValuePerLeadInEveryRow() {
        val reader = EcgDataReader(RuntimeEnvironment.getApplication())
        val rows = reader.readSamples()
        assertEquals(reader.endIndex - reader.startIndex, rows.size)
        assertTrue(rows.all { it.size == 12 })
        // Lead III is lead II minus lead I, as the capture code derives it.
        val row = rows[200]
        assertEquals(row[1] - row[0], row[2], 0.02)
    }
}
