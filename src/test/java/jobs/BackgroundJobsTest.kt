/*
 * Each test writes files into the app's files dir, runs work through the WorkManager instance
 * installed in setUp, and checks which files remain afterwards. runToEnd polls a request's
 * WorkInfo until its state is finished and returns the last one read. SessionPrefs is cleared
 * before each test, so users and caches come only from the test itself.
 */
package jobs

import android.app.Application
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.prefs.SessionPrefs
import app.support.FileCleanupScheduler
import app.telvodex.EcgListCache
import app.telvodex.EcgUploadCache
import app.usb.DeleteUsbDataScheduler
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.worker.ClearFilesWorker
import com.norvatra.clinics.doctor.worker.CompressFileWorker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Stub
import java.io.File
import java.util.UUID
import java.util.zip.ZipFile

/** O1 daily cleanup, O2 deleting uploaded USB data files, O3 zipping a file: WorkManager as the app starts it. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, not a stored value, so each use gets the instance that setUp installs. A
     * plain val would be read when the test object is built, before setUp runs.
     */
    private val workManager get() = WorkManager.getInstance(app)

    @Before
    fun setUp() {
        // WorkManager is a process singleton that keeps the first test's Application (and its files dir); give this
        // test's Application its own, on an in-memory database, as a fresh process start would.
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // Clears any user or cached ECGs left by an earlier test.
        SessionPrefs.clearAll()
    }

    /**
     * Each file gets its own name as content, so it is never empty.
     */
    private fun file(name: String, text: String = name): File =
        File(app.filesDir, name).apply { writeText(text) }

    private fun runToEnd(id: UUID): WorkInfo {
        var info: WorkInfo? = null
        // The lambda stores each WorkInfo before testing it, so the !! below holds once the wait
        // returns.
        Stub.waitUntil { workManager.getWorkInfoById(id).get().also { info = it }.state.isFinished }
        return info!!
    }

    @Test
    fun dailyCleanupIsScheduledAndDeletesOnlyFilesNoCachedEcgUses() {
        // Cancelled work counts as finished, so pruning removes it and the count below sees only
        // the request scheduled next.
        workManager.cancelAllWorkByTag("CLEAR_FILES_INTERNAL")
        workManager.pruneWork().result.get()

        FileCleanupScheduler(app).schedule()

        val scheduled = workManager.getWorkInfosByTag("CLEAR_FILES_INTERNAL").get()
        assertEquals(1, scheduled.size)
        assertEquals(WorkInfo.State.ENQUEUED, scheduled[0].state)
        // WorkManager tags each request with its worker's class name.
        assertTrue(scheduled[0].tags.contains(ClearFilesWorker::class.java.name))

        SessionPrefs.setUser(UserBean().apply { token = "t"; doctorId = "5001"; centerId = 101 })
        EcgListCache.saveEcg(Ecg(null).apply { ecgid = "server-1" })
        EcgUploadCache.insertEcg(
            """{"Age":"54","Gender":"Male","timestamp":1700000000000,"PatientID":"P-9",""" +
                """"meta":{"PatientDetails":{"name":"Ravi"}}}""",
            "local-1"
        )
        // server-1 matches the listed ECG's ecgid and local-1 the cached upload's local id.
        // server-2 matches neither, and notes.txt is not named after an ECG.
        val listed = file("server-1.png")
        val captured = file("local-1.png")
        val oldImage = file("server-2.png")
        val oldReport = file("server-2_report.pdf")
        val other = file("notes.txt")

        // The worker is run once directly instead of waiting for the periodic run scheduled above.
        val run = OneTimeWorkRequest.Builder(ClearFilesWorker::class.java).build()
        workManager.enqueue(run)
        assertEquals(WorkInfo.State.SUCCEEDED, runToEnd(run.id).state)

        assertTrue(listed.exists())
        assertTrue(captured.exists())
        assertTrue(other.exists())
        assertFalse(oldImage.exists())
        assertFalse(oldReport.exists())
    }

    @Test
    fun uploadedUsbDataFilesAreDeleted() {
        // The two Boron_ files are expected to go, while the capture_ file is expected to stay.
        val first = file("Boron_1700000000000.json")
        val second = file("Boron_1700000005000.json")
        val third = file("capture_1700000009000.json")

        DeleteUsbDataScheduler.enqueueDeleteWork(app)

        // The wait polls the files themselves, since the test holds no request id for this work.
        Stub.waitUntil { !first.exists() && !second.exists() }
        assertTrue(third.exists())
    }

    @Test
    fun aFileIsZipped() {
        // A fixed formula fills the bytes, so the unzipped entry can be compared byte for byte.
        val bytes = ByteArray(5000) { (it * 31 % 251).toByte() }
        File(app.filesDir, "Boron_42.json").writeBytes(bytes)

        val request = OneTimeWorkRequest.Builder(CompressFileWorker::class.java)
            .setInputData(workDataOf("FileName" to "Boron_42.json"))
            .build()
        workManager.enqueue(request)
        val info = runToEnd(request.id)

        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        // The output data maps the input file name to itself.
        assertEquals("Boron_42.json", info.outputData.getString("Boron_42.json"))
        // The zip is named after the input with .json replaced by .zip, and it holds the file
        // under its original name.
        ZipFile(File(app.filesDir, "Boron_42.zip")).use { zip ->
            val entry = zip.getEntry("Boron_42.json")
            assertArrayEquals(bytes, zip.getInputStream(entry).readBytes())
        }
    }
}
