/*
 * Supplies the activity's ViewModelStore lazily, reading it on each call instead of at
 * construction.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreSupplier(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
