/*
 * Keeps session data in two private SharedPreferences files behind one object: one for the user
 * and one for broadcast-report settings. Each handle stays null until its init method is called
 * with a non-Activity context, and until then most reads give null or false and writes are
 * dropped. The user and the share-report info are stored as Gson JSON. Most accessors are
 * @Synchronized on the object, so two of them never run at once.
 */
package app.prefs

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norvatra.clinics.doctor.bean.BroadcastReportSettings
import com.norvatra.clinics.doctor.bean.ShareReportAppInfo
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.utils.Utils
import java.util.Locale

object SessionPrefs {
    /**
     * Null until initUserPrefs assigns it; each accessor that uses it checks for null first.
     */
    private var userPrefs: SharedPreferences? = null
    private var broadcastPrefs: SharedPreferences? = null

    private const val USER_PREFS = "userData"
    private const val BROADCAST_PREFS = "userBroadcastSettings"


    @Synchronized
    fun removePreference(preference: String) {
        userPrefs?.edit()?.remove(preference)?.apply()
    }

    @Synchronized
    fun getPreference(preference: String): String? = userPrefs?.getString(
        preference,
        null
    )

    @Synchronized
    fun putString2(preference: String, value: String) {
        userPrefs?.edit()?.putString(preference, value)?.apply()
    }

    /**
     * A null value removes the key, as the Android editor treats putString with null as a removal.
     */
    @Synchronized
    fun putString(preference: String, value: String?) {
        userPrefs?.edit()?.putString(preference, value)?.apply()
    }

    fun getString(preference: String): String? = getPreference(preference)

    fun putBoolean(key: String, value: Boolean) = putBoolean2(key, value)

    /** Property forms for the callers that read the user, the object or the case-arrival filter so. */
    val user: UserBean?
        @JvmName("currentUser") get() = getUser()

    /**
     * Both this property and getInstance return the object itself.
     */
    val instance: SessionPrefs
        @JvmName("currentInstance") get() = this

    fun getInstance(): SessionPrefs = this

    var caseArrival: String?
        @JvmName("caseArrivalValue") get() = getCaseArrival()
        /**
         * Assigning null is ignored rather than clearing the key; other values go through
         * setCaseArrival and are upper-cased.
         */
        @JvmName("caseArrivalValue") set(value) {
            value?.let { setCaseArrival(it) }
        }

    @Synchronized
    fun getBoolean(key: String): Boolean = userPrefs?.getBoolean(key, false) ?: false

    /**
     * A missing key reads as true, but before initUserPrefs the answer is false.
     */
    @Synchronized
    fun getBooleanDefaultTrue(key: String): Boolean = userPrefs?.getBoolean(key, true) ?: false

    @Synchronized
    fun setUser(user: UserBean) {
        if (userPrefs != null) {
            val gson = Gson()
            val json = gson.toJson(user)
            userPrefs!!.edit().putString("user", json).apply()
        }
    }

    @Synchronized
    fun getUser(): UserBean? = if (userPrefs == null) {
        null
    } else {
        val userJson = userPrefs!!.getString("user", null)
        if (userJson != null) {
            // The stored text passes through Utils.setOrderIdAsInt before Gson parses it, the same
            // step that loadUser and enableTakeECG use.
            Gson().fromJson(Utils.setOrderIdAsInt(userJson), UserBean::class.java)
        } else {
            null
        }
    }

    @Synchronized
    fun loadUser(context: Context): UserBean? {
        val prefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE)
        return prefs.getString("user", null)?.let {
            Gson().fromJson(Utils.setOrderIdAsInt(it), UserBean::class.java)
        }
    }

    @Synchronized
    fun setShareReportAppInfo(value: ShareReportAppInfo) {
        if (broadcastPrefs != null) {
            val gson = Gson()
            val json = gson.toJson(value)
            broadcastPrefs!!.edit().putString("ShareReportAppInfo", json).apply()
        }
    }


    @Synchronized
    fun getShareReportAppInfo(): ShareReportAppInfo? = if (broadcastPrefs == null) {
        null
    } else {
        val userJson = broadcastPrefs!!.getString("ShareReportAppInfo", null)
        if (userJson != null) {
            Gson().fromJson(userJson, ShareReportAppInfo::class.java)
        } else {
            null
        }
    }

    @Synchronized
    fun putBoolean2(key: String, shouldRemindLater: Boolean) {
        userPrefs?.edit()?.putBoolean(key, shouldRemindLater)?.apply()
    }

    @Synchronized
    fun clearAll() {
        // Empties only the user file; the broadcast settings are kept.
        if (userPrefs != null) {
            userPrefs!!.edit().clear().apply()
        }
    }

    fun initBroadcastPrefs(applicationContext: Context) {
        // An Activity is refused with IllegalArgumentException; once the handle is assigned, later
        // calls keep the first one.
        if (applicationContext is Activity) {
            throw IllegalArgumentException("The argument should be the application context!")
        }
        if (broadcastPrefs == null) {
            broadcastPrefs = applicationContext.getSharedPreferences(
                BROADCAST_PREFS,
                Context.MODE_PRIVATE
            )
        }
    }

    fun initUserPrefs(applicationContext: Context) {
        if (applicationContext is Activity) {
            throw IllegalArgumentException("The argument should be the application context!")
        }
        if (userPrefs == null) {
            userPrefs = applicationContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE)
        }
    }

    @Synchronized
    fun getCaseArrival(): String? {
        return if (userPrefs != null) {
            // An unset value reads as ALL; null comes back only while the user file is not open.
            userPrefs?.getString("case_arrival", "ALL")
        } else {
            null
        }

    }

    @Synchronized
    fun setCaseArrival(caseType: String) {
        if (userPrefs != null) {
            // Stored upper-cased in the root locale, for example "walkin" becomes "WALKIN".
            userPrefs!!.edit().putString("case_arrival", caseType.uppercase(Locale.ROOT))
                .apply()
        }

    }

    /**
     * Picks the first entry whose mobileNumber equals the user's mobile case-sensitively and whose
     * non-null centerId equals the user's. For example, with entries (x, 1) and (y, 2) and a user
     * with (y, 2), index becomes 1. No stored info, no user or no match leaves index at -1 and
     * returns null.
     */
    fun findBroadcastSettings(): BroadcastReportSettings? {
        val shareReportAppInfo = SessionPrefs.getShareReportAppInfo()
        val broadcastSettings = shareReportAppInfo?.broadcastSettingsList
        val user = SessionPrefs.getUser()
        var index = -1
        broadcastSettings?.forEachIndexed { i, it ->
            val centerId = it.centerId
            val doesMobileNumberMatch =
                it.mobileNumber.equals(user?.mobile, ignoreCase = false)
            val doesCenterIdMatch = centerId?.equals(user?.centerId) ?: false
            val doesSettingsBelongToLoggedInUser =
                doesMobileNumberMatch && doesCenterIdMatch
            // The index check keeps the first match; the loop still visits the rest but ignores
            // them.
            if (index == -1 && doesSettingsBelongToLoggedInUser) {
                index = i
            }
        }

        return if (index == -1) null else {
            broadcastSettings?.get(index)
        }
    }

    @Synchronized
    fun enableTakeECG() {
        // Reads the stored user, sets isTakeECGEnabled and writes the whole JSON back within one
        // synchronized call; with no stored user nothing changes.
        if (userPrefs != null) {
            val userJson = userPrefs!!.getString("user", null)
            userJson?.let { user ->
                Gson().fromJson(Utils.setOrderIdAsInt(user), UserBean::class.java).also {
                    it.isTakeECGEnabled = true
                    userPrefs!!.edit().putString("user", Gson().toJson(it)).apply()
                }
            }
        }
    }

    fun clearAwsKeys() {
        // Each key that is present is removed with its own edit; nothing happens before
        // initUserPrefs.
        userPrefs?.let {
            if (it.contains("aws_secret_key")) {
                it.edit()?.remove("aws_secret_key")?.apply()
            }
            if (it.contains("aws_access_key")) {
                it.edit()?.remove("aws_access_key")?.apply()
            }
        }
    }
}
