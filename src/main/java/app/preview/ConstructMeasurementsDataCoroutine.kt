/*
 * Loads the measurements for the fragment's current ECG and turns them into label/value rows for
 * the preview. The outer invoke runs LoadMeasurementsCoroutine, which moves the work to
 * Dispatchers.IO. There, ParseMeasurementsCoroutine gets the raw measurements through the hosting
 * activity, decodes them into fragment.ecgState.json and posts the rows to
 * fragment.viewModel.filterResults. After that the fragment's secondary button is enabled.
 */
package app.preview

import app.ecg.EcgDecoder
import com.norvatra.vcardiasdk.ui.MainNavigationActivity
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ConstructMeasurementsDataCoroutine(private val fragment: PreviewFragment, private val source: String) {
    /**
     * coroutineScope makes this call wait for the whole load, and any exception thrown inside it
     * reaches the caller.
     */
    suspend operator fun invoke() = coroutineScope {
        LoadMeasurementsCoroutine(fragment, source)()
    }

    class LoadMeasurementsCoroutine(private val fragment: PreviewFragment, private val source: String) {
        suspend operator fun invoke() = withContext(Dispatchers.IO) {
            ParseMeasurementsCoroutine(fragment, source)()
        }.also {
            // This runs after withContext returns, so it is off Dispatchers.IO. It also runs when
            // there was no ECG id, but it is skipped if the parsing threw.
            fragment.binding.secondaryButton.isEnabled = true
        }

        class ParseMeasurementsCoroutine(
            private val fragment: PreviewFragment,
            private val source: String
        ) {
            /**
             * When ecgState.ecgId is null, this returns null and changes nothing.
             */
            suspend operator fun invoke() =
                fragment.ecgState.ecgId?.let {
                    // The fragment must be attached to a MainNavigationActivity, because any other
                    // activity, or a null one, makes the cast throw.
                    val rawJson = (fragment.activity as MainNavigationActivity).computeMeasurements(
                        it, source
                    )
                    // The decoded text is stored in ecgState.json, then read back for the rows
                    // below.
                    fragment.ecgState.json = EcgDecoder.decode(rawJson, false).toString()
                    // postValue is used because this runs on an IO thread, and it delivers the
                    // list to observers on the main thread.
                    fragment.ecgState.json?.let { json ->
                        fragment.viewModel.filterResults.postValue(
                            ArrayList<Pair<String, String>>().apply {
                                // Invalid JSON, a missing Measurements entry or a non-object one
                                // leaves measurementRow null, so every row below reads NA.
                                val measurementRow: JSONObject? = try {
                                    JSONObject(json)
                                        .optJSONObject("Measurements")
                                } catch (e: Exception) {
                                    null
                                }
                                // This uses let, not ?.let, so a null value still reaches
                                // isNullOrEmpty. For example, VentricularRate 72 gives "72 "
                                // followed by unitLabel(1), and a missing key gives "NA".
                                val firstString =
                                    measurementRow?.opt("VentricularRate")?.toString().let {
                                        if (it.isNullOrEmpty()) "NA"
                                        else "$it ${UnitLabels.unitLabel(1)}"
                                    }
                                // Rows are added in a fixed order, so the list always holds seven
                                // pairs. Labels one to six use unitLabel 1 to 6.
                                add(Pair("VR", firstString))
                                val secondString = measurementRow?.opt("AtrialRate")?.toString().let {
                                    if (it.isNullOrEmpty()) "NA"
                                    else "$it ${UnitLabels.unitLabel(2)}"
                                }
                                add(Pair("AR", secondString))
                                val thirdString = measurementRow?.opt("QTCorrected")?.toString().let {
                                    if (it.isNullOrEmpty()) "NA"
                                    else "$it ${UnitLabels.unitLabel(3)}"
                                }
                                add(Pair("QTC", thirdString))

                                val fourthString = measurementRow?.opt("QTInterval")?.toString().let {
                                    if (it.isNullOrEmpty()) "NA"
                                    else "$it ${UnitLabels.unitLabel(4)}"
                                }
                                add(Pair("QTInterval", fourthString))
                                val fifthString = measurementRow?.opt("PRInterval")?.toString().let {
                                    if (it.isNullOrEmpty()) "NA"
                                    else "$it ${UnitLabels.unitLabel(5)}"
                                }
                                add(Pair("PR", fifthString))
                                val sixthString = measurementRow?.opt("QRSDuration")?.toString().let {
                                    if (it.isNullOrEmpty()) "NA"
                                    else "$it ${UnitLabels.unitLabel(6)}"
                                }
                                add(Pair("QRSD", sixthString))

                                val pAxis = measurementRow?.opt("PAxis")?.toString()
                                val rAxis = measurementRow?.opt("RAxis")?.toString()
                                val tAxis = measurementRow?.opt("TAxis")?.toString()

                                // The three axes share one unit, appended without a space
                                val seventhString = StringBuilder().apply {
                                    // Each axis falls back to NA on its own. P 60, no R and T 45
                                    // give "60u NA 45u", where u is unitLabel(7).
                                    if (pAxis.isNullOrEmpty()) append("NA")
                                    else append("$pAxis${UnitLabels.unitLabel(7)}")
                                    append(" ")
                                    if (rAxis.isNullOrEmpty()) append("NA")
                                    else append("$rAxis${UnitLabels.unitLabel(7)}")
                                    append(" ")
                                    if (tAxis.isNullOrEmpty())append("NA")
                                    else append("$tAxis${UnitLabels.unitLabel(7)}")
                                }.toString()

                                add(Pair("P-R-T", seventhString))
                            }
                        )
                    }
                }
        }
    }
}
