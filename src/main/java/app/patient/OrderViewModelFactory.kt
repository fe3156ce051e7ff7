/*
 * Builds a PatientDetailViewModel from the repository and application it was given, and returns it
 * for every requested ViewModel class through an unchecked cast.
 */
package app.patient

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OrderViewModelFactory(
    private val repository: OrderRepository,
    private val application: Application
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PatientDetailViewModel(repository, application) as T
    }
}
