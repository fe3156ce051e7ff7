/*
 * Creates an EchoSubmitDiagnosisViewModel from the stored application, repository and echoId,
 * whatever class is requested.
 */
package ui.echo.submitdiagnosis

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clinic.EchoRepository

class EchoSubmitDiagnosisViewModelFactory(private val application: Application, private val repository: EchoRepository, private val echoId: String) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked, so requesting a different ViewModel class fails with
        // ClassCastException only where the result is used.
        @Suppress("UNCHECKED_CAST")
        return EchoSubmitDiagnosisViewModel(application, repository, echoId) as T
    }

}
