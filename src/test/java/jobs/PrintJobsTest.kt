package jobs

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import stubs.printer.PrinterStandIn
import stubs.printer.Raster
import app.belravex.BelravexManager
import app.device.DeviceType
import app.ecg.ReportBuilder
import app.ecg2.EcgGraphView
import app.image.ImageSaver
import app.prefs2.PrintPreferences
import app.printer.PrinterConfigStore
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity
import connectivity.ConnectivityFragment
import ecg.layout.ColorStyle
import ecg.layout.DashStyle
import ecg.layout.EcgLayout
import ecg.layout.FontSize
import ecg.layout.HeaderFooterConfig
import ecg.layout.HeaderFooterPosition
import ecg.layout.LayoutType
import ecg.layout.LeadNameConfig
import ecg.layout.PrintLayout
import image.PrintBitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import patient.PatientDetails
import stubs.usb.SyntheticEcg
import testsupport.Stub
import utils.BitmapUtils
import kotlin.math.abs
import kotlin.math.ceil

/** L1 printer settings, L2 printing a case, L3 rendering the printed report, L4 the test print. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintJobsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val store get() = PrinterConfigStore.getInstance(context)

    @Before
    fun setUp() {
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

    /** The print layout type, as openMainNavigation stores it for the capture. */
    private fun layoutType(type: DeviceType) = BelravexManager::class.java.getDeclaredField("printLayoutType")
        .apply { isAccessible = true }.set(BelravexManager, type)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.device_name).text.toString()
        }
    }

    private fun row(list: RecyclerView, name: String): View {
        val index = rows(list).indexOf(name)
        assertTrue("$name listed", index >= 0)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun openSettings(): PrintConfigurationActivity {
        val activity = Robolectric.buildActivity(PrintConfigurationActivity::class.java).setup().get()
        idle()
        return activity
    }

    @Test
    fun l1_printerSettings() {
        val saved = PrinterStandIn("00:11:22:33:44:01", "Ward printer").bonded()
        val nearby = PrinterStandIn("00:11:22:33:44:02", "Desk printer")
        val activity = openSettings()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ConnectivityFragment>().single()
        val root = fragment.requireView()

        // The thermal switch is stored and opens the printer lists.
        val thermal = root.findViewById<CheckBox>(R.id.thermal_check_box)
        assertFalse(thermal.isChecked)
        thermal.performClick()
        idle()
        assertEquals(true, store.isThermalPrinterEnabled().value)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.connectivity_layout).visibility)

        val savedList = root.findViewById<RecyclerView>(R.id.saved_devices)
        val availableList = root.findViewById<RecyclerView>(R.id.available_devices)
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
        assertEquals(setOf("Ward printer", "Desk printer"), rows(savedList).toSet())
        assertEquals(emptyList<String>(), rows(availableList))

        // Tapping a saved printer selects it.
        row(savedList, "Ward printer").performClick()
        idle()
        assertEquals(saved.address, store.getSelectedAddress().value)
        assertEquals(saved.address, (store.getSelectedDevice().value)?.getDevice()?.address)

        // Forgetting it removes the bond and the selection.
        row(savedList, "Ward printer").findViewById<View>(R.id.delete_device).performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(BluetoothDevice.BOND_NONE, saved.device.bondState)
        saved.answerBondChange()
        idle()
        assertEquals(listOf("Desk printer"), rows(savedList))
        assertEquals(null, store.getSelectedDevice().value)
    }

    @Test
    fun l4_testPrint() {
        val printer = PrinterStandIn("00:11:22:33:44:03", "Ward printer").bonded()
        store.setThermalPrinterEnabled(true)
        store.selectPrinter(printer.address)
        printer.listen()
        val activity = openSettings()
        activity.findViewById<View>(R.id.test_printer).performClick()

        var raster: Raster? = null
        Stub.waitUntil { Raster.find(printer.received()).also { raster = it } != null }
        val bytes = printer.received()
        // ESC @ first, then the page as one raster image.
        assertEquals(0x1B.toByte(), bytes[0])
        assertEquals(0x40.toByte(), bytes[1])
        val sample = PrintBitmapFactory.create(context, 203.2f, 70f, false, 90f)
        assertEquals((sample.width + 7) / 8, raster!!.bytesPerRow)
        assertEquals(sample.height, raster!!.rows)
        assertTrue(sample.width <= printer.dotsPerLine)
        // The frame's top edge prints solid.
        assertTrue(raster!!.blackInRow(1) > sample.width * 9 / 10)
    }

    /** Ten seconds of the twelve leads at 500 samples a second; row 0 is the sample index. */
    private fun twelveLeads(flat: Boolean = false): Array<DoubleArray> {
        val n = 5000
        val buffer = Array(13) { DoubleArray(n) }
        for (i in 0 until n) {
            val leads = SyntheticEcg.twelveLeads(i / 500.0)
            buffer[0][i] = i.toDouble()
            for (k in 0 until 12) buffer[k + 1][i] = if (flat) 0.0 else leads[k]
        }
        return buffer
    }

    private fun patient(name: String) = PatientDetails("P-17", name, "", "", "", "").apply {
        age = "54"
        gender = "Female"
    }

    private fun view(report: ReportBuilder, leads: Array<DoubleArray>, layout: EcgLayout, who: PatientDetails) =
        EcgGraphView(
            context, leads, layout,
            report.buildPatientLines(who),
            report.parseMeasurements(null),
            report.buildReportLines(who, null),
            report.getFilterSummary(),
            report.getSpeedAndGainLabel(),
            report.layoutLabel,
            report.buildFooter(false, "BOR001-0042", "EK100"),
            "note"
        )

    private fun renderStandard(type: PrintLayout, leads: Array<DoubleArray>, who: PatientDetails): Pair<EcgLayout, Bitmap> {
        layoutType(DeviceType.STANDARD)
        PrintPreferences.setStandardPrintLayoutType(type.name)
        val report = ReportBuilder(context)
        report.leadData = leads
        val layout = report.buildLayout(false, null)
        return layout to BitmapUtils.createBitmapFrom(view(report, leads, layout, who), 300, 0f)
    }

    private fun differing(a: Bitmap, b: Bitmap, x0: Int, y0: Int, x1: Int, y1: Int): Int {
        var n = 0
        for (y in maxOf(0, y0) until minOf(a.height, y1)) for (x in maxOf(0, x0) until minOf(a.width, x1))
            if (a.getPixel(x, y) != b.getPixel(x, y)) n++
        return n
    }

    @Test
    fun l3_reportRendersEachLayout() {
        val leads = twelveLeads()
        val flat = twelveLeads(flat = true)
        val asha = patient("Asha Rao")
        for (type in PrintLayout.values()) {
            val (layout, sheet) = renderStandard(type, leads, asha)
            val (_, blank) = renderStandard(type, flat, asha)
            assertEquals(type.name, LayoutType.values()[type.ordinal], layout.layoutType)
            assertEquals(type.name, ceil(layout.leftMarginWidth + layout.chartWidth + layout.rightMarginWidth).toInt(), sheet.width)
            assertEquals(type.name, layout.imageHeight, sheet.height)

            // Every lead's area (and the long lead's band in 3x4+1) holds the trace.
            val long = layout.layoutType == LayoutType.T3x4_1
            val columns = when (layout.layoutType) {
                LayoutType.T3x4, LayoutType.T3x4_1 -> 4
                LayoutType.T6x2 -> 2
                else -> 1
            }
            val bands = layout.rows + if (long) 1 else 0
            val perLead = layout.verticalBoxes / bands
            val firstBaseline = ceil((perLead + layout.verticalBoxes % bands) / 2f).toInt()
            val box = layout.boxSize
            fun baseline(r: Int) = ((r * perLead + firstBaseline) * box + layout.verticalOffset).toInt()
            val half = (perLead * box / 2).toInt()
            for (c in 0 until columns) for (r in 0 until layout.rows) {
                val x0 = ((c * layout.contentWidth + layout.leftMarginBoxes) * box).toInt()
                val x1 = (((c + 1) * layout.contentWidth + layout.leftMarginBoxes) * box).toInt()
                assertTrue("${type.name} lead at column $c row $r",
                    differing(sheet, blank, x0, baseline(r) - half, x1, baseline(r) + half) > 50)
            }
            if (long) {
                val x0 = (layout.leftMarginBoxes * box).toInt()
                assertTrue("${type.name} long lead",
                    differing(sheet, blank, x0, baseline(layout.rows) - half, sheet.width, baseline(layout.rows) + half) > 50)
            }
            if (type == PrintLayout.T3X4) {
                // The header holds the patient's fields: another patient changes it, and only it.
                val (_, other) = renderStandard(type, leads, patient("Ravi Kumar"))
                // The header is printed over the top of the grid, above the first row's baseline.
                val headerBottom = baseline(0)
                assertTrue(differing(sheet, other, 0, 0, sheet.width, headerBottom) > 50)
                assertEquals(0, differing(sheet, other, 0, headerBottom, sheet.width, sheet.height))
            }
        }
    }

    /** The thermal sheet as the preview renders it: 203.2 dpi across 70 mm, turned a quarter. */
    private fun renderThermal(leads: Array<DoubleArray>, who: PatientDetails): Bitmap {
        layoutType(DeviceType.THERMAL)
        val report = ReportBuilder(context)
        report.leadData = leads
        report.buildLayout(false, null)
        val font = ResourcesCompat.getFont(context, R.font.report_font)
        val widthFactor = when (report.secondaryLayout) {
            LayoutType.T3x4, LayoutType.T3x4_1 -> 2.4f
            LayoutType.T6x2 -> 4.8f
            else -> 9.6f
        }
        val layout = EcgLayout(
            203.2f, 70f, widthFactor / abs(report.scale), report.secondaryLayout, report.leads, report.extraLead,
            leads[0].size, LeadNameConfig(25f, font, Color.BLACK, FontSize.SMALL), null, false, report.scale,
            report.getGainScale(), false, true, ColorStyle(font, Color.parseColor("#222222")), true, true,
            HeaderFooterConfig(font, Color.parseColor("#222222"), HeaderFooterPosition.HORIZONTAL), true,
            DashStyle.DOTTED, true
        )
        return BitmapUtils.createBitmapFrom(view(report, leads, layout, who), 203, 90f)
    }

    private fun luminance(p: Int) = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000

    @Test
    fun l2_printCaseFromEcgDetail() {
        val stub = Stub.fresh()
        signInDoctor(stub)
        val printer = PrinterStandIn("00:11:22:33:44:04", "Ward printer").bonded()
        store.setThermalPrinterEnabled(true)
        store.selectPrinter(printer.address)
        printer.listen()
        // The thermal sheet of case E1001, kept where the patient form keeps it after capture.
        val sheet = renderThermal(twelveLeads(), patient("Suresh Patil"))
        ImageSaver.saveBluetoothImage(sheet, "E1001", context)

        val intent = Intent(context, EcgDetailActivity::class.java)
            .putExtra("fromLocal", false)
            .putExtra("KEY_ECG_BUNDLE", Bundle().apply { putParcelable("KEY_ECG", Ecg(null).also { it.ecgid = "E1001" }) })
        val activity = Robolectric.buildActivity(EcgDetailActivity::class.java, intent).setup().get()
        Stub.waitUntil { activity.getEcg()?.patientName != null }
        idle()
        activity.findViewById<ImageView>(R.id.button_print).performClick()

        var raster: Raster? = null
        Stub.waitUntil(30000) { Raster.find(printer.received()).also { raster = it } != null }
        val r = raster!!
        assertTrue(sheet.width <= printer.dotsPerLine)
        assertEquals((sheet.width + 7) / 8, r.bytesPerRow)
        assertEquals(sheet.height, r.rows)
        // Dark rows of the sheet print; rows with no ink, and none just above, print nothing.
        var darkRows = 0
        for (y in 0 until sheet.height) {
            val lums = (0 until sheet.width).map { luminance(sheet.getPixel(it, y)) }
            val above = if (y > 0) (0 until sheet.width).map { luminance(sheet.getPixel(it, y - 1)) } else emptyList()
            if (lums.any { it < 64 }) {
                darkRows++
                assertTrue("row $y prints", r.blackInRow(y) > 0)
            }
            if (lums.all { it >= 250 } && above.all { it >= 250 }) assertEquals("row $y stays blank", 0, r.blackInRow(y))
        }
        assertTrue(darkRows > sheet.height / 10)
    }
}
