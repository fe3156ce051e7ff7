/*
 * Builds a ContactFormViewModel from the given repository and application whatever class is
 * requested, and casts the result to the requested type.
 */
package contact.form

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clinic.ClinicRepository

class ContactFormViewModelFactory(private val repository: ClinicRepository,private val application: Application) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            val model = ContactFormViewModel(repository,application)
            return model as T
        }
    }
