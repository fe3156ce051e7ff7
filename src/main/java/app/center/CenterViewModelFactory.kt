/*
 * Builds CenterViewModel from a repository and application, ignoring the requested class and
 * casting the result unchecked to any requested ViewModel type.
 */
package app.center

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clinic.EcgRepository

@Suppress("UNCHECKED_CAST")
class CenterViewModelFactory(private val repository: EcgRepository, private val app:Application) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create( modelClass: Class<T>): T {
        return CenterViewModel(repository,app) as T
    }
}
