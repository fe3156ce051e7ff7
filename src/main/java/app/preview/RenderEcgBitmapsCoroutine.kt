/*
 * Builds report page bitmaps for an ECG preview from the shared sample buffer and stores them on
 * the fragment's ecgState. Lead buffers are cut from a clone of the shared buffer, the hardware
 * profile's title is set, and then one of two paths runs, depending on whether the app is visible.
 * The visible path splits the first softLimit samples into windows and draws three pages per
 * window, one per group of four leads, into standardBitmaps. The hidden path draws everything from
 * sample 1000 on into one standard page and one thermal page, whose layout comes from the saved
 * print preferences.
 */
package app.preview

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import app.core.Limits
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import com.norvatra.vcardiasdk.usb.UsbReader
import app.device.DeviceType
import dsp.EcgProcessor
import ecg.layout.ColorStyle
import ecg.layout.DashStyle
import ecg.layout.EcgLayout
import ecg.layout.FontSize
import ecg.layout.HeaderFooterConfig
import ecg.layout.HeaderFooterPosition
import ecg.layout.LayoutType
import ecg.layout.Lead
import ecg.layout.LeadNameConfig
import ecg.layout.PrintLayout
import ecg.layout.ThermalLayout
import leads.LeadParser
import app.prefs2.PrintPreferences
import app.ecg2.EcgGraphView
import app.ecg.PrintSettings
import app.lead.selection.AppState
import app.lifecycle.LifecycleApplication
import utils.BitmapUtils
import app.ecg.ReportBuilder
import belravex.R
import app.belravex.BelravexManager
import kotlin.math.abs

class RenderEcgBitmapsCoroutine(
    private val fragment: PreviewFragment
) {
    suspend fun invokeSuspend() {
        // The split works on a shallow clone of the shared buffer's values, or on null when there
        // is no shared buffer; the hard limit and the live MT filter selection go along with it.
        val leadBuffers = EcgProcessor.createLeadBuffers(
            PreviewFragment.sharedEcgBuffer?.values?.clone(),
            Limits.hardLimit,
            UsbReader.mt_filter_live_selection
        )
        val profile = fragment.hardwareProfile
        // The title changes only when a profile exists. Internal captures get the internal title
        // string, which is null if the fragment has no context, and all others get the profile's
        // default title.
        if (profile != null) {
            val capturedData = fragment.capturedData
            profile.updateTitle(
                if (capturedData != null && capturedData.isInternal) {
                    fragment.context?.getString(R.string.internal_capture_title)
                } else {
                    profile.defaultTitle()
                }
            )
        }

        // A visible app gets only the paged standard report; otherwise one standard and one
        // thermal page are drawn, each as a single bitmap.
        if (LifecycleApplication.isAppVisible) {
            // Any label other than the two matched ones, including an unknown one, falls back to
            // the 25 mm/s rate.
            val speed = when (BelravexManager.paperSpeed.label) {
                "5 mm/s"  -> PrintSettings.SweepSpeed.RATE5MM
                "50 mm/s" -> PrintSettings.SweepSpeed.RATE50MM
                else      -> PrintSettings.SweepSpeed.RATE25MM
            }
            // Samples drawn per page, chosen by the speed's position in its enum
            val samplesPerLayout = when (speed.ordinal) {
                // Ordinals 0 and 1 draw 4800 samples per window, ordinal 2 draws 2400, and any
                // other ordinal throws.
                0, 1 -> 4800
                2 -> 2400
                else -> throw NoWhenBranchMatchedException()
            }
            // The window count is rounded up so a partial tail window still gets pages; for
            // example, 12000 over 2400 gives 5 windows and 15 pages.
            val softLayouts = Math.ceil(Limits.softLimit.toDouble() / samplesPerLayout).toInt()
            val pageCount   = 3 * softLayouts

            // The 1x1 placeholders mean every slot holds a bitmap before the loop writes pages by
            // index; page k of window w lands at 3*(w-1)+k.
            fragment.ecgState.standardBitmaps = Array(pageCount) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }

            // Each window yields one page per group, in this order, so its three pages cover all
            // twelve leads.
            val leadSets = arrayListOf(
                arrayOf(Lead.I, Lead.II, Lead.III, Lead.AVR),
                arrayOf(Lead.AVL, Lead.AVF, Lead.V1, Lead.V2),
                arrayOf(Lead.V3, Lead.V4, Lead.V5, Lead.V6)
            )

            // With softLimit at zero or below no window exists, and the placeholder pages stay in
            // standardBitmaps.
            if (softLayouts < 1) return

            var startIdx = 0
            var span     = samplesPerLayout
            var pageIdx  = 0
            var layoutN  = 1

            // layoutN counts windows from 1, and the loop exits after the window numbered
            // softLayouts.
            while (true) {
                for (leadSet in leadSets) {
                    // Each layout covers at most samplesPerLayout samples, and the last ends at softLimit.
                    // With 12000 and 4800 the ranges are 0..4800, 4800..9600 and 9600..12000.
                    val endIdx = startIdx + span
                    Log.d("PIXELS", "StartIndex..EndIndex $startIdx..$endIdx")
                    // A fresh builder per page keeps state set on it, such as leadData and labels,
                    // from carrying into the next page.
                    val report = ReportBuilder(fragment.context)
                    // copyOfRange throws if endIdx passes a buffer's length, and more than 13
                    // buffers make the assignment throw; channels beyond the buffer count stay
                    // zero-filled.
                    val segment = Array(13) { DoubleArray(endIdx - startIdx) }
                    for (ch in leadBuffers.indices) {
                        segment[ch] = leadBuffers[ch].copyOfRange(startIdx, endIdx)
                    }
                    report.leadData = segment
                    Log.d("PIXELS", "dataBufferToPrint count: ${segment[0].size}")

                    // This path passes true and the current lead group. Footer, patient, report
                    // and measurement lines are rebuilt for each page from the same fragment
                    // state.
                    val layout     = report.buildLayout(true, leadSet)
                    val isInternal = fragment.capturedData?.isInternal == true
                    val footerLine = report.buildFooter(
                        isInternal,
                        fragment.capturedData?.footerTitle,
                        fragment.capturedData?.footerSubtitle
                    )
                    val patientLines = report.buildPatientLines(profile)
                    val resReport    = fragment.ecgState.resultReport
                    val reportLines  = report.buildReportLines(profile, resReport)
                    val measureLines = report.parseMeasurements(fragment.ecgState.resultJson)
                    val filterLine   = report.getFilterSummary()
                    val gainScale    = report.getSpeedAndGainLabel()

                    val graphView = EcgGraphView(
                        fragment.context,
                        segment,
                        layout,
                        patientLines,
                        measureLines,
                        reportLines,
                        filterLine,
                        gainScale,
                        report.layoutLabel,
                        footerLine,
                        fragment.context?.getString(R.string.report_note)
                    )
                    // If standardBitmaps has become null, the page is dropped but pageIdx still
                    // advances.
                    fragment.ecgState.standardBitmaps?.let { pages ->
                        pages[pageIdx] = BitmapUtils.createBitmapFrom(graphView, 300, 0f)
                    }
                    pageIdx++
                }
                // The span shrinks to what is left of softLimit; with 2400 per window and
                // softLimit 10000, startIdx reaches 9600 and the span becomes 400.
                startIdx += samplesPerLayout
                span      = minOf(samplesPerLayout, Limits.softLimit - startIdx)
                // Breaking after the step above means the span computed past the last window is
                // never used, even when it is zero or negative.
                if (layoutN == softLayouts) break
                layoutN++
            }
        } else {
            // A first buffer shorter than 1000 samples makes the array size negative and throws,
            // and any other buffer shorter than the first makes copyOfRange throw.
            val size = leadBuffers[0].size
            Log.d("PIXELS", "StartIndex..EndIndex 1000..$size")
            val report     = ReportBuilder(fragment.context)
            val leadSegs   = Array(13) { DoubleArray(size - 1000) }
            for (ch in leadBuffers.indices) {
                leadSegs[ch] = leadBuffers[ch].copyOfRange(1000, size)
            }
            report.leadData = leadSegs
            Log.d("PIXELS", "dataBufferToPrint count: ${leadSegs[0].size}")
            // This layout is built before the preference switch below, while graphCfg is assembled
            // after it and so carries the secondaryLayout, leads and extraLead chosen there.
            val layout = report.buildLayout(false, null)
            // Thermal devices read the thermal preference keys and all others the standard keys;
            // valueOf throws on a stored name that is not in the enum.
            if (BelravexManager.printLayoutType == DeviceType.THERMAL) {
                // Ordinals above 2 match no branch and leave secondaryLayout, leads and extraLead
                // as the builder already had them.
                when (ThermalLayout.valueOf(PrintPreferences.getThermalPrintLayoutType()).ordinal) {
                    0 -> {
                        report.secondaryLayout = LayoutType.T3x4
                        report.layoutLabel = "3X4"
                    }
                    1 -> {
                        report.secondaryLayout  = LayoutType.T3x4_1
                        // The long lead falls back to Lead.II when there is no preference store or
                        // stored value, and an unknown stored name makes valueOf throw.
                        report.extraLead    = Lead.valueOf(
                            PrintPreferences.prefs?.getString(
                                "thermal_print_long_lead_3x4_1",
                                Lead.II.name
                            ) ?: Lead.II.name
                        )
                        report.layoutLabel = "3X4+1"
                    }
                    2 -> {
                        report.secondaryLayout = LayoutType.T3x1
                        // A comma-joined default list is used when nothing is stored, so the
                        // parser sees the same format either way.
                        report.leads      = LeadParser.parse(
                            PrintPreferences.prefs?.getString(
                                "thermal_print_leads_3x1",
                                AppState.DEFAULT_LEADS_3X1.joinToString(",")
                            ) ?: AppState.DEFAULT_LEADS_3X1.joinToString(",")
                        ).toTypedArray()
                        report.layoutLabel = "3X1"
                    }
                }
            } else {
                when (PrintLayout.valueOf(PrintPreferences.getStandardPrintLayoutType()).ordinal) {
                    0 -> {
                        report.secondaryLayout = LayoutType.T3x4
                        report.layoutLabel = "3X4"
                    }
                    1 -> {
                        report.secondaryLayout  = LayoutType.T3x4_1
                        // As in the thermal branch, Lead.II is the fallback and an unknown stored
                        // name throws.
                        report.extraLead    = Lead.valueOf(
                            PrintPreferences.prefs?.getString(
                                "standard_print_long_lead_3x4_1",
                                Lead.II.name
                            ) ?: Lead.II.name
                        )
                        report.layoutLabel = "3X4+1"
                    }
                    2 -> {
                        report.secondaryLayout = LayoutType.T3x1
                        report.leads      = LeadParser.parse(
                            PrintPreferences.prefs?.getString(
                                "standard_print_leads_3x1",
                                AppState.DEFAULT_LEADS_3X1.joinToString(",")
                            ) ?: AppState.DEFAULT_LEADS_3X1.joinToString(",")
                        ).toTypedArray()
                        report.layoutLabel = "3X1"
                    }
                    // Ordinals 3 and 4 reuse the plain 3x4 layout.
                    3, 4 -> {
                        report.secondaryLayout  = LayoutType.T3x4
                        report.layoutLabel = "3X4"
                    }
                }
            }

            // Each font lookup in these three configs gives null when the fragment has no context.
            val leadNameCfg = LeadNameConfig(
                25f,
                fragment.context?.let { ResourcesCompat.getFont(it, R.font.report_font) },
                Color.parseColor("#000000"),
                FontSize.SMALL
            )

            val gridCfg = ColorStyle(
                fragment.context?.let { ResourcesCompat.getFont(it, R.font.report_font) },
                Color.parseColor("#222222")
            )

            val headerFooterCfg = HeaderFooterConfig(
                fragment.context?.let { ResourcesCompat.getFont(it, R.font.report_font) },
                Color.parseColor("#222222"),
                HeaderFooterPosition.HORIZONTAL
            )

            // Base grid width per layout type, before dividing by the scale
            val widthFactor = when (report.secondaryLayout.ordinal) {
                // Ordinals 0 and 1 give 2.4, 2 and 4 give 9.6, and 3 gives 4.8; with 9.6 and a
                // scale of -2 the width passed on is 4.8, and abs keeps it positive.
                0, 1 -> 2.4f
                2 -> 9.6f
                3 -> 4.8f
                4 -> 9.6f
                else -> throw NoWhenBranchMatchedException()
            }
            // The sample count comes from the first lead segment, or is 1 when leadData is null or
            // empty.
            val graphCfg = EcgLayout(
                203.2f,
                70f,
                widthFactor / abs(report.scale),
                report.secondaryLayout,
                report.leads,
                report.extraLead,
                report.leadData?.firstOrNull()?.size ?: 1,
                leadNameCfg,
                null,
                false,
                report.scale,
                report.getGainScale(),
                false,
                true,
                gridCfg,
                true,
                true,
                headerFooterCfg,
                true,
                DashStyle.DOTTED,
                true
            )

            // The text parts are built once and shared by both views, so the two pages differ only
            // in their layout object and render arguments.
            val footerText = report.buildFooter(
                fragment.capturedData?.isInternal == true,
                fragment.capturedData?.footerTitle,
                fragment.capturedData?.footerSubtitle
            )
            val patientInfo = report.buildPatientLines(profile)
            val measureLines = report.parseMeasurements(fragment.ecgState.resultJson)
            val resReport    = fragment.ecgState.resultReport
            val reportLines  = report.buildReportLines(profile, resReport)
            val gainScale    = report.getSpeedAndGainLabel()
            val ctx          = fragment.context?.getString(R.string.report_note)
            val filterLine   = report.getFilterSummary()

            // The standard view draws with the builder's layout, while the thermal view below
            // draws with graphCfg.
            val graphView = EcgGraphView(
                fragment.context,
                leadSegs,
                layout,
                patientInfo,
                measureLines,
                reportLines,
                filterLine,
                gainScale,
                report.layoutLabel,
                footerText,
                ctx
            )

            val thermalView = EcgGraphView(
                fragment.context,
                leadSegs,
                graphCfg,
                patientInfo,
                measureLines,
                reportLines,
                filterLine,
                gainScale,
                report.layoutLabel,
                footerText,
                ctx
            )

            // Both arrays are replaced with a single placeholder, dropping any earlier pages, and
            // slot 0 then gets the rendered view: the standard page with 300 and 0f, the thermal
            // page with 203 and 90f.
            fragment.ecgState.standardBitmaps = arrayOf(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
            fragment.ecgState.thermalBitmaps = arrayOf(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
            fragment.ecgState.standardBitmaps?.set(0, BitmapUtils.createBitmapFrom(graphView, 300, 0f))
            fragment.ecgState.thermalBitmaps?.set(0, BitmapUtils.createBitmapFrom(thermalView, 203, 90f))
        }
    }

}
