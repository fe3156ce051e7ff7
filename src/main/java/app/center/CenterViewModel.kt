/*
 * Backs an ECG list screen that loads cases in pages for the current filter and also loads the
 * center's configuration, publishing every result through LiveData for an observing view. loadEcgs
 * either resets or keeps the item offset, then calls fetchEcgs. When the first page succeeds and
 * the config is not yet marked loaded, fetchEcgs also calls fetchConfig. fetchConfig saves filter,
 * chat and feature flags to SessionPrefs and publishes the center name, status, billing type and
 * MQ flag. If the enabled filter flags changed, it clears the shared filter data and reloads from
 * offset 0. The loading flag is set to true here but cleared only through setLoading(false), so
 * callers must clear it before onScrolled or ensureLoaded will start another load.
 */
package app.center

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.clinic.EcgRepository
import app.constants.CenterType
import app.prefs.SessionPrefs
import app.support.SoldaTecHolder
import app.support.SalesIqHelper
import com.norvatra.clinics.doctor.bean.BillingType
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.ConfigData
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.SoldaTecData
import com.norvatra.clinics.doctor.bean.EcgListFilter
import com.norvatra.clinics.doctor.bean.Ecgs
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.utils.Utils

class CenterViewModel(private val repository: EcgRepository, application: Application) : AndroidViewModel(application) {
    private var refreshing = false
    /**
     * Item offset of the next request, not a page index: it starts at 0 and grows by pageSize, so
     * 0, 30, 60.
     */
    private var page = 0
    private var loading = false
    /**
     * Set only when a config response carries filter cases; until then, every successful
     * first-page fetch requests the config again.
     */
    private var configLoaded = false
    private var filterFetched = false
    private var filterResetPending = false

    private var user: UserBean? = SessionPrefs.getUser()
    private val pageSize = 30
    /**
     * Assigned filterAll in init and never reassigned, so the filter!! dereferences below always
     * find a value.
     */
    private var filter: EcgListFilter? = null
    private var hasMore = true
    private val takeEcgEnabledData = MutableLiveData<Boolean?>()
    /**
     * Exposes takeEcgEnabledData as read-only LiveData, so observers cannot post to it.
     */
    private var takeEcgEnabled: LiveData<Boolean?> = takeEcgEnabledData
    private val loadingState: MutableLiveData<Boolean?> = MutableLiveData()
    private val searchText: MutableLiveData<String?> = MutableLiveData()
    private val ecgs: MutableLiveData<Ecgs?> = MutableLiveData()
    private val ecg: MutableLiveData<Ecg?> = MutableLiveData()
    private val errors: MutableLiveData<ErrorResponse?> = MutableLiveData()
    private val response: MutableLiveData<Response?> = MutableLiveData()
    private val errorMessage = MutableLiveData<String?>()
    private val refreshSignal = MutableLiveData<Boolean?>()
    private var filterValue = MutableLiveData<String?>()
    private val loadingVisible: MutableLiveData<Boolean?> = MutableLiveData()
    private val visibleFlag = MutableLiveData<Boolean?>()
    private val progressVisible: MutableLiveData<Boolean?> = MutableLiveData()
    private val pageChanged: MutableLiveData<Boolean?> = MutableLiveData()
    private val emptyStateVisible: MutableLiveData<Boolean?> = MutableLiveData()

    private val connected = MutableLiveData<Boolean?>()
    private val centerStatus = MutableLiveData<CenterStatus?>()
    private val centerName = MutableLiveData<String?>()
    private val hasCenters = MutableLiveData<Boolean?>()
    private var billingType: MutableLiveData<BillingType?> = MutableLiveData<BillingType?>()
    private var managedByMq = MutableLiveData<Boolean?>()

    /**
     * Sets the [Ecgs] to the LiveData.
     */
    private fun fetchEcgs() {
        // Requests pageSize items starting at offset page, restricted by the filter key; the
        // callback can receive a list, an error, or both.
        repository.fetchEcgs(page, pageSize, filter!!.key) { ecgs: Ecgs?, error: ErrorResponse? ->
            if (ecgs != null) {
                // Limits config loading to first-page results, so results from scrolling never
                // trigger it.
                if (page == 0 && !configLoaded) {
                    fetchConfig()
                }
                // The list is published whether or not a config fetch was started; the loading
                // flag is left for the caller to clear.
                this.ecgs.postValue(ecgs)
            }
            if (error != null) {
                errors.postValue(error)
            }
        }
    }

    private fun fetchConfig() {
        repository.fetchConfig { configData: ConfigData?, errorResponse: ErrorResponse? ->
            if (configData != null) {
                if (configData.filter != null && configData.filter!!.filterCases != null) {
                    setConfigLoaded(true)
                    val filterTypes = configData.filter!!.filterCases!!
                    // Joins the cases with a trailing comma, e.g. ["ECG", "ECHO"] gives
                    // "ECG,ECHO,", so the string is empty only when the list is empty.
                    var reportFilter = ""
                    for (string in filterTypes) {
                        reportFilter += "$string,"
                    }
                    if (reportFilter.length > 0) {
                        // Case-sensitive substring checks, so any case whose text contains "ECG"
                        // or "ECHO" counts.
                        val isEcgSelected = reportFilter.contains("ECG", false)
                        val isEchoSelected = reportFilter.contains("ECHO", false)
                        var hasToLoadData = false

                        // The "present" flags record what the server offers on every config
                        // response, whether or not anything changed.
                        SessionPrefs.putBoolean2("isSoldaTecPresent", isEcgSelected)
                        SessionPrefs.putBoolean2("isEchoFilterPresent", isEchoSelected)

                        // Unset flags read as true, so if the server omits ECHO on the first run,
                        // true differs from false: false is stored and the list reloads.
                        val isEcgPresentFlag = SessionPrefs.getBooleanDefaultTrue("isSoldaTecEnabled")
                        val isEchoPresentFlag = SessionPrefs.getBooleanDefaultTrue("isEchoFilterEnabled")
                        if (isEcgPresentFlag != isEcgSelected) {
                            SessionPrefs.putBoolean2("isSoldaTecEnabled", isEcgSelected)
                            hasToLoadData = true
                        }

                        if (isEchoPresentFlag != isEchoSelected) {
                            SessionPrefs.putBoolean2("isEchoFilterEnabled", isEchoSelected)
                            hasToLoadData = true
                        }
                        if (hasToLoadData) {
                            // Replaces the shared filter state with a fresh SoldaTecData before
                            // reloading from offset 0, so stale selections are not reused.
                            SoldaTecHolder.getInstance().filterData = SoldaTecData()
                            loadEcgs(true)
                        }
                    }
                }
                // Saves the keys and restarts the chat helper only when both keys are non-empty
                // and at least one differs from its stored value (case-sensitive). connected then
                // emits true.
                if (!configData.salesIqAccessKey.isNullOrEmpty() && !configData.salesIqAppKey.isNullOrEmpty()
                    && (!configData.salesIqAppKey.equals(SessionPrefs.getPreference("salesIqAppKey"), false)
                            || !configData.salesIqAccessKey.equals(SessionPrefs.getPreference("salesIqAccessKey"), false))) {
                    SessionPrefs.putString2("salesIqAppKey", configData.salesIqAppKey!!)
                    SessionPrefs.putString2("salesIqAccessKey", configData.salesIqAccessKey!!)
                    SalesIqHelper.getInstance().start(getApplication())
                    connected.postValue(true)
                }
                // These nullable flags are saved only when present; otherwise the previously
                // stored value is kept.
                if (configData.isWifiConfigRequired != null) {
                    SessionPrefs.putBoolean2("isWifiConfigRequired", configData.isWifiConfigRequired!!)
                }
                if (configData.isOrderCreationCustomer != null) {
                    SessionPrefs.putBoolean2("isOrderCreationCustomer", configData.isOrderCreationCustomer!!)
                }

                // These assignments use setValue, which LiveData allows only on the main thread,
                // so the repository must deliver this callback there. An empty name shows "---".
                centerName.value = if (!configData.centerName.isNullOrEmpty()) configData.centerName else "---"
                // ACTIVE with suspended 0 maps to ACTIVE, ACTIVE with 1 to SUSPENDED, and
                // DEACTIVATED to DEACTIVATED. Any other combination, such as ACTIVE with 2 or an
                // unknown status, leaves the previous status in place.
                if (!configData.status.isNullOrEmpty() && configData.status.equals(CenterStatus.ACTIVE.name, false)
                    && configData.suspended == 0) {
                    centerStatus.value = CenterStatus.ACTIVE
                } else if (!configData.status.isNullOrEmpty() && configData.status.equals(CenterStatus.ACTIVE.name, false)
                    && configData.suspended == 1) {
                    centerStatus.value = CenterStatus.SUSPENDED
                } else if (!configData.status.isNullOrEmpty() && configData.status.equals(CenterStatus.DEACTIVATED.name, false)) {
                    centerStatus.value = CenterStatus.DEACTIVATED
                }


                if (configData.centerBillPlan != null) {
                    // Exact-case match; an unrecognised plan string publishes null, whereas a null
                    // plan leaves the previous billing type untouched.
                    val type = when (configData.centerBillPlan!!) {
                        "Prepaid" -> BillingType.PREPAID
                        "PostPaid" -> BillingType.POSTPAID
                        else -> {
                            null
                        }
                    }
                    billingType.value = type
                }
                // A missing MQ flag is treated as false.
                managedByMq.value = if (configData.isManagedByMq != null) configData.isManagedByMq else false
            }
            if (errorResponse != null) {
                errors.postValue(errorResponse)
            }
        }
    }

    fun getConnected(): MutableLiveData<Boolean?> {
        return connected
    }

    fun getEmptyStateVisible(): MutableLiveData<Boolean?> {
        return emptyStateVisible
    }

    fun hideProgress() {
        progressVisible.postValue(false)
    }

    fun triggerRefresh() {
        refreshSignal.postValue(true)
    }

    fun getHasCenters(): MutableLiveData<Boolean?> {
        return hasCenters
    }

    fun isConfigLoaded(): Boolean {
        return configLoaded
    }

    fun getManagedByMq(): MutableLiveData<Boolean?> {
        return managedByMq
    }

    fun isHasMore(): Boolean {
        return hasMore
    }

    fun onStart() {
    }


    fun fetchClinics() {
        repository.fetchClinics { clinicResponse: VerifyOTPResponse?, errorResponse: ErrorResponse? ->
            if (clinicResponse != null) {
                if (clinicResponse.centers != null) {
                    // True when there is at least one center; a null list leaves the previous
                    // value.
                    hasCenters.value = clinicResponse.centers!!.size > 0
                }
            }
            if (errorResponse != null) {
                errors.postValue(errorResponse)
            }
        }
    }

    fun isRefreshing(): Boolean {
        return refreshing
    }


    fun getVisibleFlag(): MutableLiveData<Boolean?> {
        return visibleFlag
    }

    /**
     * Re-reads the stored user and clears refreshing. It recomputes take-ECG availability by the
     * same rule as applyUserBean, restarts the chat helper and clears the stored AWS keys. With no
     * user, the take-ECG value stays as it was.
     */
    fun reloadUser() {
        user = SessionPrefs.getUser()
        refreshing = false
        if (user != null) {
            if (user!!.centerId != null)
                Utils.setCrashlyticsUserKeys(user!!.centerId!!.toInt(), user!!.doctorId)
            if (user!!.type.equals(CenterType.NETWORK_HUB.name, false) || !user!!.isTakeECGEnabled) {
                takeEcgEnabledData.postValue(false)
            } else {
                takeEcgEnabledData.postValue(true)
            }
        }
        SalesIqHelper.getInstance().start(getApplication())
        SessionPrefs.clearAwsKeys()
    }

    fun onScrolled(firstVisibleItem: Int, totalItemCount: Int, visibleItemCount: Int) {
        // Progress is shown on every scroll event, even when no load follows; hideProgress turns
        // it off.
        progressVisible.postValue(true)
        // The end is reached when the visible window covers the last item, e.g. first 10, visible
        // 20, total 30 gives 30 >= 30.
        if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Advances only while the offset is within the item count, e.g. page 0 with total 30
            // moves to 30, and page 30 with total 45 moves to 60.
            if (page <= totalItemCount && page % pageSize == 0) {
                page += pageSize
                pageChanged.postValue(true)
                loadEcgs(false)
            }
        }
    }

    /**
     * Sends a prioritize request for the given response; a null id does nothing.
     */
    fun fetchResponse(responseId: String?) {
        if (responseId != null) {
            repository.prioritizeEcg(responseId) { response: Response?, error: ErrorResponse? ->
                if (response != null) {
                    this.response.postValue(response)
                }
                if (error != null) {
                    errors.postValue(error)
                }
            }
        }
    }

    fun fetchEcg(ecgId: String?) {
        if (ecgId != null) {
            repository.fetchEcg(ecgId) { ecg: Ecg?, error: ErrorResponse? ->
                if (ecg != null) {
                    this.ecg.postValue(ecg)
                }
                if (error != null) {
                    errors.postValue(error)
                }
            }
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setConfigLoaded(configLoaded: Boolean) {
        this.configLoaded = configLoaded
    }

    fun isFilterFetched(): Boolean {
        return filterFetched
    }

    fun setFilterFetched(filterFetched: Boolean) {
        this.filterFetched = filterFetched
    }

    fun isFilterResetPending(): Boolean {
        return filterResetPending
    }

    fun setFilterResetPending(filterResetPending: Boolean) {
        this.filterResetPending = filterResetPending
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    /**
     * Posts the message as extracted by Utils.extractErrorMessage, not the raw text.
     */
    fun showError(error: String) {
        errorMessage.postValue(Utils.extractErrorMessage(error))
    }

    fun showEmptyState() {
        emptyStateVisible.postValue(true)
    }

    fun showVisibleFlag() {
        visibleFlag.postValue(true)
    }

    fun getBillingType(): MutableLiveData<BillingType?> {
        return billingType
    }

    fun getCenterName(): MutableLiveData<String?> {
        return centerName
    }

    fun getCenterStatus(): MutableLiveData<CenterStatus?> {
        return centerStatus
    }

    /**
     * Runs fetchConfig regardless of configLoaded.
     */
    fun refreshConfig() {
        fetchConfig()
    }

    fun getLoadingVisible(): MutableLiveData<Boolean?> {
        return loadingVisible
    }

    fun getPage(): Int {
        return page
    }

    fun getErrorMessage(): MutableLiveData<String?> {
        return errorMessage
    }

    fun getRefreshSignal(): MutableLiveData<Boolean?> {
        return refreshSignal
    }

    fun getEcg(): MutableLiveData<Ecg?> {
        return ecg
    }

    fun getEcgs(): MutableLiveData<Ecgs?> {
        return ecgs
    }

    fun getErrors(): MutableLiveData<ErrorResponse?> {
        return errors
    }

    fun getLoadingState(): MutableLiveData<Boolean?> {
        return loadingState
    }

    fun getSearchText(): MutableLiveData<String?> {
        return searchText
    }

    fun getResponse(): MutableLiveData<Response?> {
        return response
    }

    fun getPageChanged(): MutableLiveData<Boolean?> {
        return pageChanged
    }

    fun getTakeEcgEnabled(): LiveData<Boolean?> {
        return takeEcgEnabled
    }


    fun getProgressVisible(): MutableLiveData<Boolean?> {
        return progressVisible
    }

    /**
     * With reset true, the offset returns to 0 and the filter's value is posted; with false, the
     * offset set by onScrolled is kept. Either way, loading stays true until setLoading(false).
     */
    fun loadEcgs(reset: Boolean = false) {
        if (reset) {
            page = 0
            filterValue.postValue(filter!!.value)
        }
        loadingVisible.postValue(true)
        loading = true
        this.fetchEcgs()
    }

    /**
     * Restarts from the first page only when no load is marked in progress.
     */
    fun ensureLoaded() {
        if (!loading) {
            loadEcgs(true)
        }
    }

    /**
     * Runs after the property initializers, so user has already been read from SessionPrefs and
     * filter is set before any load.
     */
    init {
        filter = EcgListFilter.filterAll
        if (null != user) {
            applyUserBean(user!!)
        }
        if (null != user) {
            // setValue here requires the view model to be constructed on the main thread; a later
            // config response replaces this name.
            centerName.setValue(user!!.centerName)
        }
    }

    /**
     * Take-ECG is disabled for a NETWORK_HUB user (case-sensitive compare) or when the user's flag
     * is off; otherwise it is enabled.
     */
    private fun applyUserBean(user: UserBean) {
        if (user.centerId != null) {
            Utils.setCrashlyticsUserKeys(user.centerId!!.toInt(), user.doctorId)
        }
        if (user.type.equals(CenterType.NETWORK_HUB.name, false) || !user.isTakeECGEnabled) {
            takeEcgEnabledData.postValue(false)
        } else {
            takeEcgEnabledData.postValue(true)
        }
    }
}
