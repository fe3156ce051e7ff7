/*
 * Builds CenterBillingViewModel for ViewModelProvider, passing in the repository and application
 * it holds, because the view model needs constructor arguments.
 */
package app.billing

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.clinic.ClinicRepository

class CenterBillingViewModelFactory(
    private val repository: ClinicRepository,
    private val application: Application,
    ) : ViewModelProvider.NewInstanceFactory() {


    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CenterBillingViewModel(repository, application) as T
    }
}
