/*
 * Holds the state for a clinic's billing screen and exposes it to the UI as LiveData. It reads the
 * signed-in user from SessionPrefs at construction and loads billing info through
 * ClinicRepository. fetchBillingInfo fills billingInfoLive from a repository callback.
 * updateBillingDetails must then run on the main thread once that value has arrived, because it
 * reads billingInfoLive.value directly and sets billingDetailsLive. It caches the prepaid counters
 * that the percent helpers read, then builds up to two CentreBillingDetails cards.
 */
package app.billing

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.clinic.ClinicRepository
import app.constants.CenterType
import app.prefs.SessionPrefs
import app.support.AnalyticsTracker
import app.support.DateUtil

import com.norvatra.clinics.doctor.bean.BillingPlanType
import com.norvatra.clinics.doctor.bean.BillingType
import com.norvatra.clinics.doctor.bean.CenterBillingInfo
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.CentreBillingDetails
import com.norvatra.clinics.doctor.bean.ResponseStatus
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack

class CenterBillingViewModel(
    private val repository: ClinicRepository,
    application: Application
) : AndroidViewModel(application) {

    /**
     * Set through setForceRefresh and cleared by fetchUpdateStatus on success, or on a failure
     * that carries a message.
     */
    private var forceRefresh = false
    /**
     * This counter and prepaidCountUsed are cached by updateBillingDetails. They stay 0 until
     * then, and each keeps its old value when the response omits that count.
     */
    private var prepaidCountTotal = 0

    private var prepaidCountUsed = 0
    private var clinicInitials: String? = null
    private var doctorName: String? = null
    private var centerName: String? = null
    private var mobile: String? = null
    // Joins the first two version parts as "Version a(b)"
    private val versionText: String =
        repository.getVersionInfo().joinToString("(", "Version ", ")", 2, "", null)
    private val buildTag = "GlobalProdRelease.bec33cb5"
    /**
     * Snapshot of SessionPrefs.user, replaced only in init and in refreshUser.
     */
    private var user: UserBean?=null

    private var networkHub: Boolean = false


    /**
     * True for NETWORK_HUB or CENTER users, and fetchBillingInfo does nothing when it is false. It
     * is set only in init, so refreshUser does not change it.
     */
    private var hubOrCentre = false


    private val errorMessageLive: MutableLiveData<String> = MutableLiveData()

    private val languageIndex = MutableLiveData<Int>()

    private val billingInfoLive: MutableLiveData<CenterBillingInfo> = MutableLiveData()

    private val billingDetailsLive: MutableLiveData<List<CentreBillingDetails>> = MutableLiveData()

    /**
     * Written by updateSuspended and read by isPlanExpired. It stays unset until the first card is
     * built, and isPlanExpired treats unset the same as suspended.
     */
    private val showSuspended: MutableLiveData<Boolean> = MutableLiveData()

    private val loadingLive: MutableLiveData<Boolean> = MutableLiveData()
    val loading: LiveData<Boolean> = loadingLive
    private val networkHubLive: MutableLiveData<Boolean> = MutableLiveData()
    private val updateSuccessLive: MutableLiveData<Boolean> = MutableLiveData()

    val updateSuccess: LiveData<Boolean> = updateSuccessLive


    val isNetworkHub: Boolean
        get() = networkHub

    init {
        user = SessionPrefs.user
        if (user != null) {

            clinicInitials = getInitials(user?.centerName!!)
            doctorName = user?.doctorName
            centerName = user?.centerName
            mobile = user?.mobile
        }

        // String?.equals returns false for a null type, so a missing user is not treated as a hub.
        networkHub = user?.type.equals(CenterType.NETWORK_HUB.name)
        networkHubLive.setValue(networkHub)

        hubOrCentre = user?.type.equals(CenterType.NETWORK_HUB.name)
                || user?.type.equals(CenterType.CENTER.name)

        val lang = SessionPrefs.getPreference("selectedLanguage")

        // An empty value or "en" maps to index 0 and "zh" maps to 1. Any other code posts nothing,
        // so languageIndex is left without a value.
        when {
            lang.isNullOrEmpty() -> languageIndex.postValue(0)
            lang == "en" -> languageIndex.postValue(0)
            lang == "zh" -> languageIndex.postValue(1)
        }





    }

    // ---------- GETTERS ----------

    fun getLanguageIndexLive(): MutableLiveData<Int> = languageIndex

    fun getErrorMessageLive(): LiveData<String> = errorMessageLive


    fun getBillingInfoLive(): LiveData<CenterBillingInfo> = billingInfoLive

    fun getNetworkHubLive(): MutableLiveData<Boolean> = networkHubLive
    fun getBillingDetailsLive(): MutableLiveData<List<CentreBillingDetails>> =
        billingDetailsLive

    fun getCenterName(): String? = centerName
    fun getClinicInitials(): String? = clinicInitials

    fun getMobile(): String? = mobile

    fun getDoctorName(): String? = doctorName

    private val billingType: String?
        get() = billingInfoLive.value?.billingType
    /**
     * Integer percent of prepaid ECGs used; for example, 30 used of 120 gives 25%. A zero total,
     * which includes the state before updateBillingDetails runs, shows "100%".
     */
    val prepaidUsageText: String
        get() = if (prepaidCountTotal == 0) {
            "100%"
        } else {
            (prepaidCountUsed * 100 / prepaidCountTotal).toString() + "%"
        }

    private val centerStatus: String?
        get() = billingInfoLive.value?.status

    fun isForceRefresh(): Boolean = forceRefresh

    /**
     * A null status, as before any info loads, yields false. A SUSPENDED center still counts as
     * active billing unless its billing type is NON_BILLABLE.
     */
    val isBillingActive: Boolean
        get() {
            return (centerStatus == CenterStatus.ACTIVE.name
                    || centerStatus == CenterStatus.SUSPENDED.name)
                    && billingType != BillingType.NON_BILLABLE.name
        }

    fun trackEvent(eventName: String) {
        AnalyticsTracker.getInstance().trackEvent(eventName)

    }

    // ---------- VERSION ----------

    fun getVersionText(): String = versionText

    fun getBuildTag(): String = buildTag

    // ---------- BILLING API ----------

    fun fetchBillingInfo() {
        if (!hubOrCentre){
            return
        }
        // Null info, info whose prepaid equals 0, or any error all post null; an error also posts
        // its message. When an error arrives alongside data, the later null post is the value that
        // takes effect.
        repository.getCenterBillingInfo(
            getApplication()
        ) { centerBillingInfo, error ->
            if (centerBillingInfo != null) {
                val prepaid = centerBillingInfo.billingInfo?.prepaid
                if (prepaid == 0) {
                    billingInfoLive.postValue(null)
                } else {
                    billingInfoLive.postValue(centerBillingInfo)
                }
            } else {
                billingInfoLive.postValue(null)
            }

            if (error != null) {
                errorMessageLive.postValue(error)
                billingInfoLive.postValue(null)
            }
        }
    }
    fun setForceRefresh(refresh: Boolean) {
        forceRefresh = refresh
    }
    // ---------- LOGIC ----------

    fun updateBillingDetails() {
        // Returns without change until a posted billing info has reached billingInfoLive. The
        // prepaid counts are cached first because the card builders read them.
        val info = billingInfoLive.value ?: return
        val plan = info.billingInfo ?: return

        plan.prepaidDetails?.countOfEcg?.let {
            prepaidCountUsed = it.toInt()
        }

        plan.prepaidDetails?.numberOfEcgs?.let {
            prepaidCountTotal = it.toInt()
        }

        // Uses setValue, which LiveData allows only on the main thread.
        billingDetailsLive.value = buildBillingDetailsList()
    }

    /**
     * Reloads the same user fields as init, while the hub flags keep their values from
     * construction. Loading is set to true here only.
     */
    fun refreshUser() {
        loadingLive.postValue(true)
        user = SessionPrefs.user
        if (user != null) {
            clinicInitials = getInitials(user?.centerName!!)
            doctorName = user?.doctorName
            centerName = user?.centerName
            mobile = user?.mobile
        }

    }

    /**
     * The selective or voucher card comes first and the prepaid card second. Either may be absent,
     * so the list holds zero to two entries.
     */
    private fun buildBillingDetailsList(): MutableList<CentreBillingDetails> {
        val list = mutableListOf<CentreBillingDetails>()

        buildSelectiveDetails()?.let { list.add(it) }
        buildPrepaidDetails()?.let { list.add(it) }

        return list
    }

    // ---------- SELECTIVE ----------

    private fun buildSelectiveDetails(): CentreBillingDetails? {
        val info = billingInfoLive.value ?: return null
        val usage = info.selectiveSubmissionUsage ?: return null

        return when {

            // Detailed usage takes priority, and vouchers are used only when the details report
            // empty.
            !usage.isSelectiveSubmissionUsageDetailsEmpty() -> {
                val details = usage.selectiveSubmissionUsageDetails ?: return null

                CentreBillingDetails().apply {
                    planType = BillingPlanType.SELECTIVE_SUBMISSION
                    numberOfEcgLeft = getEcgsLeft(planType!!)
                    totalNumberOfEcg = details.numberOfEcgs
                    ecgQuotaConsumedPercentage = details.ecgConsumptionPercentage
                    planExpireDate = DateUtil.formatDate(getExpiryDate(planType!!))
                    ecgQuotaLeft = getEcgQuotaLeftText(planType!!)
                    // updateSuspended must run before isPlanExpired in this block, because it
                    // writes showSuspended, which isPlanExpired reads.
                    isSuspended = updateSuspended()
                    showExpiresSoon = isExpiringSoon(planType!!)
                    usageDaysLeft = getUsageDaysLeft(planType!!)
                    isPlanExpired = isPlanExpired(planType!!)
                }
            }

            !usage.latestVouchers.isNullOrEmpty() -> {
                buildVoucherDetails()
            }

            else -> null
        }
    }

    // ---------- PREPAID ----------

    private fun buildPrepaidDetails(): CentreBillingDetails? {
        // Built whenever billingInfo exists, even without prepaidDetails. In that case the counts
        // may be stale or 0 and the expiry date is null.
        val plan = billingInfoLive.value?.billingInfo ?: return null

        return CentreBillingDetails().apply {
            planType = BillingPlanType.PREPAID
            numberOfEcgLeft = getEcgsLeft(planType!!)
            totalNumberOfEcg= plan.prepaidDetails?.numberOfEcgs
            ecgQuotaConsumedPercentage = getPrepaidConsumedPercent()
            planExpireDate = DateUtil.formatDate(getExpiryDate(planType!!))
            ecgQuotaLeft = getEcgQuotaLeftText(planType!!)
            isSuspended = updateSuspended()
            showExpiresSoon = isExpiringSoon(planType!!)
            usageDaysLeft = getUsageDaysLeft(planType!!)
            isPlanExpired = isPlanExpired(planType!!)
        }
    }

    // ---------- VOUCHER ----------

    private fun buildVoucherDetails(): CentreBillingDetails? {
        // Only the first entry of latestVouchers is read.
        val voucherData = billingInfoLive.value
            ?.selectiveSubmissionUsage
            ?.latestVouchers
            ?.get(0)
            ?.jsonData
            ?.data ?: return null

        return CentreBillingDetails().apply {
            planType = BillingPlanType.SELECTIVE_SUBMISSION
            numberOfEcgLeft = voucherData.remainingEcgs
            totalNumberOfEcg = voucherData.numberOfEcgs
            ecgQuotaConsumedPercentage = getVoucherConsumedPercent()
            planExpireDate = DateUtil.formatDate(voucherData.expiryDate)
            ecgQuotaLeft = getEcgQuotaLeftText(planType!!)
            isSuspended = updateSuspended()
            // Voucher cards always report no expiring-soon warning, zero days left and expired,
            // whatever voucherData.expiryDate holds.
            showExpiresSoon = false
            usageDaysLeft = 0
            isPlanExpired = true
        }
    }

    /**
     * Share of voucher ECGs used; for example, 20 remaining of 50 gives (50 - 20) * 100 / 50 = 60.
     * A missing count or a total of 0 gives null.
     */
    private fun getVoucherConsumedPercent(): Int? {
        val voucherData = billingInfoLive.value
            ?.selectiveSubmissionUsage
            ?.latestVouchers
            ?.get(0)
            ?.jsonData
            ?.data ?: return null

        val remaining = voucherData.remainingEcgs?.toInt() ?: return null
        val total = voucherData.numberOfEcgs?.toInt() ?: return null

        if (total > 0) {
            return (total - remaining) * 100 / total
        }
        return null
    }

    // ---------- HELPERS ----------

    private fun getEcgsLeft(type: BillingPlanType): Int {
        // For selective submission this is total minus consumed, for example 100 - 30 = 70, or 0
        // when either value is missing. For prepaid it is the cached total minus used, which goes
        // negative if usage exceeds the total.
        return when (type) {
            BillingPlanType.SELECTIVE_SUBMISSION -> {
                val details = billingInfoLive.value?.selectiveSubmissionUsage?.selectiveSubmissionUsageDetails
                val used = details?.ecgsConsumed
                val total = details?.numberOfEcgs
                if (used != null && total != null)
                    total.toInt() - (used.toInt())
                else 0
            }

            BillingPlanType.PREPAID -> prepaidCountTotal - prepaidCountUsed

            else -> 0

        }
    }

    private fun getEcgQuotaLeftText(type: BillingPlanType): String {

        var left = getEcgsLeft(type)

        val total: Int? = when (type) {

            BillingPlanType.SELECTIVE_SUBMISSION -> {

                val usage = billingInfoLive.value?.selectiveSubmissionUsage

                if(usage != null){
                    // Without usage details, the ECGs left and the total come from the first
                    // voucher.
                    if(usage.isSelectiveSubmissionUsageDetailsEmpty()) {
                        left = usage.latestVouchers?.get(0)?.jsonData?.data?.remainingEcgs?.toInt() ?: left
                        (usage.latestVouchers?.get(0)?.jsonData?.data?.numberOfEcgs?.toInt())
                    } else {
                        usage.selectiveSubmissionUsageDetails?.numberOfEcgs?.toInt()
                    }
                } else{
                    null
                }
            }

            // Prepaid uses the total cached by updateBillingDetails.
            BillingPlanType.PREPAID -> prepaidCountTotal

        }

        // Integer percent left; for example, 15 left of 60 gives 25%. A zero total gives 0%, a
        // negative result is shown as 0%, and a null total gives "-".
        return if (total != null) {
            val percent = if (total != 0) ((left * 100)/total) else 0
            if(percent < 0) "0%" else
                "${percent}%"
        } else "-"
    }
    /**
     * Same formula as prepaidUsageText, but it returns 0 rather than 100 for a zero total.
     */
    private fun getPrepaidConsumedPercent(): Int {
        if (prepaidCountTotal == 0) {
            return 0
        }

        return prepaidCountUsed * 100 / prepaidCountTotal
    }

    /**
     * The expiry string passed to DateUtil.daysSince may be null. isExpiringSoon and isPlanExpired
     * act on the sign of the result.
     */
    private fun getUsageDaysLeft(type: BillingPlanType): Int? {
        return DateUtil.daysSince(getExpiryDate(type))
    }

    private fun getExpiryDate(type: BillingPlanType): String? {
        return when (type) {
            // Reads only the detailed-usage expiry, so voucher-only usage yields null here.
            BillingPlanType.SELECTIVE_SUBMISSION ->
                billingInfoLive.value
                    ?.selectiveSubmissionUsage
                    ?.selectiveSubmissionUsageDetails
                    ?.expiryDate
            BillingPlanType.PREPAID ->
                billingInfoLive.value
                    ?.billingInfo
                    ?.prepaidDetails
                    ?.expiryDate
        }
    }

    private fun isExpiringSoon(type: BillingPlanType): Boolean {
        val days = getUsageDaysLeft(type)
        // Days 0 through 5 count as expiring soon, while null or negative values do not.
        return days != null && days >= 0 && days < 6
    }

    private fun isPlanExpired(type: BillingPlanType): Boolean {
        // The date is used only when showSuspended is explicitly false; true or unset returns
        // true. A negative day count means expired.
        if (showSuspended.value == false) {
            val days = getUsageDaysLeft(type)
            return days != null && days < 0
        }
        return true
    }

    private fun updateSuspended(): Boolean {
        // A user counts as suspended only when suspended equals 1, and a null user counts as not
        // suspended.
        showSuspended.value = user?.suspended == 1
        return user?.suspended == 1
    }

    // ---------- USER CHECK ----------

    fun isHubOrCentre(): Boolean {
        return hubOrCentre
    }

    // ---------- STATUS ----------

    fun fetchUpdateStatus() {
        // Only SUCCESS and FAILURE are handled. A failure without a message, or any other status,
        // leaves forceRefresh and the LiveData untouched.
        repository.logout(
            getApplication()
        ) { status, message ->
            when (status) {
                ResponseStatus.SUCCESS.name -> {
                    setForceRefresh(false)
                    updateSuccessLive.postValue(true)
                }
                ResponseStatus.FAILURE.name -> {
                    if (message != null) {
                        setForceRefresh(false)
                        errorMessageLive.postValue(message)
                    }
                }
            }
        }
    }



    fun submitUser(context: Context, callBack: CallBack): String {
        // Passes the cached user and callBack to the repository, and nothing happens when there is
        // no user. The returned string is always empty.
        user?.let { repository.getBillingToken(context, it, callBack) }
        return ""
    }
    /**
     * Takes the first letter of up to two words; for example, "North Clinic Group" gives "NC". An
     * empty word, as from a leading or double space, stops early, so " North" gives "".
     */
    fun getInitials(clinicName: String): String {
        val words = clinicName.split(" ")
        var initials = ""
        for (i in words.indices) {
            if (initials.length == 2) {
                return initials
            }

            if (words[i].isEmpty()) {
                return initials
            }
            val first = words[i].substring(0, 1)
            initials += first
        }
        return initials
    }
}
