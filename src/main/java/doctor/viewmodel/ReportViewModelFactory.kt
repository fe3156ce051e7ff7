/*
 * Lets a ViewModelProvider build ReportViewModel, which needs a repository and an application
 * passed to its constructor.
 */
package doctor.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clinic.EcgVitalsRepository

class ReportViewModelFactory(
    repository: EcgVitalsRepository,
    application: Application
) : ViewModelProvider.NewInstanceFactory() {
    private val repository: EcgVitalsRepository
    private val application: Application
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Unchecked cast: a ReportViewModel is returned whatever modelClass asks for.
        return ReportViewModel(repository, application) as T
    }


    init {
        this.repository = repository
        this.application = application
    }
}
