/*
 * Loads the filter configuration from ConfigRepository and saves ECG and ECHO filter flags into
 * SessionPrefs. It reports each load through statusMessage: "Progress" first, then "Success" or
 * the error's message. It also turns a picked list of calendars into a date-range label. It
 * forwards a pending filter reset from the hosting EcgListActivity's own view model, clearing that
 * flag so the reset is delivered once. The screen observes results through the three LiveData
 * getters at the end.
 */
package app.center

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.clinic.ConfigRepository
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.ConfigData
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import java.text.SimpleDateFormat
import java.util.Calendar

class EcgListViewModel(private val repository: ConfigRepository, application: Application) : AndroidViewModel(application) {

    private val dateRangeText = MutableLiveData<String>()
    private val filterReset = MutableLiveData<Boolean>()
    private val statusMessage = MutableLiveData<String>()

    fun fetchFilterConfig() {
        statusMessage.postValue("Progress")
        repository.fetchConfig(object : (ConfigData?, ErrorResponse?) -> Unit {
            override fun invoke(data: ConfigData?, error: ErrorResponse?) {
                data?.let {
                    // If there is no filter or no filterCases, no flags are written, but "Success"
                    // is still posted.
                    data.filter?.filterCases?.let {
                        // The cases are joined with a trailing comma, so ["ECG", "ECHO"] becomes
                        // "ECG,ECHO,".
                        var filterCases = ""
                        it.forEach {
                            filterCases += "$it,"
                        }

                        // An empty case list leaves the stored flags as they were.
                        if (filterCases.length > 0) {
                            // This is a substring test on the joined text, so any entry containing
                            // "ECG" sets both ECG flags to true.
                            if (filterCases.contains("ECG")) {
                                SessionPrefs.putBoolean2("isSoldaTecEnabled", true)
                                SessionPrefs.putBoolean2("isSoldaTecPresent", true)
                            } else {
                                SessionPrefs.putBoolean2("isSoldaTecEnabled", false)
                                SessionPrefs.putBoolean2("isSoldaTecPresent", false)
                            }

                            if (filterCases.contains("ECHO")) {
                                SessionPrefs.putBoolean2("isEchoFilterEnabled", true)
                                SessionPrefs.putBoolean2("isEchoFilterPresent", true)
                            } else {
                                SessionPrefs.putBoolean2("isEchoFilterEnabled", false)
                                SessionPrefs.putBoolean2("isEchoFilterPresent", false)
                            }
                        }
                    }

                    statusMessage.postValue("Success")
                }

                // When both data and error are non-null, both values are posted; postValue keeps
                // only the newest pending value, so observers may see just the error.
                error?.let {
                    statusMessage.postValue(it.message)
                }
            }

        })
    }

    fun updateDateRangeText(dateRange: List<Calendar>?) {
        // The check is true for both null and an empty list, and either case shows the placeholder
        // string resource.
        if (dateRange?.isEmpty() != false) {
            dateRangeText.postValue(BelraVexApplication.instance.getString(R.string.text_select_date_range))
        } else {
            // One entry gives a single yyyy-MM-dd date. Two or more give "first to second", and
            // any entries after the second are ignored.
            val dateRangeText = if (dateRange.size == 1) {
                SimpleDateFormat("yyyy-MM-dd").format(dateRange[0].time)
            } else {
                "${SimpleDateFormat("yyyy-MM-dd").format(dateRange[0].time)} to ${SimpleDateFormat("yyyy-MM-dd").format(dateRange[1].time)}"
            }
            this.dateRangeText.postValue(dateRangeText)
        }

    }

    fun consumeFilterReset(activity: FragmentActivity) {
        // The cast throws ClassCastException if the activity is not an EcgListActivity.
        if ((activity as EcgListActivity).viewModel.isFilterResetPending()) {
            // The flag is cleared before posting, so a second call does not post another reset.
            activity.viewModel.setFilterResetPending(false)
            filterReset.postValue(true)
        }
    }

    /**
     * The getters return the mutable objects themselves, so callers can post to them too.
     */
    fun getDateRangeText(): MutableLiveData<String> {
        return this.dateRangeText
    }

    fun getFilterReset(): MutableLiveData<Boolean> {
        return this.filterReset
    }

    fun getStatusMessage(): MutableLiveData<String> {
        return this.statusMessage
    }


}
