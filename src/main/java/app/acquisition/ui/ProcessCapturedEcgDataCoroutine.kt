/*
 * Runs processing of captured ECG data on the Default dispatcher, then reads the filter results to
 * choose between opening the preview at once and asking the user through a confirmation dialog. QC
 * error indices, tone interference indices and a low-voltage flag are stored on the fragment's
 * view model. The dialog text is built from the names of the QC error leads and the low-voltage
 * notes. With no finding, or while a demo runs, the preview opens without a dialog.
 */
package app.acquisition.ui

import com.norvatra.vcardiasdk.ui.acquisition.AcquisitionFragment
import dialog.ConfirmationDialog
import dsp.EcgProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.lifecycle.LifecycleApplication
import app.belravex.StringRes

internal object ProcessCapturedEcgDataCoroutine {

    suspend fun processCapturedEcgData(fragment: AcquisitionFragment) {
        coroutineScope {
            // Execution waits here until processing ends, so the results read below come after it;
            // when usbReader is null, no processing runs.
            withContext(Dispatchers.Default) {
                fragment.usbReader?.processCapturedEcgData()
            }
        }

        // While isDemoRunning is true, the findings are dropped: the QC and tone indices are
        // emptied and preview opens with no dialog.
        if (LifecycleApplication.isDemoRunning) {
            fragment.viewModel.qcErrorInds = emptyArray()
            fragment.viewModel.toneInterferenceInds = ArrayList(0)
            fragment.navigateToPreview()
            return
        }

        var msg = fragment.resources.getString(StringRes.theCapturedEcgHas)
        var alert = ""
        var isSuccess = false

        fragment.usbReader?.applyFilters?.results?.let { outputData ->
            fragment.viewModel.qcErrorInds =
                (outputData["QCERR Detection"] as? Array<*>)
                    ?.filterIsInstance<Int>()
                    ?.toTypedArray()

            val qcInds = fragment.viewModel.qcErrorInds!!
            // isSuccess becomes true when any lead has a positive QC index, and it decides below
            // whether the dialog is shown.
            isSuccess = qcInds.any { it > 0 }
            if (isSuccess) {
                msg += " ${fragment.getString(StringRes.qcErrorNote)}"
                alert += fragment.getString(StringRes.qcErrorLabel)
                val errorLeads = qcInds.withIndex().filter { it.value > 0 }.map { it.index }
                var devCount = 0
                // With error leads [1, 3], lead 1 is reported as lead 0 and gives " name0", then
                // lead 3 adds ", name3"; ind only decides whether a leading space or a comma comes
                // first.
                for ((ind, lead) in errorLeads.withIndex()) {
                    var i = lead
                    // Leads 0 and 1 are reported only once, under the name of lead 0
                    if (i == 0 || i == 1) {
                        if (devCount > 0) continue
                        i = 0
                        devCount = 1
                    }
                    alert += "${if (ind == 0) " " else ", "}${
                        EcgProcessor.leadNames[i]
                    }"
                }
            }

            // Low voltage also sets isSuccess, so the dialog appears even with no QC error; the
            // note text is added only when a QC message already precedes it.
            if (outputData["LOWV Detection"] as Boolean) {
                msg += if (!isSuccess) {
                    " ${fragment.getString(StringRes.lowVoltageLabel)}"
                } else {
                    " ${fragment.getString(StringRes.lowVoltageNote)} ${
                        fragment.getString(StringRes.lowVoltageLabel)
                    }"
                }
                fragment.viewModel.lowVoltageDetected = true
                isSuccess = true
            }

            fragment.viewModel.toneInterferenceInds =
                (outputData["Tonal Interference"] as? ArrayList<*>)
                    ?.filterIsInstance<Int>()
                    ?.toList()
        }

        // The alert is empty when only low voltage was found, so just the question is shown.
        val dialogMessages = if (alert == "") {
            fragment.resources.getString(StringRes.doYouWantContinue)
        } else {
            "$alert. ${fragment.resources.getString(StringRes.doYouWantContinue)}"
        }

        fragment.showProcessing(false, null)

        // The error flags are reset and any existing dialog is dismissed first, so currentDialog
        // holds only the new confirmation dialog.
        if (isSuccess) {
            fragment.errorDialogShown = true
            fragment.cancelPending = false
            fragment.dialogShowing = false
            fragment.hideErrorPopup()

            fragment.currentDialog?.dismiss()
            fragment.currentDialog = ConfirmationDialog.ConfirmationDialogFactory.create(
                msg,
                dialogMessages,
                fragment.resources.getString(StringRes.positiveButton),
                fragment.resources.getString(StringRes.negativeButton),
                fragment,
                false
            )
            fragment.currentDialog?.show(
                fragment.parentFragmentManager, "CUSTOM DIALOG"
            )
        } else {
            fragment.navigateToPreview()
        }
    }

}
