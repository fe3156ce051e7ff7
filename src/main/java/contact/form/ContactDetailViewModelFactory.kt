/*
 * Builds a ContactDetailViewModel from the given repository and application whatever class is
 * requested, and casts the result to the requested type.
 */
package contact.form

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clinic.ClinicRepository

class ContactDetailViewModelFactory(private val repository: ClinicRepository,private val application: Application) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            val model = ContactDetailViewModel(repository,application)
            return model as T
        }
    }
