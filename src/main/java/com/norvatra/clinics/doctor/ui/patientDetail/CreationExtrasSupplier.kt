/*
 * Yields CreationExtras from the given supplier when one was passed, otherwise the activity's
 * default extras.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasSupplier(
    private val supplier: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Only a null supplier falls through to the activity defaults.
        return supplier?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
