/*
 * Holds share-report screen state and reads and writes broadcast settings kept in SessionPrefs.
 * The user is read once at construction, and saving uses that user's mobile number and center to
 * replace their stored entry. Typed package names can be checked against a dotted-identifier
 * pattern, and default settings come from fixed prefix, receiver and action names.
 */
package app.sharereport

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.prefs.SessionPrefs
import app.support.AnalyticsTracker
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.BroadcastReportSettings
import com.norvatra.clinics.doctor.bean.ShareReportAppInfo
import com.norvatra.clinics.doctor.bean.UserBean
import java.util.regex.Pattern

class ShareReportViewModel(application: Application) : AndroidViewModel(application) {

    var user: UserBean? = SessionPrefs.getUser()
        private set
    /**
     * Needs at least two dot-separated segments, each starting with a letter and then letters,
     * digits or underscores: "com.example" matches, "example" and "com.1app" do not.
     */
    private val packageNamePattern = Pattern.compile("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)+[A-Za-z][A-Za-z\\d_]*$")

    private val packagePrefix = "com.example"
    private val receiverName = "norvatra.ShareReportBroadcastReceiver"
    private val actionName = "norvatra.ACTION_SHARE_REPORT"

    val notificationPreferences: Array<String> = getApplication<Application>().resources
            .getStringArray(R.array.notification_preferences)

    var selectedPackage: String? = null


    private fun loadBroadcastSettings(): MutableList<BroadcastReportSettings>? {
        val shareReportAppInfo = SessionPrefs.getShareReportAppInfo()
        return shareReportAppInfo?.broadcastSettingsList?.toMutableList()
    }


    fun getBroadcastSettings(): BroadcastReportSettings? {
        return SessionPrefs.findBroadcastSettings()
    }

    fun createDefaultSettings(): BroadcastReportSettings {
        // Receiver becomes "com.example.norvatra.ShareReportBroadcastReceiver".
        return BroadcastReportSettings(0, packagePrefix, "$packagePrefix.$receiverName", "$packagePrefix.$actionName")
    }

    fun isPackageSelectionChanged(): Boolean {
        // Indexes the third preference string, so this throws if the array has fewer than three
        // entries.
        return selectedPackage != notificationPreferences[2]
    }


    fun isReportSharingOn(): Boolean {
        val settings = getBroadcastSettings()
        // A null setting or any value other than 1 counts as off.
        return settings != null && settings.reportSharingOn == 1
    }

    fun isValidPackageName(packageName: String): Boolean {
        return packageNamePattern.matcher(packageName).matches()
    }

    fun saveBroadcastSettings(appInfo: BroadcastReportSettings) {
        var broadcastSettingsList = loadBroadcastSettings()

        if (broadcastSettingsList != null)
        {
            // Replace the entry belonging to the current user's mobile number and center
            val index = broadcastSettingsList.indexOfFirst {
                // An entry whose centerId is null never matches.
                it.mobileNumber == user?.mobile && it.centerId?.equals(user?.centerId) == true
            }

            if (index != -1) {
                broadcastSettingsList.removeAt(index)
            }
            // The new entry is appended, so a replaced entry moves to the end of the list.
            broadcastSettingsList.add(appInfo)
        }
        else {
            broadcastSettingsList = listOf(appInfo).toMutableList()
        }

        // The whole list is written back as one new ShareReportAppInfo.
        SessionPrefs.setShareReportAppInfo(ShareReportAppInfo(broadcastSettingsList))
    }

    fun showToast(name: String) {
        // Only logs the name as an analytics event.
        AnalyticsTracker.getInstance().logEvent(name)
    }
}
