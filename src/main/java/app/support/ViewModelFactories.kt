/*
 * Chooses how each screen's view model is built. One shared factory matches the requested class
 * against a fixed set, and the other functions each return a factory for a single view model.
 * Repositories come from ClinicRepository.getInstance(), or are created new with the Application
 * on each call.
 */
package app.support

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.center.EcgListViewModel
import app.center.EcgListViewModelFactory
import app.clinic.ClinicRepository
import app.clinic.ConfigRepository
import contact.form.ContactDetailViewModel
import contact.form.ContactFormViewModel
import contact.form.ContactListViewModel
import app.patient.OrderRepository
import app.patient.OrderViewModelFactory
import viewmodel.EchoViewModel
import viewmodel.SearchViewModel

/**
 * The view-model factories the screens ask for, by the class they request.
 */
object ViewModelFactories {

    @Suppress("UNCHECKED_CAST")
    fun createFactory(application: Application): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Classes are matched by equality, so a subclass of a listed model falls to the else
        // branch and throws.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            // The ECG list model is built through its own factory rather than constructed here.
            EcgListViewModel::class.java -> EcgListViewModelFactory(ConfigRepository(application), application).create(modelClass)
            SearchViewModel::class.java -> SearchViewModel(application)
            // The three contact models share the one instance that ClinicRepository.getInstance()
            // returns.
            ContactListViewModel::class.java -> ContactListViewModel(ClinicRepository.getInstance(), application)
            ContactFormViewModel::class.java -> ContactFormViewModel(ClinicRepository.getInstance(), application)
            ContactDetailViewModel::class.java -> ContactDetailViewModel(ClinicRepository.getInstance(), application)
            else -> throw IllegalArgumentException("No factory for " + modelClass.name)
        } as T
    }

    /** The profile's CenterBillingViewModel. */
    fun factory(application: Application): ViewModelProvider.Factory =
        app.billing.CenterBillingViewModelFactory(ClinicRepository.getInstance(), application)

    /** EchoViewModel for one echo case. */
    @Suppress("UNCHECKED_CAST")
    fun echoViewModelFactory(application: Application, echoId: String): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Whatever class is requested, an EchoViewModel for this echoId is returned, and the cast
        // to T is unchecked.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EchoViewModel(application, echoId) as T
    }

    /** The patient form's PatientDetailViewModel, with its order lookup. */
    fun provideViewModelFactory(application: Application): ViewModelProvider.Factory =
        OrderViewModelFactory(OrderRepository(application), application)
}
