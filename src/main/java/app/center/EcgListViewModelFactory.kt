/*
 * Builds an EcgListViewModel from the stored repository and application, whatever class is
 * requested.
 */
package app.center

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clinic.ConfigRepository

class EcgListViewModelFactory(private val repository: ConfigRepository, private val application: Application) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked, so asking for another class fails with ClassCastException only
        // where the result is used.
        @Suppress("UNCHECKED_CAST")
        return EcgListViewModel(repository, application) as T
    }

}
