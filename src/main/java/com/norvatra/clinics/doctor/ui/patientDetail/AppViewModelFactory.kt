/*
 * When invoked, asks ViewModelFactories for a factory built from the application instance, so it
 * fits anywhere a factory-producing function is expected.
 */
package com.norvatra.clinics.doctor.ui.patientDetail

import androidx.lifecycle.ViewModelProvider
import com.norvatra.clinics.doctor.application.BelraVexApplication
import app.support.ViewModelFactories

internal object AppViewModelFactory : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return ViewModelFactories.provideViewModelFactory(BelraVexApplication.instance)
    }
}
