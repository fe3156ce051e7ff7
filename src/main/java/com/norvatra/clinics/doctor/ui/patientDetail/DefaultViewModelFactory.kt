/*
 * Supplies the activity's own default ViewModelProvider.Factory on demand, reading it at each call
 * rather than at construction.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
