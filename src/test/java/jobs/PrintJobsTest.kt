/*
 * Robolectric tests that drive the printer settings screen, the settings screen's test print and
 * the print button on a captured case, against a simulated Bluetooth printer whose received bytes
 * are then checked. Every test reaches printer state through the application's PrinterConfigStore,
 * and setUp grants permissions and resets shared singletons before each one. The print tests set
 * the store and start the printer listening before any screen opens. They then trigger the print
 * from the UI and poll the printer's bytes until Raster.find parses a raster image. That raster is
 * compared, row by row, with the bitmap the app rendered.
 */
package jobs

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import stubs.printer.PrinterStandIn
import stubs.printer.Raster
import app.belravex.BelravexManager
import app.image.ImageSaver
import app.printer.PrinterConfigStore
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity
import connectivity.ConnectivityFragment
import image.PrintBitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.Stub

/** L1 printer settings, L2 printing a case, L3 rendering the printed report, L4 the test print. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintJobsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks getInstance for the store tied to the current test's application
     * instead of holding one from an earlier test.
     */
    private val store get() = PrinterConfigStore.getInstance(context)

    @Before
    fun setUp() {
        // Granted before any activity is built, so permission checks made while the screens start
        // see these permissions as held.
        shadowOf(context).grantPermissions(
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        BelravexManager.resetDefaults()
        // androidx keeps its view model factory, with the application it was made for, across tests.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs every task queued on the main looper that is due now, so posted UI and LiveData updates
     * have landed before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the device names in adapter order. The list creates view holders only after a
     * measure and layout pass. An unspecified height lets it grow tall enough for every item, so
     * findViewHolderForAdapterPosition is non-null for each position. An empty adapter gives an
     * empty list.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.device_name).text.toString()
        }
    }

    /**
     * Fails with "<name> listed" when the name is absent; with duplicate names the first match is
     * returned.
     */
    private fun row(list: RecyclerView, name: String): View {
        val index = rows(list).indexOf(name)
        assertTrue("$name listed", index >= 0)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * setup() takes the activity through create, start and resume; the idle lets the work those
     * steps post finish.
     */
    private fun openSettings(): PrintConfigurationActivity {
        val activity = Robolectric.buildActivity(PrintConfigurationActivity::class.java).setup().get()
        idle()
        return activity
    }

    @Test
    fun l1_printerSettings() {
        // Only this printer starts bonded, so it alone should fill the saved list until discovery
        // runs.
        val saved = PrinterStandIn("00:11:22:33:44:01", "Ward printer").bonded()
        val nearby = PrinterStandIn("00:11:22:33:44:02", "Desk printer")
        val activity = openSettings()
        // single() fails the test if there are no ConnectivityFragments, or more than one.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ConnectivityFragment>().single()
        val root = fragment.requireView()

        // The thermal switch is stored and opens the printer lists.
        val thermal = root.findViewById<CheckBox>(R.id.thermal_check_box)
        assertFalse(thermal.isChecked)
        thermal.performClick()
        idle()
        // The store reads back the switch's new state after the click has been idled through.
        assertEquals(true, store.isThermalPrinterEnabled().value)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.connectivity_layout).visibility)

        val savedList = root.findViewById<RecyclerView>(R.id.saved_devices)
        val availableList = root.findViewById<RecyclerView>(R.id.available_devices)
        // Before discovery only the bonded printer is listed as saved.
        assertEquals(listOf("Ward printer"), rows(savedList))

        // Discovery finds the printer in range; tapping it bonds it, and the bonded printer is selected.
        nearby.announce()
        idle()
        assertEquals(listOf("Desk printer"), rows(availableList))
        row(availableList, "Desk printer").performClick()
        assertEquals(BluetoothDevice.BOND_BONDED, nearby.device.bondState)
        nearby.answerBondChange()
        idle()
        assertEquals(nearby.address, store.getSelectedAddress().value)
        // Compared as sets because the test fixes which printers are saved, not their order.
        assertEquals(setOf("Ward printer", "Desk printer"), rows(savedList).toSet())
        assertEquals(emptyList<String>(), rows(availableList))

        // Tapping a saved printer selects it.
        row(savedList, "Ward printer").performClick()
        idle()
        assertEquals(saved.address, store.getSelectedAddress().value)
        // The selected device must wrap the very printer whose address was just selected.
        assertEquals(saved.address, (store.getSelectedDevice().value)?.getDevice()?.address)

        // Forgetting it removes the bond and the selection.
        row(savedList, "Ward printer").findViewById<View>(R.id.delete_device).performClick()
        idle()
        // The latest dialog is the confirmation raised by the delete icon; its positive button
        // confirms the removal.
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The bond is gone at once; answerBondChange then lets the screen drop the row and clear
        // the selected device.
        assertEquals(BluetoothDevice.BOND_NONE, saved.device.bondState)
        saved.answerBondChange()
        idle()
        assertEquals(listOf("Desk printer"), rows(savedList))
        assertEquals(null, store.getSelectedDevice().value)
    }

    @Test
    fun l4_testPrint() {
        val printer = PrinterStandIn("00:11:22:33:44:03", "Ward printer").bonded()
        // The store is set directly, without the switch, and the printer listens before the screen
        // opens so the print has somewhere to connect.
        store.setThermalPrinterEnabled(true)
        store.selectPrinter(printer.address)
        printer.listen()
        val activity = openSettings()
        activity.findViewById<View>(R.id.test_printer).performClick()

        var raster: Raster? = null
        // Polls until the bytes received so far contain a whole raster image, keeping it in
        // raster.
        Stub.waitUntil { Raster.find(printer.received()).also { raster = it } != null }
        // Read again after the raster appears, so the first two bytes checked come from the full
        // stream.
        val bytes = printer.received()
        // ESC @ first, then the page as one raster image.
        assertEquals(0x1B.toByte(), bytes[0])
        assertEquals(0x40.toByte(), bytes[1])
        // A page built by the same factory gives the size the test print is expected to have.
        val sample = PrintBitmapFactory.create(context, 203.2f, 70f, false, 90f)
        // One bit per dot, rounded up to whole bytes: a width of 380 gives (380 + 7) / 8 = 48
        // bytes per row.
        assertEquals((sample.width + 7) / 8, raster!!.bytesPerRow)
        assertEquals(sample.height, raster!!.rows)
        assertTrue(sample.width <= printer.dotsPerLine)
        // The frame's top edge prints solid.
        assertTrue(raster!!.blackInRow(1) > sample.width * 9 / 10)
    }

    /** A case captured here (the demo recording, from the patient form) and opened on its screen. */
    private fun capturedCase(): EcgDetailActivity {
        // The patient form and its capture step come back together; the captured demo recording
        // and the form are then finished into the case screen.
        val (form, capture) = takeEcg()
        return finishToCase(form, captureDemo(capture))
    }

    /**
     * Integer luma in thousandths, from 0 for black to 255 for white: pure green (0, 255, 0) gives
     * 255 * 587 / 1000 = 149.
     */
    private fun luminance(p: Int) = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000

    /** L3: the report page the preview renders for a case is shown on the case's screen, traced. */
    @Test
    fun l3_reportRendersForTheCase() {
        signInDoctor(Stub.fresh())
        val case = capturedCase()
        // The cast fails the test if the case screen's image view holds anything other than a
        // bitmap drawable.
        val page = (case.findViewById<ImageView>(R.id.image_view).drawable as BitmapDrawable).bitmap
        assertTrue(page.width > 1000 && page.width > page.height)
        var dark = 0
        // Samples every second pixel on every second row, a quarter of the page, and counts those
        // with luma under 100.
        for (y in 0 until page.height step 2) for (x in 0 until page.width step 2) if (luminance(page.getPixel(x, y)) < 100) dark++
        assertTrue("the report page is blank", dark > 1000)
    }

    @Test
    fun l2_printCaseFromEcgDetail() {
        signInDoctor(Stub.fresh())
        val printer = PrinterStandIn("00:11:22:33:44:04", "Ward printer").bonded()
        store.setThermalPrinterEnabled(true)
        store.selectPrinter(printer.address)
        printer.listen()
        val case = capturedCase()
        // The thermal sheet the preview rendered, kept for the case.
        val sheet = BitmapFactory.decodeFile(ImageSaver.getImageFile(context, "${case.getEcg()!!.localEcgId}.png")!!.path)
        case.findViewById<ImageView>(R.id.button_print).performClick()

        var raster: Raster? = null
        // Waits longer than the test print, since the case page has to reach the printer first.
        Stub.waitUntil(30000) { Raster.find(printer.received()).also { raster = it } != null }
        val r = raster!!
        assertTrue(sheet.width <= printer.dotsPerLine)
        assertEquals((sheet.width + 7) / 8, r.bytesPerRow)
        assertEquals(sheet.height, r.rows)
        // Dark rows of the sheet print; rows with no ink, and none just above, print nothing.
        var darkRows = 0
        for (y in 0 until sheet.height) {
            val lums = (0 until sheet.width).map { luminance(sheet.getPixel(it, y)) }
            // For row 0 the list is empty, and all() on an empty list is true, so the first row
            // counts as having a blank row above.
            val above = if (y > 0) (0 until sheet.width).map { luminance(sheet.getPixel(it, y - 1)) } else emptyList()
            // One pixel with luma under 64 makes the row dark, and the raster must then hold at
            // least one black dot in it.
            if (lums.any { it < 64 }) {
                darkRows++
                assertTrue("row $y prints", r.blackInRow(y) > 0)
            }
            // Only a fully white row that also lies under a fully white row must print empty; a
            // blank row just below ink is not checked.
            if (lums.all { it >= 250 } && above.all { it >= 250 }) assertEquals("row $y stays blank", 0, r.blackInRow(y))
        }
        // More than a tenth of the rows must be dark: a 600-row sheet needs at least 61.
        assertTrue(darkRows > sheet.height / 10)
    }
}
