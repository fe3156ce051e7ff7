/*
 * Keeps the filter option strings from an array resource, a loaded flag, and LiveData holding
 * results as string pairs.
 */
package app.preview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.belravex.ArrayRes

class FilterViewModel(application: Application) : AndroidViewModel(application) {

    var loaded = false
    val filterOptions = application.resources.getStringArray(
        ArrayRes.mtFilterOptions
    )

    val filterResults = MutableLiveData<MutableList<Pair<String,String>>>()
}
